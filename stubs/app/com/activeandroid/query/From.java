// Part of the ActiveAndroid ORM stand-in: the FROM/WHERE/ORDER BY part of a Select or Delete.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Matching rows (never null); a Delete removes them all and returns an empty list. */
    public List<T> execute() {
        return run(false);
    }

    /** First matching row or null; a Delete still removes every matching row. */
    public T executeSingle() {
        List<T> rows = run(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> run(boolean single) {
        SQLiteDatabase db = Tables.db(mType);
        String sql = (mDelete ? "DELETE FROM " : "SELECT * FROM ") + Tables.name(mType)
                + (mWhere == null ? "" : " WHERE " + mWhere);
        if (mDelete) {
            db.execSQL(sql, Tables.args(mArgs));
            // A Delete gives an empty list here, where ActiveAndroid's execute returns null.
            return new ArrayList<T>();
        }
        if (mOrderBy != null) sql += " ORDER BY " + mOrderBy;
        if (single) sql += " LIMIT 1";
        return Tables.load(mType, Tables.query(db, sql, mArgs));
    }
}
