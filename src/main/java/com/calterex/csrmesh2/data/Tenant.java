/*
 * Parcels a cloud tenant as name, id and state; CREATOR reads the three back in the order
 * writeToParcel writes them.
 */
package com.calterex.csrmesh2.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.csrmesh2.ConfigCloudApi.TenantState;

/**
 * A cloud tenant as ConfigCloudApi hands it to the app in a Bundle ("TENANTOBJECT", "TENANTLIST").
 */
public class Tenant implements Parcelable {
    public final String name;
    public final String tenantId;
    public final TenantState state;

    public Tenant(String name, String tenantId, TenantState state) {
        this.name = name;
        this.tenantId = tenantId;
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(tenantId);
        // A null state is written as -1 because ordinals start at 0; the second TenantState
        // constant, for example, goes as 1.
        dest.writeInt(state == null ? -1 : state.ordinal());
    }

    public static final Creator<Tenant> CREATOR = new Creator<Tenant>() {
        public Tenant createFromParcel(Parcel in) {
            String name = in.readString();
            String tenantId = in.readString();
            int state = in.readInt();
            // A negative value means null; any other value indexes TenantState.values(), so the
            // enum's order must match between writer and reader.
            return new Tenant(name, tenantId, state < 0 ? null : TenantState.values()[state]);
        }

        public Tenant[] newArray(int size) {
            return new Tenant[size];
        }
    };
}
