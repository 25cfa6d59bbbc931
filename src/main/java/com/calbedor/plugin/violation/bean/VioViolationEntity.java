/*
 * Holds one violation as parsed by VioTaskBackServant and stored through ViolationDb. That parser
 * copies carid, cityid and cityname from the enclosing car and city items, so rows can be joined
 * back to their city by id, and it always sets vioType 0.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;

/**
 * One entry of a car's violation list: a record of one city (vioType 0, from the violation
 * table) or the picture of a city's violations (vioType 1, only cityname and violationurl).
 */
public class VioViolationEntity implements Serializable {

	private int id; // 本地库_id
	private int carid;
	/**
	 * VioAddCarActivity turns it into a new-violation id unless it is 0 or -1.
	 */
	private int recordid;
	private int cityid;
	private String cityname;
	private String desc; // 违章内容
	private String loc; // 违章地点
	private int pay; // 罚款
	private int score; // 扣分
	/**
	 * Kept as the answer's text.
	 */
	private String time;
	/**
	 * Read with getDouble, so a record without lat or lng fails the whole answer's parse.
	 */
	private double lat;
	private double lng;
	private int vioType; // 0是查询的记录，1是违章城市历史往期
	/**
	 * VioTaskBackServant never sets it on the records it parses; only picture entries carry it.
	 */
	private String violationurl; // 违章大图地址

	public void setId(int id) {
		this.id = id;
	}

	public int getCarid() {
		return carid;
	}

	public void setCarid(int carid) {
		this.carid = carid;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getVioType() {
		return vioType;
	}

	public void setVioType(int vioType) {
		this.vioType = vioType;
	}

	public String getViolationurl() {
		return violationurl;
	}

	public void setViolationurl(String violationurl) {
		this.violationurl = violationurl;
	}

}
