package com.prisanex.wallpaperzedge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of favourites: one table, one row per wallpaper id.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {

    /**
     * Read and written only inside the synchronized getDb.
     */
    private static FavoriteDatabase instance;

    // The application context this instance was made for; a new application gets a new instance.
    private final Context appContext;
    /**
     * The DAO uses this helper, so both share the same open database.
     */
    private final FavoriteDao dao = new FavoriteDao(this);

    private FavoriteDatabase(Context appContext) {
        // Version 1. Raising it calls onUpgrade, which does nothing, so any schema change needs
        // code there.
        super(appContext, "favorite.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized FavoriteDatabase getDb(Context context) {
        // Holding the application context keeps the helper from keeping an Activity alive.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new FavoriteDatabase(appContext);
        }
        return instance;
    }

    public FavoriteDao get() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FavoriteDao.TABLE
                + " (id TEXT PRIMARY KEY, url TEXT, licensed INTEGER, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
