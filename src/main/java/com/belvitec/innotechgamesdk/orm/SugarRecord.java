/*
 * Maps SugarRecord subclasses to SQLite tables by reflection over their instance fields. Every
 * public method goes through table, which takes the database from SugarContext, so init must have
 * run first, and creates the class's table on first use after each init. save writes all fields as
 * one row, and query rebuilds objects from rows field by field.
 */
package com.belvitec.innotechgamesdk.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A record kept in SQLite: one table per class, named in upper snake case like its columns
 * (AccountModel.appName is ACCOUNT_MODEL.APP_NAME), with an ID key. Values are bound as
 * parameters.
 */
public class SugarRecord {
    /**
     * Null until the object is saved or loaded; save inserts when it is null and updates the row
     * with this ID otherwise.
     */
    protected Long id;

    public long save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                String column = toSQLName(field.getName());
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String name = toSQLName(getClass().getSimpleName());
        if (id == null) {
            // insertOrThrow returns the new row's ID; if it throws SQLException, id stays null.
            id = db.insertOrThrow(name, null, values);
        } else {
            db.update(name, values, "ID=?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        // A record without an ID was never stored, so false is returned; after a deletion the ID
        // is kept, so a later save updates by that ID instead of inserting.
        return deleteAll(getClass(), "ID=?", String.valueOf(id)) > 0;
    }

    public static <T extends SugarRecord> List<T> listAll(Class<T> type, String orderBy) {
        // orderBy is an ORDER BY clause without the keywords, e.g. "ID DESC"; null leaves the
        // order to SQLite.
        return query(type, null, null, orderBy);
    }

    public static <T extends SugarRecord> List<T> find(Class<T> type, String where, String... args) {
        // where may hold ? placeholders, bound to args in order and naming columns in upper snake
        // case, e.g. "APP_NAME=?".
        return query(type, where, args, null);
    }

    public static long count(Class<?> type, String where, String[] args) {
        return DatabaseUtils.queryNumEntries(table(type), toSQLName(type.getSimpleName()), where, args);
    }

    /**
     * A null where deletes every row of the table; the number of removed rows is returned.
     */
    public static int deleteAll(Class<?> type, String where, String... args) {
        return table(type).delete(toSQLName(type.getSimpleName()), where, args);
    }

    private static <T extends SugarRecord> List<T> query(Class<T> type, String where, String[] args, String orderBy) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = table(type).query(toSQLName(type.getSimpleName()), null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor that reflection can call; otherwise the
                // ReflectiveOperationException surfaces as IllegalStateException.
                T record = type.getDeclaredConstructor().newInstance();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
                for (Field field : fields(type)) {
                    // Throws IllegalArgumentException when the table lacks the field's column, as
                    // when a field is added after the table exists, since CREATE TABLE IF NOT
                    // EXISTS leaves an existing table unchanged.
                    int index = cursor.getColumnIndexOrThrow(toSQLName(field.getName()));
                    Class<?> fieldType = field.getType();
                    if (cursor.isNull(index)) {
                        continue;
                    } else if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(record, cursor.getInt(index));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(record, cursor.getLong(index));
                    } else {
                        // Every other field type is set from the column's String, so such a field
                        // must accept one.
                        field.set(record, cursor.getString(index));
                    }
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * The database, with the table of this class created on its first use.
     */
    private static SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = SugarContext.getDatabase();
        String name = toSQLName(type.getSimpleName());
        // Locking the shared set keeps two threads from both creating the table; add is true only
        // for a name not yet recorded since the last SugarContext.init.
        synchronized (SugarContext.createdTables) {
            if (SugarContext.createdTables.add(name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (ID INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : fields(type)) {
                    Class<?> fieldType = field.getType();
                    // int, Integer, long and Long become INTEGER columns; all other types,
                    // booleans included, become TEXT.
                    boolean integer = fieldType == int.class || fieldType == Integer.class
                            || fieldType == long.class || fieldType == Long.class;
                    sql.append(", ").append(toSQLName(field.getName())).append(integer ? " INTEGER" : " TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
        }
        return db;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up from type and stops before SugarRecord, so id never becomes a column, while
        // fields of superclasses in between do.
        for (Class<?> c = type; c != SugarRecord.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and synthetic fields, such as an inner class's outer
                // reference, get no column.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String toSQLName(String name) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // An underscore goes only before a capital that follows a non-capital: appName gives
            // APP_NAME, userID gives USER_ID and a1B gives A1_B.
            if (Character.isUpperCase(c) && i > 0 && !Character.isUpperCase(name.charAt(i - 1))) {
                sql.append('_');
            }
            sql.append(Character.toUpperCase(c));
        }
        return sql.toString();
    }
}
