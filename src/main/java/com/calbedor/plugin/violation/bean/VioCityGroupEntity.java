/*
 * Carries one query city of a car between a parsed answer, the local city table and the captcha
 * step. VioTaskBackServant fills carid, cityid, cityname and timestamp, and sets violationurl and
 * violationmsg only when the answer has them. Being Serializable lets it travel inside Intent
 * extras.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;

/**
 * One query city of a car (the cityinfo table), with the captcha code typed for it.
 */
public class VioCityGroupEntity implements Serializable {

	private int id; // 本地库_id
	private int carid;
	private int cityid;
	private String cityname;
	/**
	 * Kept as the answer's text; nothing here parses it.
	 */
	private String timestamp;
	/**
	 * A non-empty value is also collected as a new-violation id by VioAddCarActivity.
	 */
	private String violationurl;
	private String violationmsg;
	private String authCode; // 用户输入的验证码

	public void setId(int id) {
		this.id = id;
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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getViolationurl() {
		return violationurl;
	}

	public void setViolationurl(String violationurl) {
		this.violationurl = violationurl;
	}

	public String getViolationmsg() {
		return violationmsg;
	}

	public void setViolationmsg(String violationmsg) {
		this.violationmsg = violationmsg;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

}
