/*
 * Spec bean keyed by id, where brandId and seriesId hold the ids of the BrandEntity and
 * SeriesEntity it sits under.
 */
package com.calbedor.plugin.violation.common.bean;

/**
 * 车型 of one brand and series.
 */
public class SpecEntity {

	private int id;
	private String name;
	private int brandId;
	private int seriesId;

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

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

}
