/*
 * Serializable parameter holder pairing a carid with a city-group list that starts empty, not
 * null.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的车查询时地传递参数
 */
public class VioQueryParamEntity implements Serializable {
	public int carid; // 车辆id
	public ArrayList<VioCityGroupEntity> cityGroupList = new ArrayList<VioCityGroupEntity>();
}
