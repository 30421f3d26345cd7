/*
 * Persists recently used targets in a SQLite table named recent, through a shared PortableOrm
 * database, with one row per target, network and type. The table is created lazily: tableReady is
 * false until createTable succeeds, and the read and save paths call createTable first when
 * needed. getRecentTargets reads the current network's rows, resolves each one into a live Target
 * from the network, and sorts the result. loadWeightAsync records a use of a target by writing its
 * row with a fresh timestamp, and deleteRecent removes a row; both then tell every RecentListener.
 */
package com.oe.platform.android.recent;

import android.database.Cursor;

import com.oe.platform.android.entity.Target;
import com.oe.platform.android.callback.BoolCallback;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.dalvetec.utils.PortableOrm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//最近使用

public class RecentStore {
    private static final String TAG = "d";
    /**
     * One shared handle on the database named data; every method here issues its SQL through it.
     */
    private static transient PortableOrm.SqlDatabase table = new PortableOrm.SqlDatabase("data");
    /**
     * Set only after createTable succeeds. Until then, reads and saves call createTable first,
     * while deleteRecent reports failure.
     */
    private static boolean tableReady = false;
    private static ArrayList<RecentListener> listeners = new ArrayList<>();

    public static List<Target> getRecentTargets(GlobalNetwork network) {
        ArrayList<Target> recent = new ArrayList<>();
        if (network == null) {
            return recent;
        }

        // The same list object is cleared and filled by loadRecent, and is then returned to the
        // caller.
        BoolCallback requester = b -> loadRecent(recent, network, b);

        if (tableReady) {//表以准备好了
            requester.onResponse(true);
        } else {
            createTable(requester);
        }
        return recent;
    }

    public static void addListener(RecentListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private static void readWeight(Target target, Cursor cursor) {
        // With no matching row the weight is 0; the cursor is closed here after the single read.
        int weight = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("weight")) : 0;
        target.setWeight(weight);
        cursor.close();
    }

    public static void loadWeightAsync(Target target, BoolCallback callback) {
        // Moves to the main thread, then goes through loadWeight to saveRecent, which writes the
        // target's row.
        AppHelper.runOnMainThread(() -> loadWeight(target, callback));
    }

    private static void saveRecent(Target t, BoolCallback callback, boolean s) {
        // s is true when the table was already ready or createTable succeeded; false only reports
        // failure to the callback.
        if (s) {
            GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
            if (network == null) {
                // With no local network it returns without calling the callback.
                return;
            }
            String netId = network.getNetworkId().toString();

            // A weight of -1 means unknown, so the stored weight, or 0 when no row exists, is read
            // before the row is rewritten.
            if (t.getWeight() == -1) {//权重未知时从表中读取
                table.query("select weight from recent where netId=? and targetId=? and type=?", new Object[]{netId, t.uniId(), t.type()}, cursor -> readWeight(t, cursor));
            }

            t.updateOpTs();
            // Values follow the create order: targetId, netId, type, weight, lastOpTs. The primary
            // key makes this replace any earlier row for the same target, network and type.
            table.execute("INSERT OR REPLACE INTO RECENT VALUES(?,?,?,?,?)", new Object[]{t.uniId(), netId, t.type(), t.getWeight(), t.getLastOpTs()});//覆盖旧记录
            if (callback != null) {
                callback.onResponse(true);
            }
            //通知监听者
            if (listeners.isEmpty()) {
                return;
            }

            synchronized (listeners) {//通知新增recent
                for (int i = 0; i < listeners.size(); i++) {
                    RecentListener l = listeners.get(i);
                    l.onAdded(t);
                }
            }
        } else {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    public static void createTable(BoolCallback callback) {
        try {
            // The weight column has no declared type. The key is targetId, netId and type, so a
            // target has at most one row per network and type.
            table.execute("create table if not exists recent(targetId varchar(50) not null, netId varchar(50) not null ," +
                    "type integer not null, weight not null, lastOpTs integer not null," +
                    "primary key (targetId, netId, type))", new Object[0]);
            tableReady = true;

            if (callback != null) {
                callback.onResponse(true);
            }
        } catch (Exception e) {
            // A failed create leaves tableReady false, so the next call tries again.
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    private static void readRecent(GlobalNetwork network, ArrayList<Target> recent, Cursor cursor) {
        if (cursor.getCount() <= 0) {
            return;
        }

        while (cursor.moveToNext()) {
            Target t = null;
            UniId targetId = new UniId(cursor.getString(cursor.getColumnIndex("targetId")));
            int typeOrdinal = cursor.getInt(cursor.getColumnIndex("type"));
            int weight = cursor.getInt(cursor.getColumnIndex("weight"));
            long cacheTiming = cursor.getLong(cursor.getColumnIndex("lastOpTs"));//上次操作的时间

            // The stored type is used as an index into Target.Type.values().
            Target.Type type = Target.Type.values()[typeOrdinal];
            switch (type) {
                case TYPE_DEVICE:
                    DeviceInfo device = network.findDevice(targetId);
                    // A device is kept only if countAll() is true or its link type is mesh; other
                    // devices are left out of the result but stay in the table.
                    if (device != null && (device.countAll() || DeviceRecordBase.LanTypeCheck.isMesh(device.linkType))) {
                        t = new Target(device);
                    }
                    break;
                case TYPE_GROUP:
                    GroupItem group = network.getGroup(targetId);
                    if (group != null) {
                        t = new Target(group);
                    }
                    break;
                case TYPE_ROOM:
                    ConditionRecord room = network.getConfig(targetId);
                    if (room != null) {
                        t = new Target(room);
                    }
                    break;
                case TYPE_SCENE:
                    BatchRecord policy = network.getPolicy(targetId);
                    if (policy != null) {
                        t = new Target(policy);
                    }
                    break;
            }

            // Rows whose target the network no longer resolves are skipped.
            if (t != null) {
                t.setWeight(weight);
                t.setLastOpTs(cacheTiming);
                recent.add(t);
            }
        }
        cursor.close();
    }

    private static void loadRecent(ArrayList<Target> recent, GlobalNetwork network, boolean s) {
        if (s) {
            try {
                // Clearing first keeps repeated loads from duplicating entries.
                recent.clear();
                // Only rows for the given network's id are read, and the list is then sorted by
                // Target's natural order.
                table.query("SELECT * FROM RECENT WHERE NETID=?", new Object[]{network.getNetworkId().toString()}, cursor -> readRecent(network, recent, cursor));
                //排序
                Collections.sort(recent);
            } catch (Exception e) {
            }
        }
    }

    public static void removeListener(RecentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void deleteRecent(Target t, BoolCallback callback) {
        // Unlike reads and saves, deletion never creates the table; it reports false instead.
        if (tableReady == false) {
            if (callback != null) {
                callback.onResponse(false);
            }
            return;
        }

        try {
            GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
            if (network == null) {
                // With no local network it returns silently, without calling the callback.
                return;
            }

            // Deletes by the three columns that form the table's primary key.
            table.execute("delete from recent where targetId=? and netId=? and type=?", new Object[]{t.uniId(), network.getNetworkId().toString(), t.type()});
            if (callback != null) {
                callback.onResponse(true);
            }

            if (listeners.isEmpty()) {
                return;
            }
            synchronized (listeners) {//通知移除
                for (RecentListener l : listeners) {
                    l.onRemoved(t);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    private static void loadWeight(Target t, BoolCallback callback) {
        // Creates the table on first use, then passes the result on to saveRecent.
        BoolCallback requester = b -> saveRecent(t, callback, b);

        if (tableReady) {//表以准备好了
            requester.onResponse(true);
        } else {
            createTable(requester);
        }
    }

    /**
     * Both hooks do nothing by default, so a subclass overrides only the events it needs; they run
     * on whichever thread saved or deleted.
     */
    public abstract static class RecentListener {
        public void onAdded(Target t) {

        }

        public void onRemoved(Target t) {

        }
    }
}
