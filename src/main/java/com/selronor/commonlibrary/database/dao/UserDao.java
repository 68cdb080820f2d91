/*
 * Maps DBUser objects to rows of the user table through a SQLiteOpenHelper, opening the database
 * on each call. save chooses between insert and update by whether the object already has an id.
 * Insert fills the id back into the object, so a later save becomes an update. load builds a fresh
 * DBUser from the row, column by column.
 */
package com.selronor.commonlibrary.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selronor.commonlibrary.database.entity.DBUser;

/**
 * Reads and writes {@link DBUser} rows; the row key is the user's id.
 */
public class UserDao {
    private static final String TABLE = "user";

    private final SQLiteOpenHelper helper;

    public UserDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * DatabaseManager.onCreate calls this. Because id is INTEGER PRIMARY KEY, it is SQLite's
     * rowid.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, phone TEXT, nick_name TEXT, pic TEXT,"
                + " age TEXT, gender TEXT, balance REAL, pay_password TEXT)");
    }

    /**
     * Inserts the user, replacing a stored one with the same id.
     */
    public void insertOrReplace(DBUser user) {
        // CONFLICT_REPLACE deletes a row with the same id before inserting. When the id is null,
        // SQLite assigns the next rowid.
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user),
                SQLiteDatabase.CONFLICT_REPLACE);
        // The returned rowid is the row's id, so the object now matches its stored row.
        user.setId(id);
    }

    /**
     * Writes the changed fields of a stored user.
     */
    public void update(DBUser user) {
        // Every column, id included, is written from the object, so fields left unset overwrite
        // the stored values.
        helper.getWritableDatabase().update(TABLE, toValues(user), "id = ?",
                new String[]{String.valueOf(user.getId())});
    }

    /**
     * Updates a user that has an id, inserts one that has none.
     */
    public void save(DBUser user) {
        // A null id means the user was never stored, for example a DBUser fresh from its
        // constructor.
        if (user.getId() == null) {
            insertOrReplace(user);
        } else {
            update(user);
        }
    }

    /**
     * The stored user with this id, or null.
     */
    public DBUser load(long id) {
        // Try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // moveToFirst is false when no row has this id.
            if (!c.moveToFirst()) {
                return null;
            }
            DBUser user = new DBUser();
            user.setId(c.getLong(c.getColumnIndexOrThrow("id")));
            user.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
            user.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
            user.setPic(c.getString(c.getColumnIndexOrThrow("pic")));
            user.setAge(c.getString(c.getColumnIndexOrThrow("age")));
            user.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
            user.setBalance(c.getDouble(c.getColumnIndexOrThrow("balance")));
            user.setPayPassword(c.getString(c.getColumnIndexOrThrow("pay_password")));
            return user;
        }
    }

    /**
     * Column names here must match createTable and load. A null id is stored as NULL, which makes
     * SQLite assign one.
     */
    private static ContentValues toValues(DBUser user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("phone", user.getPhone());
        values.put("nick_name", user.getNickName());
        values.put("pic", user.getPic());
        values.put("age", user.getAge());
        values.put("gender", user.getGender());
        values.put("balance", user.getBalance());
        values.put("pay_password", user.getPayPassword());
        return values;
    }
}
