// Part of the ActiveAndroid ORM stand-in: builds each model's table from its annotations the first
// time the class is used, and turns rows to objects and values to SQL parameters.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Tables {
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private Tables() {
    }

    static synchronized void forget() {
        sCreated.clear();
    }

    public static String name(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The database, with the table of this model class made if it is not there yet. */
    public static synchronized SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (sCreated.contains(type)) return db;
        String table = name(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            Column col = f.getAnnotation(Column.class);
            sql.append(", ").append(col.name()).append(' ').append(sqlType(f.getType()));
            if (col.unique()) sql.append(" UNIQUE ON CONFLICT ").append(col.onUniqueConflict().name());
        }
        db.execSQL(sql.append(')').toString());
        for (Field f : columns(type)) {
            Column col = f.getAnnotation(Column.class);
            if (col.index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + col.name()
                        + " ON " + table + " (" + col.name() + ")");
            }
        }
        sCreated.add(type);
        return db;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    /**
     * Strings map to TEXT and floating types to REAL; every other type, enums and Model fields
     * included, becomes INTEGER in this stub, whereas ActiveAndroid declares enum columns as TEXT.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    /** Value as stored: Date as epoch ms, Boolean as 1/0, the rest unchanged. */
    private static Object value(Object v) {
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        return v;
    }

    public static Object[] args(Object[] args) {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) out[i] = value(args[i]);
        return out;
    }

    static ContentValues values(Model m) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(m.getClass())) {
                String n = f.getAnnotation(Column.class).name();
                Object v = value(f.get(m));
                if (v == null) cv.putNull(n);
                else if (v instanceof Float || v instanceof Double) cv.put(n, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(n, ((Number) v).longValue());
                else cv.put(n, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /** Runs a query with its arguments bound by type (a null binds NULL). */
    public static Cursor query(SQLiteDatabase db, String sql, Object[] args) {
        final Object[] bound = args(args);
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < bound.length; i++) bind(query, i + 1, bound[i]);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null) p.bindNull(index);
        else if (v instanceof Float || v instanceof Double) p.bindDouble(index, ((Number) v).doubleValue());
        else if (v instanceof Number) p.bindLong(index, ((Number) v).longValue());
        else p.bindString(index, v.toString());
    }

    /** Reads every row of the cursor (then closes it) into new instances with their Id set. */
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        List<T> out = new ArrayList<T>();
        List<Field> fields = columns(type);
        try {
            while (cursor.moveToNext()) {
                // Each row always becomes a new instance here; ActiveAndroid instead reuses an
                // object already held in its cache for the same type and Id.
                T m = type.newInstance();
                m.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                    if (i < 0 || cursor.isNull(i)) {
                        if (!f.getType().isPrimitive()) f.set(m, null);
                    } else {
                        f.set(m, read(cursor, i, f.getType()));
                    }
                }
                out.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return out;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == boolean.class || t == Boolean.class) return c.getLong(i) != 0;
        if (t == Date.class) return new Date(c.getLong(i));
        // Types outside this list, such as Model references and enums, throw in this stub, while
        // ActiveAndroid loads a Model field by its Id and an enum by its name.
        throw new IllegalArgumentException("unsupported column type " + t);
    }
}
