/*
 * Serializable per-car entry of a query response, holding carid, its return code and message, and
 * code, city-group and violation data.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的违章查询返回的数据结构
 */
public class VioQueryEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int carid;
	public int carReturnCode; // 车辆返回码
	public String carReturnMsg; // 车辆返回信息
	public VioCodeList codeList;
	public List<VioCityGroupEntity> cityGroupList;
	public List<VioViolationEntity> violationList;
}
