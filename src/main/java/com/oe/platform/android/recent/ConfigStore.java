/*
 * Provides a lazily created singleton with two tables in the "app.config" SQL database:
 * "target.conf", keyed by String and holding ConfigRow, and "target.usage", keyed by Long and
 * holding UsageRow counts. Each row class tells TableSupport its single column name, the SQL
 * fragment that creates it, how to turn itself into a stored value and how to load a stored value
 * back. ConfigRow packs its two fields into JSON text, and UsageRow stores a single count as
 * BIGINT.
 */
package com.oe.platform.android.recent;

import com.dalvetec.utils.PortableOrm;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    private static String TAG = "a";
    private static ConfigStore instance;
    transient PortableOrm.SqlDatabase preferenceStore = new PortableOrm.SqlDatabase("app.config");
    /**
     * Field initializers run in declaration order, so preferenceStore exists before both tables
     * are built on it.
     */
    public final transient TableSupport.DbTable<String, ConfigRow> configTable = new TableSupport.DbTable<>(
            "target.conf", new ConfigRow(), preferenceStore);
    public final transient UsageTable usageTable = new UsageTable(
            "target.usage", new UsageRow(), preferenceStore);

    /**
     * The second null check inside the lock keeps two threads that both passed the first check
     * from each creating an instance.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * networkId and targetId, printed in toString, come from DbRow.
     */
    public static class ConfigRow extends TableSupport.DbRow {
        public long supportNotification = 0;
        public int userSelType = -1;

        @Override
        public String getColumns() {
            return "config";
        }

        @Override
        public Object toSqlValue() {
            return toJsonString();
        }

        public String toJsonString() {
            // Built by string concatenation; the default fields produce {"supportNoti": 0,
            // "userSelType": -1}.
            return "{\"supportNoti\": " + supportNotification + ", \"userSelType\": " + userSelType + "}";
        }

        @Override
        public String getCreateSql() {
            return getColumns() + " TEXT NOT NULL";
        }

        @Override
        public void load(Object obj) {
            // A stored value that is not a String throws ClassCastException here.
            parseJson((String) obj);
        }

        /**
         * Errors are swallowed part way through. If "userSelType" is missing, supportNotification
         * already holds the new value while userSelType keeps its old one.
         */
        public void parseJson(String str) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                supportNotification = jSONObject.getLong("supportNoti");
                userSelType = jSONObject.getInt("userSelType");
            } catch (JSONException ignored) {
            }
        }

        public ConfigRow createEmpty() {
            return new ConfigRow();
        }

        public TableSupport.DbRow newRow() {
            return createEmpty();
        }

        @Override
        public String toString() {
            return "{ networkID: " + networkId + ", targetID: " + targetId + ", supportNoti: " + supportNotification + ", userSelType: " + userSelType + "}";
        }
    }

    public static class UsageRow extends TableSupport.DbRow {
        public long count = 0;

        public UsageRow createEmpty() {
            return new UsageRow();
        }

        public TableSupport.DbRow newRow() {
            return createEmpty();
        }

        @Override
        public String getCreateSql() {
            return getColumns() + " BIGINT NOT NULL ";
        }

        @Override
        public String getColumns() {
            return "usage";
        }

        @Override
        public Object toSqlValue() {
            return getCount();
        }

        public void setCount(Long l) {
            count = l;
        }

        @Override
        public void load(Object obj) {
            // The stored value must be a Long; an Integer throws ClassCastException, and null
            // throws NullPointerException when setCount unboxes it.
            setCount((Long) obj);
        }

        public Long getCount() {
            return count;
        }
    }

    /**
     * Adds no behaviour of its own; it only fixes the key type to Long for the usage table.
     */
    public static class UsageTable extends TableSupport.DbTable<Long, UsageRow> {
        public UsageTable(String str, UsageRow usageRow, PortableOrm.SqlDatabase sqlDatabase) {
            super(str, usageRow, sqlDatabase);
        }
    }
}
