package com.ralsavan.colorbook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralsavan.colorbook.model.FavModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared access object for the bundled favourites database; call open() before any query,
 * since every query method uses db directly.
 */
public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase db;
    private static DatabaseAccess instance;


    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * The first caller's context is kept by the helper for the life of the process; later contexts
     * are ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public void open() {
        // Writable because insert and delete go through the same handle as reads.
        this.db = this.openHelper.getWritableDatabase();
    }

    public void close() {
        if (this.openHelper.getReadableDatabase() != null) {
            this.db.close();
        }
    }

    public long insertFavData(FavModel favModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_url", favModel.image_url);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert("fav_data", null, contentValues);
    }

    public List<String> getFavData() {
        Cursor query = this.db.rawQuery("select * from fav_data", null);
        List<String> arrayList = new ArrayList<>();
        // An empty table returns an empty list, never null.
        if (query.getCount() != 0 && query.moveToFirst()) {
            do {
                FavModel favModel = new FavModel();
                favModel.id = query.getInt(query.getColumnIndex("id"));
                favModel.image_url = query.getString(query.getColumnIndex("image_url"));
                Log.e("image_url===", "==" + favModel.image_url);

                // Only the url is returned; the id read above is not passed on.
                arrayList.add(favModel.image_url);


            } while (query.moveToNext());
        }
        query.close();
        return arrayList;
    }

    /**
     * Removes every row whose image_url equals str, so duplicate favourites all go at once; errors
     * are logged, not thrown.
     */
    public void deleteFavData(String str) {


        try {
            String str2 = "DELETE FROM fav_data WHERE image_url = ?";


            db.execSQL(str2, new Object[]{str});
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("db_err==", "" + e.getMessage());
        }
    }

}
