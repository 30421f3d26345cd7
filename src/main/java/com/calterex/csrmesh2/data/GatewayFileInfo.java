/*
 * Carries a gateway's file details across Parcel boundaries as four final fields, any of which may
 * be null. writeToParcel and CREATOR must handle the fields in the same order: delete policy, MIME
 * type, revision, size.
 */
package com.calterex.csrmesh2.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the gateway says of a file it stored (ConfigCloudApi, "GATEWAYFILEINFO").
 */
public class GatewayFileInfo implements Parcelable {
    public final String deletePolicy;
    public final String mimeType;
    public final Integer revision;
    public final Integer size;

    public GatewayFileInfo(String deletePolicy, String mimeType, Integer revision, Integer size) {
        this.deletePolicy = deletePolicy;
        this.mimeType = mimeType;
        this.revision = revision;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deletePolicy);
        dest.writeString(mimeType);
        // writeValue, unlike writeInt, writes a type tag and so keeps a null revision or size;
        // readValue gives the null back.
        dest.writeValue(revision);
        dest.writeValue(size);
    }

    public static final Creator<GatewayFileInfo> CREATOR = new Creator<GatewayFileInfo>() {
        public GatewayFileInfo createFromParcel(Parcel in) {
            // Arguments are read in the order they were written.
            return new GatewayFileInfo(in.readString(), in.readString(),
                    (Integer) in.readValue(Integer.class.getClassLoader()), (Integer) in.readValue(Integer.class.getClassLoader()));
        }

        public GatewayFileInfo[] newArray(int size) {
            return new GatewayFileInfo[size];
        }
    };
}
