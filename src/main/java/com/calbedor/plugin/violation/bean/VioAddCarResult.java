/*
 * Result holder that adds public, directly assigned fields to BaseResult; nothing is initialised,
 * so every object and list stays null until set.
 */
package com.calbedor.plugin.violation.bean;

import com.calbedor.plugin.violation.common.bean.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class VioAddCarResult extends BaseResult {

	public VioCarEntity carEntity;
	public VioCodeList codeList;
	public List<VioCityGroupEntity> cityGroupList;
	public List<VioViolationEntity> violationList;
	public ArrayList<VioTaskEntity> taskList;
	public boolean isShowPayButton;
	public String payurl;
}
