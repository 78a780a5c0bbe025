/*
 * Opens the database file mw_sdk.db at version 1 and creates the account table through
 * UserInfoDao's statement when the file is first created. onUpgrade runs that same create
 * statement again rather than migrating any data.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the SDK's account database (table mw_user_info). */
public class MwDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mw_sdk.db";
    private static final int DB_VERSION = 1;

    public MwDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserInfoDao.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(UserInfoDao.CREATE_TABLE_SQL);
    }
}
