/*
 * Result type extending BaseResult that carries a list of per-carid VioQueryEntity entries, plus a
 * task list, isShowPayButton and payurl.
 */
package com.calbedor.plugin.violation.bean;

import com.calbedor.plugin.violation.common.bean.BaseResult;

import java.io.Serializable;
import java.util.List;

public class VioQueryResult extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<VioQueryEntity> vioQueryList; // 查询违章的数据结构
	public boolean isShowPayButton;
	public List<VioTaskEntity> taskList;
	public String payurl;

}
