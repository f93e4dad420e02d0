// Stand-in for the ActiveAndroid ORM entry point: opens the app's one SQLite database and wraps
// its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * ActiveAndroid ignores a repeat initialize; this stub reopens the database instead.
     */
    public static synchronized void initialize(Context context) {
        // a new application (each Robolectric test makes one) gets a database of its own
        if (sHelper != null) sHelper.close();
        Tables.forget();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "activeandroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made the first time each model class is used (Tables.db)
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
