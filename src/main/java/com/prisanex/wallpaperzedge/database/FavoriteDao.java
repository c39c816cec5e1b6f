/*
 * Reads and writes rows of the favourite table through the given SQLiteOpenHelper, taking a
 * readable or writable database on each call. read turns a cursor row into a FavoriteImage by
 * column index, following COLUMNS.
 */
package com.prisanex.wallpaperzedge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the favourites table.
 */
public class FavoriteDao {

    static final String TABLE = "favorite";
    /**
     * Order matters: read takes values by index 0 to 3 in this order, so a change here must change
     * read too.
     */
    private static final String[] COLUMNS = {"id", "url", "licensed", "title"};

    private final SQLiteOpenHelper helper;

    FavoriteDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The row for this id, or null when it is not a favourite.
     */
    public FavoriteImage getfav(String id) {
        try (Cursor cursor = helper.getReadableDatabase()
                .query(TABLE, COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            // id is the table's primary key, so at most one row can match; an empty cursor gives
            // null.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /**
     * Every favourite, oldest first.
     */
    public List<FavoriteImage> getAllFavorite() {
        List<FavoriteImage> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase()
                .query(TABLE, COLUMNS, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    public void insertFavorite(String id, String url, boolean licensed, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("url", url);
        values.put("licensed", licensed);
        values.put("title", title);
        // An id that is already stored breaks the primary key, so insert returns -1 and leaves the
        // old row; that result is ignored here.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteFavorite(String id) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private static FavoriteImage read(Cursor cursor) {
        return new FavoriteImage(cursor.getString(0), cursor.getString(1),
                cursor.getInt(2) != 0, cursor.getString(3));
    }
}
