/*
 * Parcels a cloud site: its name, id, state and list of meshes, each mesh flattened to a mesh id
 * and its gateway UUID list. The constructor converts client-model objects into SiteInfo, while
 * CREATOR passes null and fills the same final list directly.
 */
package com.calterex.csrmesh2.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.csrmesh2.ConfigCloudApi.SiteState;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud site as ConfigCloudApi hands it to the app in a Bundle ("SITEOBJECT", "SITELIST"), with
 * its meshes as {@link SiteInfo}.
 */
public class Site implements Parcelable {
    public final String name;
    public final String siteId;
    public final SiteState state;
    public final List<SiteInfo> meshes = new ArrayList<>();

    public Site(String name, String siteId, SiteState state, List<SiteInfoObject> meshes) {
        this.name = name;
        this.siteId = siteId;
        this.state = state;
        // A null mesh list leaves meshes empty instead of failing; CREATOR relies on this.
        if (meshes != null) {
            for (SiteInfoObject mesh : meshes) {
                this.meshes.add(new SiteInfo(mesh.getMeshId(), mesh.getGatewaysUuid()));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(siteId);
        // The state goes as its enum ordinal, with -1 for null, so reordering SiteState constants
        // changes what stored parcels decode to.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeInt(meshes.size());
        for (SiteInfo mesh : meshes) {
            dest.writeString(mesh.meshId);
            dest.writeStringList(mesh.gatewayUuids);
        }
    }

    public static final Creator<Site> CREATOR = new Creator<Site>() {
        public Site createFromParcel(Parcel in) {
            String name = in.readString();
            String siteId = in.readString();
            int state = in.readInt();
            Site site = new Site(name, siteId, state < 0 ? null : SiteState.values()[state], null);
            // The count written before the meshes drives this loop; each mesh reads its id, then
            // its UUID list, in write order.
            for (int n = in.readInt(); n > 0; n--) {
                String meshId = in.readString();
                site.meshes.add(new SiteInfo(meshId, in.createStringArrayList()));
            }
            return site;
        }

        public Site[] newArray(int size) {
            return new Site[size];
        }
    };
}
