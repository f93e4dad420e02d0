// Stand-in for the ActiveAndroid ORM query builder: new Update(C).set(..).where(..).execute().
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

public final class Update {
    private final Class<? extends Model> mType;
    private String mSet;
    private Object[] mSetArgs = new Object[0];
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        mSetArgs = args;
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        Object[] all = new Object[mSetArgs.length + mWhereArgs.length];
        System.arraycopy(mSetArgs, 0, all, 0, mSetArgs.length);
        System.arraycopy(mWhereArgs, 0, all, mSetArgs.length, mWhereArgs.length);
        Tables.db(mType).execSQL("UPDATE " + Tables.name(mType) + " SET " + mSet
                + (mWhere == null ? "" : " WHERE " + mWhere), Tables.args(all));
    }
}
