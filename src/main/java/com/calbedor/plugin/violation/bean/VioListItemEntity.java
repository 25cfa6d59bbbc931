/*
 * Extends VioCarEntity with per-car counts and totals plus two lists, exposed through plain
 * accessors that compute nothing, so every value here is whatever a caller stored.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的车列表ModelItem
 */
public class VioListItemEntity extends VioCarEntity implements Serializable {
	/**
	 * Fixed version id keeps serialised forms readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int viotimes; // 违章
	private int newViotimes; // 新违章
	/**
	 * sumPay and sumScore are set to 0 explicitly, the same as the int default; nothing here adds
	 * them up, so callers must fill them.
	 */
	private int sumPay = 0; // 总罚金
	private int sumScore = 0; // 总扣分
	/**
	 * The two lists are public and also have accessors, so they can be replaced either way; both
	 * stay null until assigned.
	 */
	public List<VioCityGroupEntity> cityTimestampList;
	public List<VioViolationEntity> violationList;

	public int getViotimes() {
		return viotimes;
	}

	public void setViotimes(int viotimes) {
		this.viotimes = viotimes;
	}

	public int getNewViotimes() {
		return newViotimes;
	}

	public void setNewViotimes(int newViotimes) {
		this.newViotimes = newViotimes;
	}

	public int getSumPay() {
		return sumPay;
	}

	public void setSumPay(int sumPay) {
		this.sumPay = sumPay;
	}

	public int getSumScore() {
		return sumScore;
	}

	public void setSumScore(int sumScore) {
		this.sumScore = sumScore;
	}

	public List<VioCityGroupEntity> getCityTimestampList() {
		return cityTimestampList;
	}

	public void setCityTimestampList(List<VioCityGroupEntity> cityTimestampList) {
		this.cityTimestampList = cityTimestampList;
	}

	public List<VioViolationEntity> getViolationList() {
		return violationList;
	}

	public void setViolationList(List<VioViolationEntity> violationList) {
		this.violationList = violationList;
	}
}
