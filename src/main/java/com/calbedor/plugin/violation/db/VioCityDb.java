/*
 * Keeps rows per car and city in the cityinfo SQLite table, holding a city name, a timestamp and a
 * violation URL and message, behind a lazily created singleton. getOneCity reads a row into a
 * VioCityGroupEntity, and update upserts a batch and reports the cities whose stored timestamp
 * changed. Each opens a writable database from DbHelper, closes it in finally, and logs exceptions
 * rather than throwing them.
 */
package com.calbedor.plugin.violation.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.common.storage.DbHelper;
import com.calbedor.plugin.violation.common.util.Lg;

import java.util.ArrayList;
import java.util.List;

public class VioCityDb {
    /**
     * Created on the first getInstance call and never reset; the class holds no other state.
     */
    private static VioCityDb mCityDb = null;
    private VioCityDb() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized VioCityDb getInstance() {
        if (mCityDb == null) {
            mCityDb = new VioCityDb();
        }
        return mCityDb;
    }

    /**
     * Returns a new entity even when nothing matches, so callers get an entity with no fields set
     * rather than null when the car has no row for that city.
     */
    public VioCityGroupEntity getOneCity(int carId,  int cityid) {
        VioCityGroupEntity city = new VioCityGroupEntity();
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select _id,cityid,carid,cityname,timestamp,violationurl,violationmsg from cityinfo where carid=? and cityid=? order by _id asc",
                    new String[]{String.valueOf(carId), String.valueOf(cityid)});

            // Rows are sorted by _id ascending, so moveToLast takes the most recently inserted
            // match if duplicates exist.
            if (cursor.moveToLast()) {
                city.setId(cursor.getInt(0));
                city.setCityid(cursor.getInt(1));
                city.setCarid(cursor.getInt(2));
                city.setCityname(cursor.getString(3));
                city.setTimestamp(cursor.getString(4));
                city.setViolationurl(cursor.getString(5));
                city.setViolationmsg(cursor.getString(6));
            }
            cursor.close();
        } catch (Exception e) {
            Lg.e("VioCityDb, getonecity err" + e.getMessage());
            e.printStackTrace();
        } finally {
            db.close();
        }
        return city;

    }

    /**
     * Stores the cities and returns those whose local timestamp differs from the new one.
     */
    public List<VioCityGroupEntity> update(List<VioCityGroupEntity> list) {
        // A null list yields null, while a list with no changed cities yields an empty list.
        if (list == null) {
            return null;
        }
        List<VioCityGroupEntity> tlist = new ArrayList();
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            for (VioCityGroupEntity ent : list) {
                // Entities with both an empty URL and an empty timestamp are skipped entirely,
                // with no insert, no update and no report.
                if (!TextUtils.isEmpty(ent.getViolationurl()) || !TextUtils.isEmpty(ent.getTimestamp())) {
                    Cursor cursor = db.rawQuery("select _id, timestamp from cityinfo where carid=? and cityid=?",
                            new String[]{String.valueOf(ent.getCarid()), String.valueOf(ent.getCityid())});

                    if (cursor.moveToLast()) {
                        String t1 = cursor.getString(1);
                        cursor.close();
                        // Reported only when a stored timestamp exists and differs. For example,
                        // stored 100 and new 200 is reported, but a stored null is not, and
                        // neither is a first insert. The row is updated either way.
                        if (!TextUtils.isEmpty(t1) && !t1.equals(ent.getTimestamp())) {
                            tlist.add(ent);
                        }
                        db.execSQL("update cityinfo set timestamp=? ,violationurl=?,violationmsg=? where cityid=? and carid=?",
                                new Object[]{ent.getTimestamp(),
                                        ent.getViolationurl(), ent.getViolationmsg(),
                                        ent.getCityid(), ent.getCarid()
                                });
                    } else {
                        cursor.close();
                        db.execSQL("insert into cityinfo(cityid,carid,cityname,timestamp,violationurl,violationmsg) values(?,?,?,?,?,?)",
                                new Object[]{ent.getCityid(),
                                        ent.getCarid(), ent.getCityname(),
                                        ent.getTimestamp(),
                                        ent.getViolationurl(), ent.getViolationmsg()
                                });
                    }
                }

            }
        } catch (Exception e) {
            Lg.e("ahcitydb, update err" + e.getMessage());
        } finally {
            db.close();
        }
        return tlist;
    }


}
