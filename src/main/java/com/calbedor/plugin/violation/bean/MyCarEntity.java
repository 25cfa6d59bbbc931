/*
 * Serializable, cloneable record of one car in the violation-query car list: model data (brand,
 * series, spec), plate and query details, and account fields. Most String getters turn a null
 * field into "" and store it, so reads after that return a non-null value; brandlogo, createtime
 * and licensenum have no such guard. clone gives a copy that can be edited without touching the
 * original.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;

/**
 * @desc 违章查询 -- 获取车辆列表实体
 */
public class MyCarEntity implements Serializable,Cloneable{
	/**
	 * A fixed version lets serialized instances still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public boolean isShowBadge = false;
	
	@Override
	public MyCarEntity clone(){
		// Every field is a primitive or an immutable String, so the shallow copy from Object.clone
		// shares nothing that either copy could change.
		MyCarEntity entity = null;
		try{
			 entity =  (MyCarEntity)super.clone();
		}catch (CloneNotSupportedException e) {
		}
		// The class implements Cloneable, so the catch is not reached in practice; if it were,
		// null would be returned.
		return entity;
	}
	
	/**
	 * autoid and carid start at -1 rather than 0 until a setter assigns them.
	 */
	private int autoid = -1;
	private String brandlogo = "";
	private int brandid = 0;
	private String brandname = "";
	private int seriesid = 0;
	private String seriesname = "";
	private int specid = 0;
	private String specname = "";
	private int status = 0;
	private int autoprop = 1;
	private String licenseurl = "";
	/**
	 * Unlike the other Strings, createtime has no initializer and stays null until setCreatetime
	 * is called.
	 */
	private String createtime;
	
	private int carid = -1;
	private String carnumber = "";
	private String querycityids = "";
	private String enginenum = "";
	private String framenum = "";
	private String registnum = "";
	private String username = "";
	private String pwd = "";
	public int getAutoid() {
		return autoid;
	}

	public void setAutoid(int autoid) {
		this.autoid = autoid;
	}

	public String getBrandlogo() {
		return brandlogo;
	}

	public void setBrandlogo(String brandlogo) {
		this.brandlogo = brandlogo;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		// A null, for example from setBrandname(null), is replaced by "" in the field itself and
		// not just in the return value.
		if(brandname==null){
			brandname = "";
		}
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public int getSeriesid() {
		return seriesid;
	}

	public void setSeriesid(int seriesid) {
		this.seriesid = seriesid;
	}

	public String getSeriesname() {
		if(seriesname==null){
			seriesname = "";
		}
		return seriesname;
	}

	public void setSeriesname(String seriesname) {
		this.seriesname = seriesname;
	}

	public int getSpecid() {
		return specid;
	}

	public void setSpecid(int specid) {
		this.specid = specid;
	}

	public String getSpecname() {
		if(specname==null){
			specname = "";
		}
		return specname;
	}

	public void setSpecname(String specname) {
		this.specname = specname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAutoprop() {
		return autoprop;
	}

	public void setAutoprop(int autoprop) {
		this.autoprop = autoprop;
	}

	public String getLicenseurl() {
		if(licenseurl==null){
			licenseurl = "";
		}
		return licenseurl;
	}

	public void setLicenseurl(String licenseurl) {
		this.licenseurl = licenseurl;
	}

	public int getCarid() {
		return carid;
	}

	public void setCarid(int carid) {
		this.carid = carid;
	}

	public String getCarnumber() {
		if(carnumber==null){
			carnumber = "";
		}
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getQuerycityids() {
		if(querycityids==null){
			querycityids = "";
		}
		return querycityids;
	}

	public void setQuerycityids(String querycityids) {
		this.querycityids = querycityids;
	}

	public String getEnginenum() {
		if(enginenum==null){
			enginenum = "";
		}
		return enginenum;
	}

	public void setEnginenum(String enginenum) {
		this.enginenum = enginenum;
	}

	public String getFramenum() {
		if(framenum==null){
			framenum = "";
		}
		return framenum;
	}

	public void setFramenum(String framenum) {
		this.framenum = framenum;
	}

	public String getRegistnum() {
		if(registnum==null){
			registnum = "";
		}
		return registnum;
	}

	public void setRegistnum(String registnum) {
		this.registnum = registnum;
	}

	public String getUsername() {
		if(username==null){
			username = "";
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		if(pwd==null){
			pwd = "";
		}
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
	
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Declared after the methods, but still initialized with the other field initializers before
	 * any constructor body runs, so getIscomplete returns 0 on a new instance.
	 */
	private int iscomplete = 0;
	private String licensenum="";
	/**
	 * No null guard here: after setLicensenum(null) this returns null.
	 */
	public String getLicensenum() {
		return licensenum;
	}

	public void setLicensenum(String licensenum) {
		this.licensenum = licensenum;
	}

}
