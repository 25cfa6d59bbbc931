/*
 * Exposes the returncode and message inherited from BaseResult beside a typed result; it has
 * getters only, so parsing fills the fields reflectively.
 */
package com.calbedor.plugin.violation.bean;

import com.calbedor.plugin.violation.common.bean.BaseResult;

/**
 * carserver接口的返回: {returncode, message, result}. Read with Gson and a TypeToken that names T.
 */
public class VioBaseResponse<T> extends BaseResult {

	private T result;

	public int getReturncode() {
		return returncode;
	}

	public String getMessage() {
		return message;
	}

	public T getResult() {
		return result;
	}
}
