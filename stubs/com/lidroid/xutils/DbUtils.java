/*
 * Stand-in for xUtils 2.x DbUtils (not served by any registry): a small object store on Android's
 * SQLite. An entity class maps to a table (its @Table name, else the class name); its instance
 * fields of plain types map to columns; a field "id" or "_id" of type int/long is the
 * auto-increment key. Tables are created when a class is first used.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final Set<Class<?>> created = new HashSet<Class<?>>();
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each call opens a new instance, and when the stored version differs and no upgrade listener
     * is given, the version is simply set and all tables are kept. xUtils 2.x instead keeps one
     * instance per database name and drops all tables in that case.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * This stub's save writes the new row id back into the entity's id field. In xUtils 2.x, save
     * leaves the id alone, and only saveBindingId sets it.
     */
    public synchronized void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            ContentValues values = toValues(entity);
            Field id = idField(type);
            if (id != null) {
                values.remove(id.getName());
            }
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                long rowId = database.insertOrThrow(tableName(type), null, values);
                if (id != null) {
                    id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
                }
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void update(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            Field id = idField(type);
            database.update(tableName(type), toValues(entity), '"' + id.getName() + "\" = ?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            Field id = idField(type);
            database.delete(tableName(type), '"' + id.getName() + "\" = ?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            ensureTable(type);
            database.delete(tableName(type), where == null ? null : where.toString(), args(where));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    /**
     * When the table does not exist yet, this stub creates it and returns an empty list, so
     * findFirst gives null. xUtils 2.x returns null from findAll without creating the table.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        WhereBuilder where = selector.getWhereBuilder();
        List<T> result = new ArrayList<T>();
        try {
            ensureTable(type);
            Cursor cursor = database.query(tableName(type), null, where == null ? null : where.toString(), args(where), null, null, selector.getOrderBy());
            try {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(type, cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    private static String[] args(WhereBuilder where) {
        return where == null ? null : where.getArgs();
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (("id".equals(f.getName()) || "_id".equals(f.getName()))
                    && (f.getType() == int.class || f.getType() == long.class || f.getType() == Integer.class || f.getType() == Long.class)) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
                || t == Boolean.class || t == short.class || t == Short.class || t == byte.class || t == Byte.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private void ensureTable(Class<?> type) {
        if (created.contains(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        String sep = "";
        for (Field f : columns(type)) {
            sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            sep = ", ";
        }
        database.execSQL(sql.append(')').toString());
        created.add(type);
    }

    private static ContentValues toValues(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = f.get(entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> type, Cursor cursor) throws Exception {
        java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Field f : columns(type)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || cursor.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, cursor.getInt(i) != 0);
            } else if (t == short.class || t == Short.class) {
                f.set(entity, cursor.getShort(i));
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) cursor.getInt(i));
            } else if (t == float.class || t == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else {
                f.set(entity, cursor.getDouble(i));
            }
        }
        return entity;
    }
}
