/*
 * Holds one car record with its user and result fields as a mutable, serializable and cloneable
 * bean. Most String getters turn a null field into an empty string and keep it, so those getters
 * never return null; getCreateTime is the exception and returns the field as stored. Two setters,
 * for enginenumber and framenumber, upper-case their input before storing it. clone gives a
 * shallow field-by-field copy, which is enough because every field is a primitive or an immutable
 * String.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;

public class VioCarEntity implements Serializable, Cloneable {

    /**
     * Fixing the stream version means adding or removing fields does not by itself make older
     * serialized copies fail to load with an InvalidClassException, as a computed value would.
     */
    private static final long serialVersionUID = 1L;
    private int specId;
    private String specName;
    private String carLogo;
    private String carTypeName;
    private int brandId;
    private String brandName;
    private int seriesId;
    private String seriesName;
    private String enginenumber;
    private String framenumber;
    private int carid;
    private String carNum;
    private String carName;
    private int carType = 0;
    private int userid;
    private int carreturncode;
    private String returnmessage;
    private String username;
    private String userpwd;
    private int id;
    private String registernumber;
    private String cityIds;
    private String createTime;
    private String createTimeStamp;

    public VioCarEntity() {
        super();
    }

    /**
     * Sets only carid; every other int stays 0 and every String stays null until set, which most
     * getters then report as an empty string.
     */
    public VioCarEntity(int carid) {
        super();
        this.carid = carid;
    }

    /**
     * Object.clone copies each field's value into a new instance, so the copy shares String
     * objects with the original; since Strings are immutable, setting a field on either object
     * never changes the other.
     */
    @Override
    public VioCarEntity clone() {
        VioCarEntity entity = null;
        try {
            entity = (VioCarEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class implements Cloneable
        }
        return entity;
    }

    /**
     * Writes "" back into the field the first time it finds null, so a later clone or
     * serialization carries "" rather than null; the same pattern repeats in the other String
     * getters below except getCreateTime.
     */
    public String getCreateTimeStamp() {
        if (createTimeStamp == null) {
            createTimeStamp = "";
        }
        return createTimeStamp;
    }

    public void setCreateTimeStamp(String createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public String getCityIds() {
        if (cityIds == null) {
            cityIds = "";
        }
        return cityIds;
    }

    /**
     * Accepts null; the next getCityIds call then stores and returns "" again.
     */
    public void setCityIds(String cityIds) {
        this.cityIds = cityIds;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCarLogo() {
        if (carLogo == null) {
            carLogo = "";
        }
        return carLogo;
    }

    public void setCarLogo(String carLogo) {
        this.carLogo = carLogo;
    }

    public String getCarTypeName() {
        if (carTypeName == null) {
            carTypeName = "";
        }
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        if (brandName == null) {
            brandName = "";
        }
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        if (seriesName == null) {
            seriesName = "";
        }
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getEnginenumber() {
        if (enginenumber == null) {
            enginenumber = "";
        }
        return enginenumber;
    }

    /**
     * Upper-cases with the JVM default locale, so "ab12cd" is stored as "AB12CD"; a null argument
     * throws NullPointerException instead of clearing the field.
     */
    public void setEnginenumber(String enginenumber) {
        this.enginenumber = enginenumber.toUpperCase();
    }

    public String getFramenumber() {
        if (framenumber == null) {
            framenumber = "";
        }
        return framenumber;
    }

    /**
     * Same rule as setEnginenumber: the value is stored upper-cased and null throws
     * NullPointerException, so the null branch in getFramenumber covers a field that was never set
     * through this setter.
     */
    public void setFramenumber(String framenumber) {
        this.framenumber = framenumber.toUpperCase();
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public String getCarNum() {
        if (carNum == null) {
            carNum = "";
        }

        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getCarName() {
        if (carName == null) {
            carName = "";
        }
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getCarreturncode() {
        return carreturncode;
    }

    public void setCarreturncode(int carreturncode) {
        this.carreturncode = carreturncode;
    }

    public String getReturnmessage() {
        if (returnmessage == null) {
            returnmessage = "";
        }
        return returnmessage;
    }

    public void setReturnmessage(String returnmessage) {
        this.returnmessage = returnmessage;
    }

    public String getUsername() {
        if (username == null) {
            username = "";
        }
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        if (userpwd == null) {
            userpwd = "";
        }
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getRegisternumber() {
        if (registernumber == null) {
            registernumber = "";
        }

        return registernumber;
    }

    public void setRegisternumber(String registernumber) {
        this.registernumber = registernumber;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public String getSpecName() {
        if (specName == null) {
            specName = "";
        }
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    /**
     * Unlike the other String getters this one has no null check, so it returns null until
     * setCreateTime is called with a value.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
