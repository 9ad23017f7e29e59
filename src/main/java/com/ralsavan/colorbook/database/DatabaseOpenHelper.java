/*
 * Names the database file howtodraw.db at version 1 and hands both to SQLiteAssetHelper, which
 * supplies a prepackaged database from the app's assets.
 */
package com.ralsavan.colorbook.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "howtodraw.db";
    private static final int DATABASE_VERSION = 1;

    DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
