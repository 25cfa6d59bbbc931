/*
 * Holds the carid of an add-or-update answer; it has no setter, so only reflective parsing can
 * fill it.
 */
package com.calbedor.plugin.violation.bean;

/**
 * addorupdatecar的result: {carid}.
 */
public class VioAddCarResponse {

	private int carid;

	public int getCarid() {
		return carid;
	}
}
