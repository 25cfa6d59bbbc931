/*
 * Defines the SQLite schema for the violation plugin: one process-wide helper opens the file
 * ahome2.db at schema version 1 and, when no database exists yet, creates five tables holding
 * violation records, violation history, per-city query info, car details and cached HTTP
 * responses. Storage classes such as HttpCacheDb get readable or writable handles through
 * getInstance, so they all share the same helper and file.
 */
package com.calbedor.plugin.violation.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ahome2.db";
    public static final int DB_VERSION = 1;
    /**
     * Lazily created shared helper; it keeps the Context passed to the first getInstance call for
     * its whole life.
     */
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Returns the cached helper and creates it on first use; later calls ignore their context
     * argument.
     */
    public static DbHelper getInstance(Context context) {
        if (instance == null)
            instance = new DbHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file has no schema yet, so these
        // statements run once per fresh database file, and IF NOT EXISTS keeps a repeated run from
        // failing. SQLite does not enforce varchar lengths, so the sizes below do not limit what
        // is stored.
        db.execSQL("create table IF NOT EXISTS violation (\n" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "recordid INTEGER default(0), \n" +
                "carid INTEGER default(0), \n" +
                "cityid INTEGER default(0), \n" +
                "desc text, \n" +
                "loc text, \n" +
                "pay INTEGER default(0), \n" +
                "score INTEGER default(0), \n" +
                "time varchar(30), \n" +
                "lng DOUABLE default(0), \n" +
                "lat DOUABLE default(0)\n" +
                ");");

        // Each table has its own autoincrement _id; recordid, carid and cityid are plain integer
        // columns defaulting to 0, and no foreign-key constraints link the tables.
        db.execSQL("create table IF NOT EXISTS viohistory (\n" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "recordid INTEGER default(0), \n" +
                "carid INTEGER default(0), \n" +
                "cityid INTEGER default(0), \n" +
                "viotype INTEGER default(0), \n" +
                "violationurl varchar(300) \n" +
                ");");

        db.execSQL("create table IF NOT EXISTS cityinfo (\n" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "cityid INTEGER default(0), \n" +
                "carid INTEGER default(0), \n" +
                "cityname varchar(30), \n" +
                "timestamp varchar(100), \n" +
                "violationurl varchar(300), \n" +
                "violationmsg varchar(300)\n" +
                ");");
        //carreturncode车辆返回码，carreturnmsg车辆返回消息
        db.execSQL("create table IF NOT EXISTS carinfo (\n" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "carid INTEGER default(0), \n" +
                "carname  varchar(100), \n" +
                "carnumber  varchar(100), \n" +
                "cityids  varchar(100), \n" +
                "enginenumber  varchar(100), \n" +
                "framenumber  varchar(100), \n" +
                "logourl  varchar(300), \n" +
                "brandid INTEGER default(0), \n" +
                "seriesid INTEGER default(0), \n" +
                "specid INTEGER default(0), \n" +
                "userid INTEGER default(0), \n" +
                "checkuser varchar(100), \n" +
                "checkpwd varchar(100), \n" +
                "certificate varchar(100),\n" +
                "cartype INTEGER default(0), \n" +
                "carreturncode INTEGER default(0), \n" +
                "carreturnmsg varchar(200), \n" +
                "cartypename varchar(200), \n" +
                "createtimestamp varchar(100), \n" +
                "createtime varchar(30) \n" +
                ");");
        //缓存表
        db.execSQL("create table IF NOT EXISTS httpcache (\n" +
                "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "url varchar(400) not null, \n" +
                "content text not null, \n" +
                "flag INTEGER default(0), \n" +
                "time varchar(100)\n" +
                ");");
    }

    /**
     * For an existing database whose stored version is lower than DB_VERSION, this runs instead of
     * onCreate; its body runs no statements, so the tables stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
