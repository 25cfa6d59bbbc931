/*
 * Serializable value holder for one code record tied to a carid and a cityid, with plain getters
 * and setters and no logic of its own; it is built either through the six-argument constructor or
 * empty and then filled through setters.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;

public class VioCodeEntity implements Serializable {

	private int carid;

	private String timestamp;

	private int cityid;

	private String cityname;

	private String codebase64;

	/**
	 * code is the only field the six-argument constructor does not assign, so it stays null until
	 * setCode is called.
	 */
	private String code;

	private String codedesc;

	/**
	 * Assigns every field except code; the parameters run carid, cityid, cityname, codebase64,
	 * codedesc, timestamp, which differs from the field order, so callers must pass codedesc
	 * before timestamp.
	 */
	public VioCodeEntity(int carid, int cityid, String cityname, String codebase64, String codedesc, String timestamp) {
		this.carid = carid;
		this.cityid = cityid;
		this.cityname = cityname;
		this.codebase64 = codebase64;
		this.codedesc = codedesc;
		this.timestamp = timestamp;
	}

	/**
	 * Leaves every String null and every int zero, for code that fills the object through setters.
	 */
	public VioCodeEntity() {
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getCodedesc() {
		return codedesc;
	}

	public void setCodedesc(String codedesc) {
		this.codedesc = codedesc;
	}

	public int getCarid() {
		return carid;
	}

	public void setCarid(int carid) {
		this.carid = carid;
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

	public String getCodebase64() {
		return codebase64;
	}

	public void setCodebase64(String codebase64) {
		this.codebase64 = codebase64;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
