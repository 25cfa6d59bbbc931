/*
 * Holds one province and its cities as built by VioCityConfigService.parseConfig. That method
 * appends each city to the list returned by getCityList, so callers work on the live list.
 */
package com.calbedor.plugin.violation.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份, with its cities (each city's parent is this provinceid).
 */
public class VioProvinceEntity implements Serializable {

	private int provinceid; // 省份id
	private String name; // 省份名字
	/**
	 * Created with the object and never replaced, since there is no setter, so getCityList never
	 * returns null.
	 */
	private List<VioCityEntity> cityList = new ArrayList<VioCityEntity>();

	public int getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<VioCityEntity> getCityList() {
		return cityList;
	}

}
