/*
 * Maps string keys to province lists in a TreeMap, so keys iterate sorted; singleProvinceIdList
 * starts empty, not null.
 */
package com.calbedor.plugin.violation.common.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VioCityConfigResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public TreeMap<String, List<VioProvinceEntity>> mList;

	public List<Integer> singleProvinceIdList = new ArrayList<Integer>();

}
