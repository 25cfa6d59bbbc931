/*
 * Car list response: the BaseResult fields plus a list of MyCarEntity.
 */
package com.calbedor.plugin.violation.bean;

import com.calbedor.plugin.violation.common.bean.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 获取多辆车列表保存类，继承于BaseResult
 */
public class MyCarListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty, not null, so callers can iterate over it or add to it before it is filled.
	 */
	public List<MyCarEntity> mList = new ArrayList<MyCarEntity>();
}
