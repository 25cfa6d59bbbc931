/*
 * Serializable description of one city's settings: its id and cityid, parent id, name and first
 * letter, three length values, a supportnum string, a login URL, a boolean enable, a disable text
 * and many int-valued settings. Apart from getSupportnumArry, every method is a plain getter or
 * setter that stores and returns values unchanged, with no validation or defaults beyond Java's
 * zero, false and null. getSupportnumArry is the only derived value, turning the comma-separated
 * supportnum into an array on each call.
 */
package com.calbedor.plugin.violation.common.bean;

import java.io.Serializable;

public class VioCityEntity implements Serializable {

	/**
	 * id and cityid are separate fields with separate accessors; nothing here links them or checks
	 * one against the other.
	 */
	private int id;
	private int cityid; // 城市id
	private String name; // 地址名字
	private int parent; // 父id
	private String firstLetter; // 地址首字母
	/**
	 * The three length values are stored as given; nothing here checks them for zero or negative
	 * numbers.
	 */
	private int registernumlen; // 车牌长度
	private int framenumlen; // 车架号长度
	private int enginenumlen; // 引擎号长度
	private String supportnum; // 支持的车牌缩写
	/**
	 * support and the other int settings are stored exactly as passed in; nothing here limits them
	 * to 0 or 1, so callers decide which values count as set.
	 */
	private int support; // 标记是否支持查询
	private int supportoversize;
	private int supportAgency;
	private String loginurl;
	private int isNeedDirverNum;
	private int isNeedRecordId;
	private int isNeedDirverName;
	private int isNeedDirverDate;
	private String dirverdesc;
	private int isNeedidentificationNum;
	private int isNeedDirvercardTerm;
	private int supportDirver;
	/**
	 * enable defaults to false, so an instance whose setter was never called reads false through
	 * getEnable.
	 */
	private boolean enable;
	private String disableCityName; // 城市禁用的文案

	public int getSupportAgency() {
		return supportAgency;
	}

	public void setSupportAgency(int supportAgency) {
		this.supportAgency = supportAgency;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getSupportnum() {
		return supportnum;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	/**
	 * Splits supportnum with String.split on commas without trimming, so "A,B" gives two elements,
	 * "A, B" keeps the leading space in " B", and trailing empty entries as in "A,B," are dropped;
	 * returns null when supportnum is null, so callers must check before iterating. Each call
	 * builds a new array.
	 */
	public String[] getSupportnumArry() {
		if (supportnum != null) {
			return supportnum.split(",");
		}
		return null;
	}

	public String getLoginurl() {
		return loginurl;
	}

	public void setLoginurl(String loginurl) {
		this.loginurl = loginurl;
	}

	public int getRegisternumlen() {
		return registernumlen;
	}

	public void setRegisternumlen(int registernumlen) {
		this.registernumlen = registernumlen;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public int getFramenumlen() {
		return framenumlen;
	}

	public void setFramenumlen(int framenumlen) {
		this.framenumlen = framenumlen;
	}

	public int getEnginenumlen() {
		return enginenumlen;
	}

	public void setEnginenumlen(int enginenumlen) {
		this.enginenumlen = enginenumlen;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getSupportoversize() {
		return supportoversize;
	}

	public void setSupportoversize(int supportoversize) {
		this.supportoversize = supportoversize;
	}

	public int getIsNeedDirverNum() {
		return isNeedDirverNum;
	}

	public void setIsNeedDirverNum(int isNeedDirverNum) {
		this.isNeedDirverNum = isNeedDirverNum;
	}

	public int getIsNeedRecordId() {
		return isNeedRecordId;
	}

	public void setIsNeedRecordId(int isNeedRecordId) {
		this.isNeedRecordId = isNeedRecordId;
	}

	public int getIsNeedDirverName() {
		return isNeedDirverName;
	}

	public void setIsNeedDirverName(int isNeedDirverName) {
		this.isNeedDirverName = isNeedDirverName;
	}

	public int getIsNeedDirverDate() {
		return isNeedDirverDate;
	}

	public void setIsNeedDirverDate(int isNeedDirverDate) {
		this.isNeedDirverDate = isNeedDirverDate;
	}

	public String getDirverdesc() {
		return dirverdesc;
	}

	public void setDirverdesc(String dirverdesc) {
		this.dirverdesc = dirverdesc;
	}

	public int getIsNeedidentificationNum() {
		return isNeedidentificationNum;
	}

	public void setIsNeedidentificationNum(int isNeedidentificationNum) {
		this.isNeedidentificationNum = isNeedidentificationNum;
	}

	public int getIsNeedDirvercardTerm() {
		return isNeedDirvercardTerm;
	}

	public void setIsNeedDirvercardTerm(int isNeedDirvercardTerm) {
		this.isNeedDirvercardTerm = isNeedDirvercardTerm;
	}

	public int getSupportDirver() {
		return supportDirver;
	}

	public void setSupportDirver(int supportDirver) {
		this.supportDirver = supportDirver;
	}

	public String getDisableCityName() {
		return disableCityName;
	}

	/**
	 * The parameter is named cityName but it is written to disableCityName; the name field is left
	 * untouched.
	 */
	public void setDisableCityName(String cityName) {
		this.disableCityName = cityName;
	}

}
