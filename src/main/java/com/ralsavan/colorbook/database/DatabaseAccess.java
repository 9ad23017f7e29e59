/*
 * Keeps favourite image URLs in the fav_data table through one shared instance, whose
 * SQLiteDatabase comes from DatabaseOpenHelper. Callers get the instance, call open() so that db
 * is set, and then insert, list or delete rows by URL. They call close() when they are done. Every
 * caller of the instance uses the same db field.
 */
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

public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase db;
    /**
     * Created on the first getInstance call. Later calls return it and ignore their Context.
     */
    private static DatabaseAccess instance;


    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public void open() {
        // Sets the db field that insertFavData, getFavData and deleteFavData all use, so it must
        // run before any of them.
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
        // Only image_url is put, so the table fills any other column, such as id, by itself.
        // insert returns the new row id, or -1 if the insert fails.
        return db.insert("fav_data", null, contentValues);
    }

    public List<String> getFavData() {
        Cursor cursor = this.db.rawQuery("select * from fav_data", null);
        List<String> favList = new ArrayList<>();
        // An empty table skips the loop and gives an empty list. Otherwise the URLs come back in
        // the cursor's row order, and only the URLs leave the method.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                FavModel favModel = new FavModel();
                favModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                favModel.image_url = cursor.getString(cursor.getColumnIndex("image_url"));
                Log.e("image_url===", "==" + favModel.image_url);

                favList.add(favModel.image_url);


            } while (cursor.moveToNext());
        }
        cursor.close();
        return favList;
    }

    /**
     * Removes every row whose image_url equals imageUrl, so duplicate favourites all go at once; errors
     * are logged, not thrown.
     */
    public void deleteFavData(String imageUrl) {


        try {
            String sql = "DELETE FROM fav_data WHERE image_url = ?";


            db.execSQL(sql, new Object[]{imageUrl});
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("db_err==", "" + e.getMessage());
        }
    }

}
