/*
 * Stores violation records in the violation table and a per-car history of them in the viohistory
 * table, behind a lazily created singleton. Each data method opens a writable database from
 * DbHelper and runs its statements one by one with no transaction. It then closes the database in
 * finally and logs any exception instead of throwing it. The two save methods replace a matching
 * row by deleting it and inserting again, and reads map cursor columns by position onto
 * VioViolationEntity objects.
 */
package com.calbedor.plugin.violation.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.storage.DbHelper;
import com.calbedor.plugin.violation.common.util.Lg;

import java.util.ArrayList;
import java.util.List;

public class ViolationDb {
    private static ViolationDb mViolationDb = null;
    private ViolationDb() {
    }
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ViolationDb getInstance() {
        if (mViolationDb == null) {
            mViolationDb = new ViolationDb();
        }
        return mViolationDb;
    }


    /**
     * Replaces each record keyed by car, record ID and city by deleting any match and inserting
     * the new values. Calling it twice with the same list therefore leaves one row per key, each
     * with a fresh _id.
     */
    public void addOrUpdate(List<VioViolationEntity> list)
    {
        if(list==null)
            return;
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            for (VioViolationEntity vio : list) {
                // The delete must run first, because inserting before it would remove the row just
                // added.
                db.execSQL("delete from violation where carid=? and recordid=? and cityid=? ",new String[]{String.valueOf(vio.getCarid()), String.valueOf(vio.getRecordid()), String.valueOf(vio.getCityid())});
                // Values bind by position to the ten listed columns, so the column list and the
                // array order must change together.
                db.execSQL("insert into violation(recordid,			carid,				cityid,				desc,			loc,			pay,			score,				time,				lng,			lat) values(?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                vio.getRecordid(),
                                vio.getCarid(),
                                vio.getCityid(),
                                vio.getDesc(),
                                vio.getLoc(),
                                vio.getPay(),
                                vio.getScore(),
                                vio.getTime(),
                                vio.getLng(),
                                vio.getLat()
                        });
            }
        } catch (Exception e) {
            Lg.e("ViolationDb, addorupdate err" + e.getMessage());
            e.printStackTrace();
        }
        finally {
            db.close();
        }
    }

    /**
     * 删除该城市的所有违章
     */
    public void delVios(List<VioCityGroupEntity> needClearViolation) {
        // Only the carid and cityid of each entity are read, and an empty or null list returns
        // before the database is opened.
        if(needClearViolation==null || needClearViolation.isEmpty()) {return ;}
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            for (VioCityGroupEntity ent : needClearViolation) {
                db.execSQL("delete from violation where carid=? and cityid=? ", new String[]{String.valueOf(ent.getCarid()), String.valueOf(ent.getCityid())});
            }
        } catch (Exception e) {
            Lg.e("ahviodb, delVios err" + e.getMessage());
        } finally {
            db.close();
        }

    }

    /**
     * Builds one entity per row in column order, newest first by the time column as SQLite
     * compares it. An empty list comes back when nothing matches or the query fails.
     */
    public List<VioViolationEntity> getVios(int carId,int cityId) {
        List<VioViolationEntity> vioList = new ArrayList<VioViolationEntity>();
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select _id,recordid,carid,cityid,desc,loc,pay,score,time,lng,lat from violation where carid=? and cityid=? order by time desc",
                    new String[]{String.valueOf(carId), String.valueOf(cityId)});
            while (cursor.moveToNext()) {
                VioViolationEntity vio = new VioViolationEntity();
                vio.setId(cursor.getInt(0));
                vio.setRecordid(cursor.getInt(1));
                vio.setCarid(cursor.getInt(2));
                vio.setCityid(cursor.getInt(3));
                vio.setDesc(cursor.getString(4));
                vio.setLoc(cursor.getString(5));
                vio.setPay(cursor.getInt(6));
                vio.setScore(cursor.getInt(7));
                vio.setTime(cursor.getString(8));
                vio.setLng(cursor.getDouble(9));
                vio.setLat(cursor.getDouble(10));
                vioList.add(vio);
            }
            cursor.close();
        } catch (Exception e) {
            Lg.e("ViolationDb, getviosbycar err" + e.getMessage());
            e.printStackTrace();
        }
        finally {
            db.close();
        }
        return vioList;
    }

    /**
     * Keeps two kinds of history row. Viotype 0 is keyed by record ID and stored with an empty
     * URL, and viotype 1 is keyed by violation URL and stored with record ID 0.
     */
    public void addOrUpdateHistory(List<VioViolationEntity> list)
    {
        if(list==null)
            return;
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {
            for (VioViolationEntity vio : list) {
                if (vio.getVioType() == 0)//0是查询的记录，1是违章城市历史往期
                {
                    // Only rows of the same viotype are deleted, so a type 0 entry and a type 1
                    // entry for one car and city can coexist.
                    db.execSQL("delete from viohistory where carid=? and recordid=? and cityid=? and viotype=0 ",
                            new String[]{String.valueOf(vio.getCarid()), String.valueOf(vio.getRecordid()), String.valueOf(vio.getCityid())});
                    db.execSQL("insert into viohistory(recordid,           carid,              cityid,     viotype, violationurl) values(?,?,?,?,?)",
                            new Object[]{
                                    vio.getRecordid(),
                                    vio.getCarid(),
                                    vio.getCityid(),
                                    "0","",
                            });
                } else {
                    db.execSQL("delete from viohistory where carid=? and violationurl=? and cityid=? and viotype=1 ",
                            new String[]{
                                    String.valueOf(vio.getCarid()),
                                    String.valueOf(vio.getViolationurl()),
                                    String.valueOf(vio.getCityid())});
                    // The record ID is bound as 0 here, so type 1 rows are told apart only by
                    // their URL.
                    db.execSQL("insert into viohistory(recordid,  carid,        cityid,            viotype,    violationurl) values(?,?,?,?,?)",
                            new Object[]{"0",
                                    vio.getCarid(),
                                    vio.getCityid(),
                                    "1",
                                    vio.getViolationurl()
                            });
                }
            }
        } catch (Exception e) {
            Lg.e("ViolationDb, addorupdatehistory err" + e.getMessage());
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the car's type 0 and type 1 history together in _id order. Because each save deletes
     * and reinserts, a re-saved entry moves to the end of the list.
     */
    public List<VioViolationEntity> getHistoryViosByCar(int carId)
    {
        List<VioViolationEntity> vioList = new ArrayList<VioViolationEntity>();
        SQLiteDatabase db = DbHelper.getInstance(PluginContext.getInstance().getContext()).getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery("select _id,recordid,carid,cityid,viotype,violationurl from viohistory where carid=? order by _id asc",
                    new String[]{
                            String.valueOf(carId),
                 });
            while (cursor.moveToNext()) {
                VioViolationEntity vio = new VioViolationEntity();
                vio.setId(cursor.getInt(0));
                vio.setRecordid(cursor.getInt(1));
                vio.setCarid(cursor.getInt(2));
                vio.setCityid(cursor.getInt(3));
                vio.setVioType(cursor.getInt(4));
                // Only the history columns are read, so desc, loc, pay and the other violation
                // fields stay unset on these entities.
                vio.setViolationurl(cursor.getString(5));
                vioList.add(vio);
            }
            cursor.close();
        } catch (Exception e) {
            Lg.e("ViolationDb, getviohistorybycar err" + e.getMessage());
            e.printStackTrace();
        }
        finally {
            db.close();
        }
        return vioList;
    }
}
