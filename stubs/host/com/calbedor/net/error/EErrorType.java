// Stands in for the host's net library (com.calbedor.net): kinds of request failure.
package com.calbedor.net.error;

public enum EErrorType {
	/** No answer: connection failed, or an HTTP status other than 2xx. */
	NET_NATIVE_NETWORK_ERROR,
	/** Connect or read timed out. */
	NET_NATIVE_TIMEOUT_ERROR,
	/** The data checker rejected the answer. */
	NET_DATA_CHECK_ERROR,
	/** Building the request or parsing the answer threw. */
	NET_DATA_PARSE_ERROR
}
