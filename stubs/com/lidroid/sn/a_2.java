/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.sn.db.a.b_2;
import com.lidroid.sn.db.a.e;
import com.lidroid.sn.db.a.h;
import com.lidroid.sn.db.sqlite.g;
import com.lidroid.sn.db.sqlite.k;
import com.lidroid.sn.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One SQLite database holding objects of annotated classes: a class is a table (@h or its simple
 * name), each instance field a column (@b_2 or the field's name), @e marks the key and @g a key the
 * database assigns. Dates are stored as milliseconds, booleans as 0 or 1.
 */
public class a_2 {
    private static final String TAG = "DbUtils";

    private final SQLiteDatabase db;
    private boolean debug;
    private boolean allowTransaction;

    private a_2(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens a new handle on every call, where the library hands back one cached instance per
     * database name.
     */
    public static a_2 create(Context context, String name) {
        return new a_2(context.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }

    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(type))).append(" (");
        boolean first = true;
        for (Field field : fields(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(column(field))).append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(e.class)) {
                sql.append(" PRIMARY KEY");
                if (field.isAnnotationPresent(com.lidroid.sn.db.a.g.class)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        exec(sql.append(')').toString(), new Object[0]);
    }

    /**
     * Neither save nor saveOrUpdate creates the table first, as the library does, so a write
     * before createTableIfNotExist fails with a DbException.
     */
    public void save(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the named columns of the row with the entity's key.
     */
    public void update(Object entity, String... columns) throws DbException {
        try {
            List<String> names = Arrays.asList(columns);
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field field : fields(entity.getClass())) {
                if (field.isAnnotationPresent(e.class)) {
                    key = field;
                } else if (names.contains(column(field))) {
                    put(values, column(field), field.get(entity));
                }
            }
            log("UPDATE " + table(entity.getClass()) + " " + values);
            begin();
            try {
                db.update(quote(table(entity.getClass())), values, quote(column(key)) + " = ?",
                        new String[]{arg(key.get(entity))});
                commit();
            } finally {
                end();
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    public void delete(Class<?> type, k where) throws DbException {
        g query = g.from(type).where(where);
        log("DELETE FROM " + table(type) + " WHERE " + query.getWhereSql());
        try {
            db.delete(quote(table(type)), query.getWhereSql(), query.getWhereArgs());
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    public long count(Class<?> type) throws DbException {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + quote(table(type)), null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    /**
     * A missing table makes this throw a DbException, where the library returns null from findAll
     * and findFirst, does nothing in update and delete and returns 0 from count.
     */
    public <T> List<T> findAll(g query) throws DbException {
        return find(query.getEntityType(), query.getWhereSql(), query.getWhereArgs(), null);
    }

    public <T> T findFirst(g query) throws DbException {
        List<T> rows = find(query.getEntityType(), query.getWhereSql(), query.getWhereArgs(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> T findFirst(Class<T> type) throws DbException {
        List<T> rows = find(type, "", new String[0], "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Class<?> type, String where, String[] args, String limit) throws DbException {
        // Rows always come back ordered by rowid, whereas the library orders them only when the
        // query asks for it.
        String sql = "SELECT * FROM " + quote(table(type)) + (where.isEmpty() ? "" : " WHERE " + where)
                + " ORDER BY rowid" + (limit == null ? "" : " LIMIT " + limit);
        log(sql + " " + Arrays.toString(args));
        List<T> rows = new ArrayList<T>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Object row = newInstance(type);
                for (Field field : fields(type)) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                rows.add((T) row);
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        }
        return rows;
    }

    private void write(Object entity, int conflict) throws DbException {
        try {
            ContentValues values = new ContentValues();
            Field generated = null;
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                if (field.isAnnotationPresent(com.lidroid.sn.db.a.g.class)
                        && (value == null || ((Number) value).longValue() == 0)) {
                    generated = field;
                    continue;
                }
                put(values, column(field), value);
            }
            log("INSERT INTO " + table(entity.getClass()) + " " + values);
            begin();
            long rowId;
            try {
                rowId = db.insertWithOnConflict(quote(table(entity.getClass())), null, values, conflict);
                commit();
            } finally {
                end();
            }
            if (rowId == -1) {
                throw new IllegalStateException("insert failed");
            }
            if (generated != null) {
                generated.set(entity, generated.getType() == long.class || generated.getType() == Long.class
                        ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        log(sql);
        try {
            db.execSQL(sql, args);
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    private void begin() {
        if (allowTransaction) {
            db.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            db.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            db.endTransaction();
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        // Only fields declared on the class itself become columns; the library also maps fields
        // inherited from superclasses.
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            result.add(field);
        }
        return result;
    }

    private static String table(Class<?> type) {
        h table = type.getAnnotation(h.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static String column(Field field) {
        b_2 column = field.getAnnotation(b_2.class);
        return column != null ? column.column() : field.getName();
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * Every type other than text and floating point, byte arrays included, is declared INTEGER
     * here, where the library stores byte arrays as BLOBs.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String arg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getInt(index);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
