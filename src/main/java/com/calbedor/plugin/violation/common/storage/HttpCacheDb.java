/*
 * Stores and looks up cached HTTP response bodies keyed by URL in the httpcache table that
 * DbHelper creates. A synchronized singleton hands out the one instance. Each call gets the
 * database from the shared DbHelper using the plugin-wide context and runs a single statement. SQL
 * errors are logged rather than rethrown, so a failed write shows up to callers only as a missing
 * entry later.
 */
package com.calbedor.plugin.violation.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.plugin.violation.common.util.Lg;

public class HttpCacheDb {
    private static HttpCacheDb mHttpCacheDb = null;

    private HttpCacheDb() {
    }

    public static synchronized HttpCacheDb getInstance() {
        if (mHttpCacheDb == null) {
            mHttpCacheDb = new HttpCacheDb();
        }
        return mHttpCacheDb;
    }

    /**
     * 缓存 立即保存
     */
    public void add(String url, String content, String time) {
        // Inserts a fresh row with flag 0 every time, and earlier rows with the same url remain,
        // which delete(url) removes all at once. A null url or content breaks the table's not-null
        // rule, and that error is only logged. Opening the database happens outside the try, so
        // failures there still reach the caller.
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            db.execSQL("insert into httpcache(url, content,time,flag) values(?, ? ,?,?)",
                    new Object[]{url, content, time, 0});
        } catch (Exception e) {
            Lg.d("HttpCacheDb Exception in add:" + e.getMessage());
        }
    }
    public void delete(String url) {
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            db.execSQL("delete from httpcache where url=?",
                    new String[]{url});
        } catch (Exception e) {
            Lg.d("HttpCacheDb Exception in delete:" + e.getMessage());
        }
    }

    /**
     * Returns {url, content, time, flag} with flag as decimal text, so a stored 0 comes back as
     * "0". With no matching row the array is still returned but all four entries are null; with
     * several matching rows the last one read wins.
     */
    public String[] search(String url) {
        String[] data = new String[4];
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select url,content,time,flag from httpcache where url = ?", new String[]{url});
            while (cursor.moveToNext()) {
                data[0] = cursor.getString(0);
                data[1] = cursor.getString(1);
                data[2] = cursor.getString(2);
                data[3] = cursor.getInt(3) + "";
            }
            // Closing here ends the cursor on success; the finally block covers the case where the
            // query or loop threw before this line.
            cursor.close();
        } catch (Exception e) {
            Lg.d("HttpCacheDb Exception in update:" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return data;
    }


}
