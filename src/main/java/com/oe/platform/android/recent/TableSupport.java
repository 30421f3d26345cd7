/*
 * Provides a generic per-network, per-target table over a PortableOrm database. Each DbTable
 * creates its table on construction, with networkID and targetID as the primary key and further
 * columns supplied by a prototype DbRow. get reads one row into the instance returned by
 * createEmpty, and save writes a row with INSERT OR REPLACE. DbRow subclasses define their columns
 * and how their value converts to and from SQL_TYPE.
 */
package com.oe.platform.android.recent;

import android.database.Cursor;

import com.ws.up.frame.UniId;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.PortableOrm;

public class TableSupport {
    //行接口
    public static abstract class DbRow<SQL_TYPE, TYPE extends DbRow> {
        public UniId networkId;
        public UniId targetId;

        public abstract SQL_TYPE toSqlValue();

        public abstract void load(SQL_TYPE value);

        public abstract TYPE createEmpty();

        public abstract String getColumns();

        public abstract String getCreateSql();
    }

    //按网络和目标存储行的表格
    public static class DbTable<SQL_TYPE, ITEM_TYPE extends DbRow> {
        protected String tableName;
        protected ITEM_TYPE itemType;
        protected PortableOrm.SqlDatabase store;

        /**
         * Creates the table in the constructor, so get and save work at once; the name is wrapped
         * in backticks, and getCreateSql supplies the column definitions that follow the two key
         * columns.
         */
        public DbTable(String name, ITEM_TYPE item, PortableOrm.SqlDatabase db) {
            tableName = name;
            itemType = item;
            store = db;
            String columns = itemType.getCreateSql();
            //创建表
            store.execute("CREATE TABLE IF NOT EXISTS `" + name + "`(" +
                    "networkID TEXT NOT NULL, targetID TEXT NOT NULL, " +
                    columns + ", PRIMARY KEY(networkID, targetID))", new Object[0]);
        }

        private static void readRow(DbRow row, UniId networkId, UniId targetID, BitUtils.Flag result, Cursor cursor) {
            // Reads at most the first matching row; result stays false when no row exists.
            if (cursor.getColumnCount() >= 1) {
                if (cursor.moveToNext()) {
                    PortableOrm.EntityMapper.CursorReader reader = new PortableOrm.EntityMapper.CursorReader(cursor);
                    row.networkId = networkId;
                    row.targetId = targetID;
                    // The row's column list and current value go to the reader, and what it
                    // returns is loaded back into the row.
                    Object columnValues = reader.read(row.getColumns(), row.toSqlValue());
                    row.load(columnValues);
                    result.value = true;
                    return;
                }
            }
        }

        public ITEM_TYPE get(UniId networkId, UniId targetId) {
            // Reads into the row that createEmpty returns; get returns null when no row matched.
            DbRow row = itemType.createEmpty();
            BitUtils.Flag success = new BitUtils.Flag(false);

            store.query("SELECT * FROM `" + tableName + "` WHERE networkID=? AND targetID=?",
                    new Object[]{networkId, targetId}, cursor -> readRow(row, networkId, targetId, success, cursor));
            return !success.value ? null : (ITEM_TYPE) row;
        }

        public boolean save(UniId networkID, UniId targetID, ITEM_TYPE row) {
            // The statement has exactly three placeholders, so getColumns must name one column
            // that takes toSqlValue's value; the method returns true once execute returns.
            store.execute("INSERT OR REPLACE INTO `" +
                    tableName +
                    "` (networkID, targetID, " +
                    row.getColumns() +
                    ") VALUES (?,?,?)", new Object[]{networkID, targetID, row.toSqlValue()});
            return true;
        }
    }
}
