/*
 * Series bean keyed by id, where brandId holds the id of the BrandEntity it belongs to.
 */
package com.calbedor.plugin.violation.common.bean;

/**
 * 车系 of one brand.
 */
public class SeriesEntity {

	private int id;
	private String name;
	private int brandId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

}
