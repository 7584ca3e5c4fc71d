/*
 * Defines the app's SQLite schema at version 1: user and cookie rows for the session, run records
 * in `value` with encrypted copies in `key`, the run summary in `cache`, and crash entries in
 * `log`. LocalStore opens this helper and reads and writes all six tables.
 */
package com.galnolia.runtogether.utils.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Create an instance of AppDatabaseHelper.
     *
     * @param name name of database.
     */
    public AppDatabaseHelper(Context context, String name) {
        // Version 1 is compared with the version stored in the file, and a higher number here
        // triggers onUpgrade. Null selects the default cursor factory.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS, so running onCreate on a file that already has some
        // of these tables leaves those tables untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (\n" +
                "  `id`          INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  `name`        TEXT NOT NULL,\n" +
                "  `nickname`    TEXT NOT NULL,\n" +
                "  `student_id`  TEXT NOT NULL,\n" +
                "  `class_id`    TEXT NOT NULL,\n" +
                "  `college`     TEXT NOT NULL,\n" +
                "  `token`       TEXT NOT NULL\n" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cookie` (\n" +
                "  `id`         INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  `domain`     TEXT NOT NULL,\n" +
                "  `name`       TEXT NOT NULL,\n" +
                "  `value`      TEXT NOT NULL,\n" +
                "  `path`       TEXT NOT NULL,\n" +
                "  `expiresAt`  INTEGER NOT NULL\n" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `key` (\n" +
                "  `id`   INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  `student_id` INTEGER     NOT NULL,\n" +
                "  `data` TEXT              NOT NULL,\n" +
                "  `hash` INTEGER           NOT NULL);");
        // Columns follow the order of LocalStore.columnNames. distance is TEXT because LocalStore
        // stores a formatted string in it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `value` (\n" +
                "  `id`         INTEGER PRIMARY KEY     AUTOINCREMENT,\n" +
                "  `student_id` INTEGER     NOT NULL,\n" +
                "  `begin_time` TIMESTAMP   NOT NULL,\n" +
                "  `end_time`   TIMESTAMP   NOT NULL,\n" +
                "  `lat_lng`    TEXT        NOT NULL,\n" +
                "  `distance`   TEXT        NOT NULL    DEFAULT 0,\n" +
                "  `steps`      INTEGER     NOT NULL    DEFAULT 0,\n" +
                "  `date`       TEXT        NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cache` (\n" +
                "  `id`         INTEGER PRIMARY KEY     AUTOINCREMENT,\n" +
                "  `distance`   TEXT        NOT NULL    DEFAULT 0,\n" +
                "  `duration`   TIMESTAMP   NOT NULL    DEFAULT 0,\n" +
                "  `rank`       INTEGER     NOT NULL    DEFAULT 0,\n" +
                "  `pre`        TEXT        NOT NULL    DEFAULT 0);");
        // date defaults to local time as text, so inserts that omit it are stamped automatically
        // and can be sorted by time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log` (\n" +
                "  `id`             INTEGER     PRIMARY KEY AUTOINCREMENT,\n" +
                "  `information`    TEXT        NOT NULL    ,\n" +
                "  `date`           TIMESTAMP   NOT NULL    DEFAULT (DATETIME('now', 'localtime')),\n" +
                "  `exception`      TEXT        NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every table and recreates it, losing all users, cookies, records, the
        // summary and logs.
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `cookie`");
        db.execSQL("DROP TABLE IF EXISTS `key`");
        db.execSQL("DROP TABLE IF EXISTS `value`");
        db.execSQL("DROP TABLE IF EXISTS `cache`");
        db.execSQL("DROP TABLE IF EXISTS `log`");
        onCreate(db);
    }
}
