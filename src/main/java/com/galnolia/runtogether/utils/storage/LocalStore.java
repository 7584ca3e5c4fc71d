/*
 * Wraps AppDatabaseHelper in static methods that store the logged-in user, per-domain HTTP
 * cookies, run records, a cached ranking summary and crash logs. init must run first, since every
 * other method dereferences the static helper. Every method except init takes the shared lock,
 * opens the database, runs its queries and closes it before returning. Each run record is written
 * twice, as plain columns in `value` and as an encrypted copy in `key` tagged with its hashCode.
 * loadRunRecords compares the two and wipes both tables when they disagree, and deleteRunRecord
 * removes both.
 */
package com.galnolia.runtogether.utils.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.App;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.crash.CrashReport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * Creating a local storage to store user data in sqlite database.
 * <p>
 * This class is thread safe.
 */
public final class LocalStore {
    // The sqlite database helper.
    private static AppDatabaseHelper database;
    // The column names of table value.
    private static final String[] columnNames = {"id", "student_id", "begin_time", "end_time", "lat_lng", "distance", "steps", "date"};
    /**
     * This is one monitor for all methods except init. Each method holds it while opening, using
     * and closing the database, so one call cannot close the database object another call is still
     * using. Where one method calls another, saveUser calls clearUser outside the lock and
     * loadRunRecords re-enters it through clearRecords.
     */
    private static final Object lock = new Object();

    /**
     * Get all cookies by a specific domain.
     *
     * @param domain the domain of cookies.
     * @return stored cookies in an ArrayList.
     */
    public static List<Cookie> loadCookies(String domain) {
        // Only rows whose stored domain equals the argument exactly are returned, and with none
        // the list is empty. Each row becomes an OkHttp Cookie built from its five stored fields.
        synchronized (lock) {
            SQLiteDatabase db = database.getReadableDatabase();
            List<Cookie> cookies = new ArrayList<>();
            Cursor cursor = db.query("cookie", null, "domain = ?", new String[]{domain}, null, null, null);
            while (cursor.moveToNext()) {
                cookies.add(new Cookie.Builder()
                        .name(cursor.getString(cursor.getColumnIndex("name")))
                        .value(cursor.getString(cursor.getColumnIndex("value")))
                        .domain(cursor.getString(cursor.getColumnIndex("domain")))
                        .expiresAt(cursor.getLong(cursor.getColumnIndex("expiresAt")))
                        .path(cursor.getString(cursor.getColumnIndex("path"))).build());
            }
            cursor.close();
            db.close();
            return cookies;
        }
    }

    public static void clearCookies() throws MalformedURLException {
        // The host of the configured server URL picks the rows. A malformed URL throws before the
        // lock is taken or any row is touched, and cookies stored under other hosts stay.
        String domain = new URL(AppConfig.serverUrl("http://server.example/sanzou/")).getHost();
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            writeable.delete("cookie", "domain = ?", new String[]{domain});
            writeable.close();
        }
    }

    /**
     * Initialize LocalStore.
     * <p>
     * Instantiating a new sqlite database helper.
     *
     * @param context the context
     */
    public static void init(Context context) {
        // Only builds the helper; the file data.db is opened on the first getReadableDatabase or
        // getWritableDatabase call. A second init replaces the helper.
        database = new AppDatabaseHelper(context, "data.db");
    }

    /**
     * Save a single record of running.
     *
     * @param record RunRecord which contain a record of running.
     */
    public static void saveRunRecord(RunRecord record) {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The id column (columnNames[0]) is left out so AUTOINCREMENT assigns it. lat_lng is
            // stored as Gson JSON, and distance is parsed as a float and reformatted, which throws
            // NumberFormatException for non-numeric text before anything is inserted.
            values.put(columnNames[1], record.getStudent_id());
            values.put(columnNames[2], record.getBegin_time());
            values.put(columnNames[3], record.getEnd_time());
            values.put(columnNames[4], new Gson().toJson(record.getLat_lng()));
            values.put(columnNames[5], AppUtils.formatAdaptive(Float.parseFloat(record.getDistance())));
            values.put(columnNames[6], record.getSteps());
            values.put(columnNames[7], record.getDate());
            writeable.insert("value", null, values);
            // The same ContentValues is emptied and reused for the key row. That row holds the
            // encrypted text of record.toString() plus record.hashCode(), which deleteRunRecord
            // matches on and loadRunRecords decrypts and compares by position.
            values.clear();
            values.put("student_id", record.getStudent_id());
            String s = JNITool.encrypt(record.toString());
            values.put("data", s);
            values.put("hash", record.hashCode());
            writeable.insert("key", null, values);
            writeable.close();
        }
    }

    public static void saveRunSummary(StudentRank summary) {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("distance", summary.getTotal());
            values.put("duration", summary.getDuration());
            values.put("rank", summary.getRank());
            values.put("pre", summary.getPrev_difference());
            // Deleting before inserting keeps at most one row in cache, the row loadRunSummary
            // reads.
            writeable.delete("cache", null, null);
            writeable.insert("cache", null, values);
            writeable.close();
        }
    }

    /**
     * Save user information to local database.
     *
     * @param user UserInfo which contain user information.
     */
    public static void saveUser(UserInfo user) {
        // A null user clears the table instead, and clearUser takes the lock itself.
        if (user == null) clearUser();
        else {
            synchronized (lock) {
                SQLiteDatabase writeable = database.getWritableDatabase();
                Cursor cursor = writeable.query("user", null, null, null, null, null, null, null);
                // Any existing row is deleted first, so the table holds one user at most, the row
                // loadUser returns.
                if (cursor.moveToNext())
                    writeable.delete("user", null, null);
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("name", user.getName());
                values.put("nickname", user.getNickname());
                values.put("student_id", user.getStudent_id());
                values.put("class_id", user.getClass_id());
                values.put("token", user.getToken());
                values.put("college", user.getCollege());
                writeable.insert("user", null, values);
                writeable.close();
            }
        }
    }

    /**
     * Save crash logs to local database.
     *
     * @param content The content of crash.
     */
    public static void saveLog(CrashReport content) {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The date column is not set here; the table default stamps local time, which loadLogs
            // sorts by.
            values.put("information", content.information);
            values.put("exception", content.exception);
            writeable.insert("log", null, values);
            writeable.close();
        }
    }

    /**
     * Save cookies to local database.
     *
     * @param domain  the domain of cookies.
     * @param cookies cookies want to save.
     */
    public static void saveCookies(String domain, List<Cookie> cookies) {
        // A null list changes nothing, while an empty list still removes the stored cookies of
        // that domain.
        if (cookies == null) return;
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            Cursor cursor = writeable.query("cookie", null, "domain = ?", new String[]{domain}, null, null, null, null);
            // Old rows are matched by the domain argument, but each new row stores
            // cookie.domain(), and loadCookies matches on that stored value.
            if (cursor.moveToNext())
                writeable.delete("cookie", "domain = ?", new String[]{domain});
            cursor.close();
            // Reusing one ContentValues works because every iteration puts the same five keys,
            // overwriting the previous cookie.
            ContentValues values = new ContentValues();
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                values.put("name", cookie.name());
                values.put("value", cookie.value());
                values.put("domain", cookie.domain());
                values.put("expiresAt", cookie.expiresAt());
                values.put("path", cookie.path());
                writeable.insert("cookie", null, values);
            }
            writeable.close();
        }
    }

    /**
     * Clear user information.
     */
    public static void clearUser() {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            writeable.delete("user", null, null);
            writeable.close();
        }
    }


    /**
     * Delete a specific record of running.
     *
     * @param single The record want to delete.
     */
    public static void deleteRunRecord(RunRecord single) {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            // Builds the WHERE clause over columns 1 to 7, for example "student_id = ? AND
            // begin_time = ? AND ... AND steps = ? AND date = ? ". id is left out, so a record
            // matches on content alone.
            StringBuilder members = new StringBuilder();
            for (int i = 1; i < columnNames.length - 1; i++) {
                members.append(columnNames[i]).append(" = ? AND ");
            }
            members.append(columnNames[columnNames.length - 1]).append(" = ? ");
            // Removes every key row whose hash equals single.hashCode(), the value saveRunRecord
            // stored.
            writeable.delete("key", "hash = ?", new String[]{String.valueOf(single.hashCode())});
            // Arguments follow the clause's column order. lat_lng and distance are serialised and
            // formatted exactly as saveRunRecord stored them, so the comparisons can match, and a
            // row that differs in any column is kept.
            writeable.delete("value",
                    members.toString(),
                    new String[]{single.getStudent_id(),
                            String.valueOf(single.getBegin_time()),
                            String.valueOf(single.getEnd_time()),
                            new Gson().toJson(single.getLat_lng()),
                            String.valueOf(AppUtils.formatAdaptive(Float.parseFloat(single.getDistance()))),
                            String.valueOf(single.getSteps()),
                            single.getDate()});
            writeable.close();
        }
    }

    /**
     * Load user information from local database.
     *
     * @return UserInfo which contain all user information.
     */
    public static UserInfo loadUser() {
        synchronized (lock) {
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.query("user", null, null, null, null, null, null);
            // Only the first row is read, and an empty table yields null.
            if (cursor.moveToNext()) {
                UserInfo user = new UserInfo(
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("nickname")),
                        cursor.getString(cursor.getColumnIndex("student_id")),
                        cursor.getString(cursor.getColumnIndex("class_id")),
                        cursor.getString(cursor.getColumnIndex("token")),
                        cursor.getString(cursor.getColumnIndex("college")));
                cursor.close();
                db.close();
                return user;
            } else {
                cursor.close();
                db.close();
                return null;
            }
        }
    }

    public static void clearRecords() {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            // Both tables are cleared together so value rows and their key copies stay paired.
            writeable.delete("key", null, null);
            writeable.delete("value", null, null);
            writeable.close();
        }
    }

    /**
     * Load a collection of running records.
     *
     * @return a collection of running records.
     */
    public static List<RunRecord> loadRunRecords() {
        synchronized (lock) {
            SQLiteDatabase db = database.getReadableDatabase();
            // stored holds the records built from the value table and becomes the returned list.
            // decrypted holds the decrypted copies of the key table.
            Cursor valueCursor = db.rawQuery("SELECT * FROM value", null), keyCursor;
            List<RunRecord> decrypted = new ArrayList<>(), stored = new ArrayList<>();
            // Rebuilds each value row column by column. lat_lng is parsed with stored.getClass(),
            // a plain ArrayList, so Gson gives elements of no declared type.
            while (valueCursor.moveToNext()) {
                RunRecord record = new RunRecord();
                record.setId(valueCursor.getInt(valueCursor.getColumnIndex(columnNames[0])));
                record.setStudent_id(valueCursor.getString(valueCursor.getColumnIndex(columnNames[1])));
                record.setBegin_time(valueCursor.getLong(valueCursor.getColumnIndex(columnNames[2])));
                record.setEnd_time(valueCursor.getLong(valueCursor.getColumnIndex(columnNames[3])));
                record.setLat_lng(new Gson().fromJson(valueCursor.getString(valueCursor.getColumnIndex(columnNames[4])), stored.getClass()));
                record.setDistance(valueCursor.getString(valueCursor.getColumnIndex(columnNames[5])));
                record.setSteps(valueCursor.getInt(valueCursor.getColumnIndex(columnNames[6])));
                record.setDate(valueCursor.getString(valueCursor.getColumnIndex(columnNames[7])));
                record.toString();
                stored.add(record);
            }
            // Each record is replaced by a RunRecord parsed with Gson from its own toString text.
            // The key copies are likewise parsed from the decrypted toString text that
            // saveRunRecord wrote.
            RunRecord[] records = stored.toArray(new RunRecord[0]);
            stored.clear();
            for (RunRecord r : records) {
                stored.add(new Gson().fromJson(r.toString(), RunRecord.class));
            }
            valueCursor.close();
            // The key cursor is opened only after the value cursor is closed. Each data column is
            // decrypted with JNITool and parsed back into a RunRecord.
            keyCursor = db.rawQuery("SELECT * FROM key", null);
            while (keyCursor.moveToNext()) {
                decrypted.add(RunRecord.getInstanceFromJson(
                        JNITool.decrypt(keyCursor.getString(keyCursor.getColumnIndex("data")))));
            }
            keyCursor.close();
            // Compare each record with its encrypted copy to detect tampering.
            boolean altered = false;
            for (int i = 0; i < stored.size(); i++) {
                // Rows are paired by position, so both tables must hold the same rows in the same
                // order. With fewer key rows, decrypted.get(i) throws IndexOutOfBoundsException.
                // Extra key rows are never checked.
                if (!stored.get(i).equals(decrypted.get(i))) {
                    // Toast.makeText needs a thread with a Looper, so this branch expects to run
                    // on one.
                    Toast.makeText(App.getAppContext(), App.getAppContext().getText(R.string.cheated_data), Toast.LENGTH_SHORT).show();
                    // clearRecords re-enters the same lock, which Java allows. The loop continues,
                    // so each further mismatch clears and reports again. No record is returned.
                    altered = true;
                    clearRecords();
                    HashMap<String, String> map = new HashMap<>();
                    // UserSession.getCurrentStudent() must be non-null here. The event is reported
                    // under the name sync, with the student id as its key.
                    map.put(UserSession.getCurrentStudent().getStudent_id(), "cheat detected");
                    MobclickAgent.onEvent(App.getAppContext(), "sync", map);
                }
            }
            db.close();
            // On any mismatch the caller gets an empty list and both tables are already cleared.
            // Otherwise the Gson-parsed records are returned in the order the value query yielded
            // them.
            return altered ? new ArrayList<RunRecord>() : stored;
        }
    }

    public static StudentRank loadRunSummary() {
        synchronized (lock) {
            SQLiteDatabase readable = database.getReadableDatabase();
            StudentRank summary = new StudentRank();
            // Only the first cache row is read. With no row, the new StudentRank is returned as
            // constructed.
            Cursor cursor = readable.query("cache", null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                // distance and pre are TEXT columns read with getFloat, so SQLite converts the
                // stored text to a number.
                summary.setTotal(cursor.getFloat(cursor.getColumnIndex("distance")));
                summary.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                summary.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                summary.setPrev_difference(cursor.getFloat(cursor.getColumnIndex("pre")));
            }
            cursor.close();
            readable.close();
            return summary;
        }
    }

    /**
     * Clear all crash logs.
     */
    public static void clearLogs() {
        synchronized (lock) {
            SQLiteDatabase writeable = database.getWritableDatabase();
            writeable.delete("log", null, null);
            writeable.close();
        }
    }


    /**
     * Load crash logs.
     *
     * @return crash logs in an ArrayList
     */
    public static List<CrashReport> loadLogs() {
        synchronized (lock) {
            SQLiteDatabase db = database.getReadableDatabase();
            List<CrashReport> list = new ArrayList<>();
            // date DESC puts the newest entries first, since the default DATETIME text sorts in
            // time order.
            Cursor cursor = db.query("log", null, null, null, null, null, "date DESC");
            while (cursor.moveToNext()) {
                // The CrashReport constructor receives exception, information and date in that
                // order.
                list.add(new CrashReport(cursor.getString(cursor.getColumnIndex("exception")), cursor.getString(cursor.getColumnIndex("information")), cursor.getString(cursor.getColumnIndex("date"))));
            }
            cursor.close();
            db.close();
            return list;
        }
    }
}
