/*
 * Cached violation-query result for one car: total points, total fine, the query time and the list
 * of violation records from VioResultBean. Fields are public and also have accessors, so both
 * paths read and write the same value.
 */
package com.calbedor.plugin.violation.bean;

import java.util.List;

/**
 * @desc 违章查询结果缓存bean
 */
public class VioCacheBean {
	/*
	 * carid:uid+carid 
	 * totalscore:累计扣分,
	 * totalPay：总罚款
	 * violationdata:动态key的数据,
	 * */
	public String totalscore;
	public String totalPay;
	/**
	 * Holds the same record type as the live result, so cached and fresh lists can be handled
	 * alike.
	 */
	public List<VioResultBean.ItemsBean.ViolationRecoder> violationdata;
	public String carid;
	public String quarytime;
	
	public String getQuarytime() {
		return quarytime;
	}
	public void setQuarytime(String quarytime) {
		this.quarytime = quarytime;
	}
	public String getTotalscore() {
		return totalscore;
	}
	public void setTotalscore(String totalscore) {
		this.totalscore = totalscore;
	}
	public String getTotalPay() {
		return totalPay;
	}
	public void setTotalPay(String totalPay) {
		this.totalPay = totalPay;
	}
	public List<VioResultBean.ItemsBean.ViolationRecoder> getViolationdata() {
		return violationdata;
	}
	public void setViolationdata(List<VioResultBean.ItemsBean.ViolationRecoder> violationdata) {
		this.violationdata = violationdata;
	}
	public String getCarid() {
		return carid;
	}
	public void setCarid(String carid) {
		this.carid = carid;
	}
	
}
