package com.dalvetec.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small object-relational store over SQLite. A record type gives an EntityMapper that names
 * its table and key columns, writes its columns into a QueryBuilder and reads itself back from
 * a CursorReader. A table is created from the record's columns on its first use, and columns added
 * later are added to the table. All values go to SQLite as bound arguments.
 */
public class PortableOrm {
    /** The application context; databases are opened through it, so it is set at start-up. */
    public static Context appContext;

    /** A value stored as one column: getValue gives the stored form, setValue takes it back. */
    public interface ValueHolder {
        Object getValue();

        Object setValue(Object value);
    }

    /** The database that records are saved in. */
    private static final SqlDatabase recordDb = new SqlDatabase("records");

    //---------------------------------------------------------------------------------------------

    /** One SQLite database file, opened on first use. */
    public static class SqlDatabase {
        public interface CursorCallback {
            void onCursor(Cursor cursor);
        }

        private final String name;
        private SQLiteDatabase db;
        private final Set<String> knownColumns = new HashSet<>();

        public SqlDatabase(String name) {
            this.name = name;
        }

        private synchronized SQLiteDatabase open() {
            if (db == null) {
                if (appContext == null) throw new IllegalStateException("PortableOrm.appContext is not set");
                db = appContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            }
            return db;
        }

        /** Runs one statement with its arguments bound; false when SQLite refused it. */
        public synchronized boolean execute(String sql, Object[] args) {
            try {
                open().execSQL(sql, toSqlArgs(args));
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        /** Starts a transaction; the statements up to commitTransaction are applied together. */
        public synchronized void beginTransaction() {
            open().beginTransaction();
        }

        /** Marks the open transaction successful and ends it. */
        public synchronized void commitTransaction() {
            open().setTransactionSuccessful();
            db.endTransaction();
        }

        /** Runs a query and hands its cursor to the callback, then closes the cursor. */
        public synchronized boolean query(String sql, Object[] args, CursorCallback callback) {
            Object[] bound = toSqlArgs(args);
            String[] texts = new String[bound.length];
            for (int i = 0; i < bound.length; i++) texts[i] = bound[i] == null ? null : String.valueOf(bound[i]);
            Cursor cursor = null;
            try {
                cursor = open().rawQuery(sql, texts);
                callback.onCursor(cursor);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        /** Creates the table of the mapper, or adds the builder's columns that it lacks. */
        synchronized void ensureTable(EntityMapper.TableInfo info, EntityMapper.QueryBuilder columns) {
            List<String> names = columns.columns;
            if (knownColumns.containsAll(prefixed(info.table, names))) return;
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(info.table).append("` (");
            for (int i = 0; i < names.size(); i++) {
                sql.append('`').append(names.get(i)).append("` ").append(EntityMapper.typeOf(columns.args.get(i))).append(", ");
            }
            sql.append("PRIMARY KEY(");
            for (int i = 0; i < info.keys.length; i++) sql.append(i > 0 ? ", `" : "`").append(info.keys[i]).append('`');
            sql.append("))");
            open().execSQL(sql.toString());
            Set<String> have = new HashSet<>();
            Cursor c = open().rawQuery("PRAGMA table_info(`" + info.table + "`)", null);
            try {
                int col = c.getColumnIndex("name");
                while (c.moveToNext()) have.add(c.getString(col));
            } finally {
                c.close();
            }
            for (int i = 0; i < names.size(); i++) {
                if (!have.contains(names.get(i))) {
                    open().execSQL("ALTER TABLE `" + info.table + "` ADD COLUMN `" + names.get(i) + "` "
                            + EntityMapper.typeOf(columns.args.get(i)));
                }
            }
            knownColumns.addAll(prefixed(info.table, names));
        }

        private static List<String> prefixed(String table, List<String> names) {
            List<String> out = new ArrayList<>();
            for (String n : names) out.add(table + "." + n);
            return out;
        }
    }

    static Object[] toSqlArgs(Object[] args) {
        if (args == null) return new Object[0];
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) out[i] = toSqlValue(args[i]);
        return out;
    }

    static Object toSqlValue(Object value) {
        if (value instanceof ValueHolder) value = ((ValueHolder) value).getValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        return value;
    }

    //---------------------------------------------------------------------------------------------

    /** A record that an EntityMapper stores. */
    public static abstract class BaseRecord<T> {
        public abstract EntityMapper<T> getOrm();

        /** Inserts this record, or replaces the row with the same keys. */
        public boolean save() {
            EntityMapper<T> mapper = getOrm();
            return mapper != null && mapper.save(recordDb, this);
        }
    }

    public static abstract class PortableModel<T> extends BaseRecord<T> {
    }

    //---------------------------------------------------------------------------------------------

    public static abstract class EntityMapper<T> {
        public static class TableInfo {
            public final String table;
            public final String[] keys;

            public TableInfo(String table, String... keys) {
                this.table = table;
                this.keys = keys;
            }
        }

        private TableInfo tableInfo;

        public abstract TableInfo createTableInfo();

        public abstract T readEntity(CursorReader reader);

        /**
         * Writes the record's columns: with update, the key columns that find its row; with
         * valuesIfInsert, every column that a new row holds.
         */
        public abstract void applyKeys(QueryBuilder builder, boolean update, boolean valuesIfInsert);

        public TableInfo getTableInfo() {
            if (tableInfo == null) tableInfo = createTableInfo();
            return tableInfo;
        }

        static String typeOf(Object value) {
            if (value instanceof ValueHolder) value = ((ValueHolder) value).getValue();
            if (value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte || value instanceof Boolean) return "INTEGER";
            if (value instanceof Double || value instanceof Float) return "REAL";
            if (value instanceof byte[]) return "BLOB";
            return "TEXT";
        }

        boolean save(SqlDatabase db, Object record) {
            QueryBuilder values = new QueryBuilder();
            applyKeys(values, false, true);
            if (values.columns.isEmpty()) return false;
            TableInfo info = getTableInfo();
            try {
                db.ensureTable(info, values);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO `").append(info.table).append("` (");
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < values.columns.size(); i++) {
                sql.append(i > 0 ? ", `" : "`").append(values.columns.get(i)).append('`');
                marks.append(i > 0 ? ", ?" : "?");
            }
            sql.append(") VALUES (").append(marks).append(')');
            return db.execute(sql.toString(), values.args.toArray());
        }

        /** Rows whose key columns equal the given keys, in key order. */
        List<T> find(SqlDatabase db, String[] keyColumns, Object[] keys) {
            final List<T> out = new ArrayList<>();
            TableInfo info = ensureTable(db);
            StringBuilder sql = new StringBuilder("SELECT * FROM `").append(info.table).append('`');
            for (int i = 0; i < keyColumns.length; i++) {
                sql.append(i == 0 ? " WHERE `" : " AND `").append(keyColumns[i]).append("`=?");
            }
            db.query(sql.toString(), keys, cursor -> {
                CursorReader reader = new CursorReader(cursor);
                while (cursor.moveToNext()) {
                    T entity = readEntity(reader);
                    if (entity != null) out.add(entity);
                }
            });
            return out;
        }

        /** Deletes the rows whose key columns equal the given keys; no keys: every row. */
        boolean delete(SqlDatabase db, String[] keyColumns, Object[] keys) {
            TableInfo info = ensureTable(db);
            StringBuilder sql = new StringBuilder("DELETE FROM `").append(info.table).append('`');
            for (int i = 0; i < keyColumns.length; i++) {
                sql.append(i == 0 ? " WHERE `" : " AND `").append(keyColumns[i]).append("`=?");
            }
            return db.execute(sql.toString(), keys);
        }

        /** Creates the table from the record's columns, as a save would, before it is read or deleted from. */
        private TableInfo ensureTable(SqlDatabase db) {
            QueryBuilder columns = new QueryBuilder();
            applyKeys(columns, false, true);
            try {
                db.ensureTable(getTableInfo(), columns);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return getTableInfo();
        }

        /** Named column values, in the order added. */
        public static class QueryBuilder {
            protected final List<String> columns = new ArrayList<>();
            protected final List<Object> args = new ArrayList<>();

            public QueryBuilder addColumn(String name, Object value) {
                int i = columns.indexOf(name);
                if (i >= 0) {
                    args.set(i, value);
                } else {
                    columns.add(name);
                    args.add(value);
                }
                return this;
            }

            public QueryBuilder addValue(Object value, String name) {
                return addColumn(name, value);
            }

            public String[] getColumnNames() {
                return columns.toArray(new String[0]);
            }

            public List<Object> getArgs() {
                return new ArrayList<>(args);
            }
        }

        /** Reads the columns of the cursor's current row. */
        public static class CursorReader {
            private final Cursor cursor;

            protected CursorReader() {
                this.cursor = null;
            }

            public CursorReader(Cursor cursor) {
                this.cursor = cursor;
            }

            public boolean hasColumn(String key) {
                return cursor != null && cursor.getColumnIndex(key) >= 0;
            }

            /** The SQLite type that a column holding values like fallback has. */
            public String columnType(String key, Object fallback) {
                return typeOf(fallback);
            }

            /**
             * The column's value in the type of fallback; fallback when the column is absent or
             * null. A ValueHolder fallback takes the value in and is returned itself.
             */
            @SuppressWarnings("unchecked")
            public <F_TYPE> F_TYPE read(String key, F_TYPE fallback) {
                if (cursor == null) return fallback;
                int i = cursor.getColumnIndex(key);
                if (i < 0 || cursor.isNull(i)) return fallback;
                Object v;
                if (fallback instanceof Integer) v = cursor.getInt(i);
                else if (fallback instanceof Long) v = cursor.getLong(i);
                else if (fallback instanceof Short) v = cursor.getShort(i);
                else if (fallback instanceof Byte) v = (byte) cursor.getInt(i);
                else if (fallback instanceof Boolean) v = cursor.getInt(i) != 0;
                else if (fallback instanceof Double) v = cursor.getDouble(i);
                else if (fallback instanceof Float) v = cursor.getFloat(i);
                else if (fallback instanceof byte[]) v = cursor.getBlob(i);
                else if (fallback instanceof String) v = cursor.getString(i);
                else if (fallback instanceof ValueHolder) {
                    ((ValueHolder) fallback).setValue(cursor.getString(i));
                    return fallback;
                } else {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: v = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: v = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: v = cursor.getBlob(i); break;
                        default: v = cursor.getString(i);
                    }
                }
                return (F_TYPE) v;
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    /** Records of one type looked up by one key column. */
    public static class PortableOneToMany<K1, K2, T extends BaseRecord> {
        protected final String keyColumn;
        protected final T prototype;

        public PortableOneToMany(String keyColumn, T prototype) {
            this.keyColumn = keyColumn;
            this.prototype = prototype;
        }

        @SuppressWarnings("unchecked")
        protected EntityMapper<T> mapper() {
            return (EntityMapper<T>) prototype.getOrm();
        }

        /** All records stored under key. */
        public List<T> find(K1 key) {
            return mapper().find(recordDb, new String[]{keyColumn}, new Object[]{key});
        }

        /** The first record stored under key, or null. */
        public T findOne(K1 key) {
            List<T> all = find(key);
            return all.isEmpty() ? null : all.get(0);
        }

        /** Saves value; its own key columns place its row. */
        public boolean put(K1 key, T value) {
            return value != null && value.save();
        }

        public boolean remove(K1 key) {
            return mapper().delete(recordDb, new String[]{keyColumn}, new Object[]{key});
        }

        /** Removes every row of the table. */
        public boolean clearAll() {
            return mapper().delete(recordDb, new String[0], new Object[0]);
        }
    }

    /** Records of one type looked up by two key columns. */
    public static class PortableTwoKey<K1, K2, T extends BaseRecord> {
        protected final String keyColumn1;
        protected final String keyColumn2;
        protected final T prototype;

        public PortableTwoKey(String keyColumn1, String keyColumn2, T prototype) {
            this.keyColumn1 = keyColumn1;
            this.keyColumn2 = keyColumn2;
            this.prototype = prototype;
        }

        @SuppressWarnings("unchecked")
        protected EntityMapper<T> mapper() {
            return (EntityMapper<T>) prototype.getOrm();
        }

        /** The record stored under both keys, or null. */
        public T findOne(K1 key1, K2 key2) {
            List<T> all = mapper().find(recordDb, new String[]{keyColumn1, keyColumn2}, new Object[]{key1, key2});
            return all.isEmpty() ? null : all.get(0);
        }

        public List<T> find(K1 key1) {
            return mapper().find(recordDb, new String[]{keyColumn1}, new Object[]{key1});
        }

        public boolean put(K1 key1, K2 key2, T value) {
            return value != null && value.save();
        }

        /** Rows of both keys that also hold the given column values. */
        public List<T> query(K1 key1, K2 key2, EntityMapper.QueryBuilder where) {
            List<String> cols = new ArrayList<>();
            List<Object> vals = new ArrayList<>();
            cols.add(keyColumn1); vals.add(key1);
            cols.add(keyColumn2); vals.add(key2);
            if (where != null) { cols.addAll(where.columns); vals.addAll(where.args); }
            return mapper().find(recordDb, cols.toArray(new String[0]), vals.toArray());
        }

        public List<T> listAll() {
            return mapper().find(recordDb, new String[0], new Object[0]);
        }

        public int count() {
            return listAll().size();
        }

        public boolean remove(K1 key1, K2 key2) {
            return mapper().delete(recordDb, new String[]{keyColumn1, keyColumn2}, new Object[]{key1, key2});
        }

        /** Removes every row of the table. */
        public boolean clearAll() {
            return mapper().delete(recordDb, new String[0], new Object[0]);
        }

        /** Removes every row of the first key. */
        public boolean remove(K1 key1) {
            return mapper().delete(recordDb, new String[]{keyColumn1}, new Object[]{key1});
        }

        /** Sets the given columns of the row of both keys; where adds conditions (may be null). */
        public boolean update(K1 key1, K2 key2, EntityMapper.QueryBuilder values, EntityMapper.QueryBuilder where) {
            if (values == null || values.columns.isEmpty()) return false;
            EntityMapper.TableInfo info = mapper().getTableInfo();
            StringBuilder sql = new StringBuilder("UPDATE `").append(info.table).append("` SET ");
            List<Object> args = new ArrayList<>();
            for (int i = 0; i < values.columns.size(); i++) {
                sql.append(i > 0 ? ", `" : "`").append(values.columns.get(i)).append("`=?");
                args.add(values.args.get(i));
            }
            sql.append(" WHERE `").append(keyColumn1).append("`=? AND `").append(keyColumn2).append("`=?");
            args.add(key1);
            args.add(key2);
            if (where != null) {
                for (int i = 0; i < where.columns.size(); i++) {
                    sql.append(" AND `").append(where.columns.get(i)).append("`=?");
                    args.add(where.args.get(i));
                }
            }
            return recordDb.execute(sql.toString(), args.toArray());
        }
    }
}
