// Stands in for the host's net library (com.calbedor.net): a request failure as the listener gets it.
package com.calbedor.net.error;

public class AHError {

	public int errorcode;
	public String errorMsg;
	public EErrorType errorType;

	public AHError() {
	}

	public AHError(int errorcode, String errorMsg, EErrorType errorType) {
		this.errorcode = errorcode;
		this.errorMsg = errorMsg;
		this.errorType = errorType;
	}

	@Override
	public String toString() {
		return "AHError{errorcode=" + errorcode + ", errorMsg=" + errorMsg + ", errorType=" + errorType + "}";
	}
}
