/*
 * Keeps car records in a local SQLite carinfo table and removes a car's rows from related tables.
 * Each method gets the plugin's context, takes a database from DbHelper, runs its SQL and closes
 * the database in a finally block, so no connection stays open between calls. The three readers
 * map the 21 selected columns by position onto VioCarEntity objects. delAdd writes an entity back
 * with a zero status code and an empty message, and the two updateCarStatus methods later
 * overwrite those two columns. Exceptions from the SQL work are caught inside each method and
 * never rethrown.
 */
package com.calbedor.plugin.violation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.common.storage.DbHelper;
import com.calbedor.plugin.violation.common.util.Lg;

import java.util.ArrayList;
import java.util.List;

public class VioCarDb {
	/**
	 * One shared instance, created on first use. It holds no other state, because every call opens
	 * and closes its own database.
	 */
	private static VioCarDb mCarDb = null;

	private VioCarDb() {
	};

	/**
	 * Synchronized so that two threads making the first call at once cannot each create an
	 * instance.
	 */
	public static synchronized VioCarDb getInstance() {
		if (mCarDb == null) {
			mCarDb = new VioCarDb();
		}
		return mCarDb;
	}

	/**
	 * Deletes the car from cityinfo, violation, viohistory and carinfo in that order, outside any
	 * transaction. If one statement throws, the later deletes are skipped, the earlier ones stay
	 * applied, and the empty catch logs nothing.
	 */
	public void delCarAllData(int carid) {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.execSQL("delete from cityinfo where carid=?",
					new String[] { String.valueOf(carid) });
			db.execSQL("delete from violation where carid=?",
					new String[] { String.valueOf(carid) });
			db.execSQL("delete from viohistory where carid=?",
					new String[] { String.valueOf(carid) });
			db.execSQL("delete from carinfo where carid=?",
					new String[] { String.valueOf(carid) });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes only the carinfo rows for this carid. Rows in cityinfo, violation and viohistory
	 * with the same carid are left in place, unlike delCarAllData.
	 */
	public void delOneCar(int carId) {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.execSQL("delete from carinfo where carid=? ",
					new String[] { String.valueOf(carId) });
		} catch (Exception e) {
			Lg.e("VioCarDb, del err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Matches on plate number alone with no userid filter, so the same plate is removed for every
	 * user.
	 */
	public void delOneCarByCarNum(String carNum) {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.execSQL("delete from carinfo where carnumber=? ",
					new String[] { carNum });
		} catch (Exception e) {
			Lg.e("VioCarDb, del err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public void delAllCar() {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			// The always-true condition matches every row, so cars of all users are removed.
			db.execSQL("delete from carinfo where 1=1 ");
		} catch (Exception e) {
			Lg.e("VioCarDb, del all car err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Replaces the car for this user by deleting any row with the same carid and userid, then
	 * inserting a fresh one. The two statements are not in a transaction, so if the insert throws,
	 * the delete has already taken effect.
	 */
	public void delAdd(VioCarEntity car, int userid) {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.execSQL("delete from carinfo where carid=? and userid=?",
					new String[] { String.valueOf(car.getCarid()),
							String.valueOf(userid) });
			// The 20 column names, 20 placeholders and 20 array values must stay in the same
			// order. checkuser takes getUsername, checkpwd takes getUserpwd and certificate takes
			// getRegisternumber. carreturncode and carreturnmsg are reset to 0 and "", and
			// createtimestamp is the current epoch millis as a string.
			db.execSQL(
					"insert into carinfo(carid,        carname,        carnumber,     cityids,           enginenumber,        framenumber,         "
							+ "logourl,         brandid,           seriesid,         specid,     userid,    checkuser,      checkpwd,          certificate,         "
							+ "    cartype,  carreturncode, carreturnmsg,    cartypename,                 createtimestamp,                    createtime ) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { car.getCarid(), car.getCarName(),
							car.getCarNum(), car.getCityIds(),
							car.getEnginenumber(), car.getFramenumber(),
							car.getCarLogo(), car.getBrandId(),
							car.getSeriesId(), car.getSpecId(), userid,
							car.getUsername(), car.getUserpwd(),
							car.getRegisternumber(), car.getCarType(), 0, "",
							car.getCarTypeName(),
							String.valueOf(System.currentTimeMillis()),
							car.getCreateTime() });
		} catch (Exception e) {
			Lg.e("VioCarDb, deladd err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns null when no row matches or the query throws.
	 */
	public VioCarEntity getByCarId(int carid) {
		VioCarEntity obj = null;
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getReadableDatabase();
		try {
			// Rows come in descending _id order and only the first is read, so the row returned
			// is the one with the highest _id.
			Cursor cursor = db
					.rawQuery(
							"select _id,carid,carname,carnumber,cityids,enginenumber,framenumber,logourl,brandid,"
									+ "seriesid,specid,userid,checkuser,checkpwd,certificate,cartype,carreturncode,carreturnmsg,"
									+ "cartypename,createtimestamp,createtime from carinfo where carid=? order by _id desc",
							new String[] { String.valueOf(carid) });
			// The getter indexes follow the select list from _id at 0 to createtime at 20. Adding
			// or moving a column means shifting every later index in all three readers.
			if (cursor.moveToNext()) {
				obj = new VioCarEntity();
				obj.setId(cursor.getInt(0));
				obj.setCarid(cursor.getInt(1));
				obj.setCarName(cursor.getString(2));
				obj.setCarNum(cursor.getString(3));
				obj.setCityIds(cursor.getString(4));
				obj.setEnginenumber(cursor.getString(5));
				obj.setFramenumber(cursor.getString(6));
				obj.setCarLogo(cursor.getString(7));
				obj.setBrandId(cursor.getInt(8));
				obj.setSeriesId(cursor.getInt(9));
				obj.setSpecId(cursor.getInt(10));
				obj.setUserid(cursor.getInt(11));
				obj.setUsername(cursor.getString(12));
				obj.setUserpwd(cursor.getString(13));
				obj.setRegisternumber(cursor.getString(14));
				obj.setCarType(cursor.getInt(15));
				obj.setCarreturncode(cursor.getInt(16));
				obj.setReturnmessage(cursor.getString(17));
				obj.setCarTypeName(cursor.getString(18));
				obj.setCreateTimeStamp(cursor.getString(19));
				obj.setCreateTime(cursor.getString(20));
			}
			cursor.close();
		} catch (Exception e) {
			Lg.e("VioCarDb, getbycarid err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
		return obj;
	}

	/**
	 * Filters on both plate number and userid. Returns null if there is no match or an error
	 * occurs.
	 */
	public VioCarEntity getByCarNum(String carnum, int userid) {
		VioCarEntity obj = null;
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"select _id,carid,carname,carnumber,cityids,enginenumber,framenumber,logourl,brandid,"
									+ "seriesid,specid,userid,checkuser,checkpwd,certificate,cartype,carreturncode,carreturnmsg,"
									+ "cartypename,createtimestamp,createtime from carinfo where carnumber=? and userid=? ",
							new String[] { carnum, String.valueOf(userid) });
			// Each matching row overwrites obj, so with several matches the last row read is
			// returned. Without an order by clause, SQLite decides which row that is.
			while (cursor.moveToNext()) {
				obj = new VioCarEntity();
				obj.setId(cursor.getInt(0));
				obj.setCarid(cursor.getInt(1));
				obj.setCarName(cursor.getString(2));
				obj.setCarNum(cursor.getString(3));
				obj.setCityIds(cursor.getString(4));
				obj.setEnginenumber(cursor.getString(5));
				obj.setFramenumber(cursor.getString(6));
				obj.setCarLogo(cursor.getString(7));
				obj.setBrandId(cursor.getInt(8));
				obj.setSeriesId(cursor.getInt(9));
				obj.setSpecId(cursor.getInt(10));
				obj.setUserid(cursor.getInt(11));
				obj.setUsername(cursor.getString(12));
				obj.setUserpwd(cursor.getString(13));
				obj.setRegisternumber(cursor.getString(14));
				obj.setCarType(cursor.getInt(15));
				obj.setCarreturncode(cursor.getInt(16));
				obj.setReturnmessage(cursor.getString(17));
				obj.setCarTypeName(cursor.getString(18));
				obj.setCreateTimeStamp(cursor.getString(19));
				obj.setCreateTime(cursor.getString(20));
			}
			cursor.close();
		} catch (Exception e) {
			Lg.e("VioCarDb, getbycarnum err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
		return obj;
	}

	/**
	 * Returns the user's cars ordered by createtime, descending. The list is never null: it is
	 * empty when nothing matches, and holds only the rows read so far if an exception interrupts
	 * the loop.
	 */
	public List<VioCarEntity> getCarsByUserid(int userid) {
		List<VioCarEntity> list = new ArrayList<VioCarEntity>();
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"select _id,carid,carname,carnumber,cityids,enginenumber,framenumber,logourl,brandid,"
									+ "seriesid,specid,userid,checkuser,checkpwd,certificate,cartype,carreturncode,carreturnmsg,"
									+ "cartypename,createtimestamp,createtime from carinfo where userid=? order by createtime desc",
							new String[] { String.valueOf(userid) });
			while (cursor.moveToNext()) {
				VioCarEntity obj = new VioCarEntity();
				obj.setId(cursor.getInt(0));
				obj.setCarid(cursor.getInt(1));
				obj.setCarName(cursor.getString(2));
				obj.setCarNum(cursor.getString(3));
				obj.setCityIds(cursor.getString(4));
				obj.setEnginenumber(cursor.getString(5));
				obj.setFramenumber(cursor.getString(6));
				obj.setCarLogo(cursor.getString(7));
				obj.setBrandId(cursor.getInt(8));
				obj.setSeriesId(cursor.getInt(9));
				obj.setSpecId(cursor.getInt(10));
				obj.setUserid(cursor.getInt(11));
				obj.setUsername(cursor.getString(12));
				obj.setUserpwd(cursor.getString(13));
				obj.setRegisternumber(cursor.getString(14));
				obj.setCarType(cursor.getInt(15));
				obj.setCarreturncode(cursor.getInt(16));
				obj.setReturnmessage(cursor.getString(17));
				obj.setCarTypeName(cursor.getString(18));
				obj.setCreateTimeStamp(cursor.getString(19));
				obj.setCreateTime(cursor.getString(20));
				// A new entity is built for each row before adding it, so list elements never
				// share an object.
				list.add(obj);
			}
			cursor.close();
		} catch (Exception e) {
			Lg.e("VioCarDb, getbyuserid err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * A null list returns before any database is opened. An empty list opens and closes the
	 * database without running any updates.
	 */
	public void updateCarStatus(List<VioCarEntity> list) {
		if (list != null) {
			Context context = PluginContext.getInstance().getContext();
			SQLiteDatabase db = DbHelper.getInstance(context)
					.getWritableDatabase();
			try {
				// Each entity updates every carinfo row with its carid, whatever the userid. The
				// first failing update ends the loop, and updates already run stay applied.
				for (int i = 0; i < list.size(); i++) {
					db.execSQL(
							"update carinfo set carreturncode=?,carreturnmsg=? where carid=?",
							new Object[] { list.get(i).getCarreturncode(),
									list.get(i).getReturnmessage(),
									list.get(i).getCarid() });
				}
			} catch (Exception e) {
				Lg.e("VioCarDb, updatecarstatus err" + e.getMessage());
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Single-car form of the list update. It also matches on carid alone, so every user's row for
	 * that car gets the new code and message.
	 */
	public void updateCarStatus(int carid, int returncode, String returnmsg) {
		Context context = PluginContext.getInstance().getContext();
		SQLiteDatabase db = DbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.execSQL(
					"update carinfo set carreturncode=?,carreturnmsg=? where carid=?",
					new Object[] { returncode, returnmsg, carid });
		} catch (Exception e) {
			Lg.e("VioCarDb, updatecarstatus err" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
