/*
 * Result holder extending BaseResult with a task list, a single taskEntity, and car, city-group
 * and violation lists, all left null until assigned.
 */
package com.calbedor.plugin.violation.bean;

import com.calbedor.plugin.violation.common.bean.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务返回的数据结构
 */
public class VioTaskBackResult extends BaseResult {
	public ArrayList<VioTaskEntity> taskList;
	public List<VioCarEntity> carList; // 响应的车辆列表
	public VioTaskEntity taskEntity; // 任务查询返回的taskEntity
	public List<VioCityGroupEntity> cityGrouplist; // 响应的城市列表
	public List<VioViolationEntity> violationList; // 违章列表
}
