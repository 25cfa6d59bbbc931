/*
 * Serializable result holder whose return code starts at -123456789 and message starts empty.
 */
package com.calbedor.plugin.violation.common.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {
	
	private static final long serialVersionUID = 89476753457689L;
	public int returncode = -123456789;
	public String message = "";

}
