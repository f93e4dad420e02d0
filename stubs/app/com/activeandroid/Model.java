// Stand-in for the ActiveAndroid ORM base class: a row of the table named by the subclass's @Table,
// one column per @Column field, keyed by an Id column.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    /** Row id; null until the row is saved or when it was read back without one. */
    Long mId;

    /** Inserts the row, or updates it when it was loaded or saved before. */
    public final void save() {
        SQLiteDatabase db = Tables.db(getClass());
        String table = Tables.name(getClass());
        if (mId != null && db.update(table, Tables.values(this), "Id=?", new String[]{String.valueOf(mId)}) > 0) {
            return;
        }
        mId = db.insertOrThrow(table, null, Tables.values(this));
    }

    /** Removes this row; a later save() inserts it again. */
    public final void delete() {
        if (mId == null) return;
        Tables.db(getClass()).delete(Tables.name(getClass()), "Id=?", new String[]{String.valueOf(mId)});
        mId = null;
    }
}
