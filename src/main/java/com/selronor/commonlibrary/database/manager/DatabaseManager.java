/*
 * Opens selronor.db through SQLiteOpenHelper and holds one UserDao bound to it. getInstance keeps
 * a single manager for the application context and replaces it when that context changes. SQLite
 * runs onCreate the first time the database file is opened, and that creates the user table.
 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on an existing database.
 */
package com.selronor.commonlibrary.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selronor.commonlibrary.database.dao.UserDao;

/**
 * The app's database (Android SQLite) and its DAOs, one for each application context.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "selronor.db";
    private static final int DB_VERSION = 1;

    private static DatabaseManager instance;

    private final Context context;
    /**
     * The DAO only keeps the helper and opens the database lazily, so passing this during
     * construction is enough.
     */
    private final UserDao userDao = new UserDao(this);

    private DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        // The comparison uses the application context, so any activity or service context of the
        // same app returns the same manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UserDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
