// Stands in for the host's net library (com.calbedor.net): the outcome of an IDataChecker.
package com.calbedor.net.datachecker;

public class CheckerResult {

	private final boolean success;
	private final int errorCode;
	private final String errorMsg;

	public CheckerResult(boolean success, int errorCode, String errorMsg) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
