/*
 * Pairs a carid with a VioCodeEntity list that starts empty rather than null.
 */
package com.calbedor.plugin.violation.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VioCodeList implements Serializable {

	public int carid;
	public ArrayList<VioCodeEntity> codeList = new ArrayList<VioCodeEntity>();

	public VioCodeList() {
	}

}
