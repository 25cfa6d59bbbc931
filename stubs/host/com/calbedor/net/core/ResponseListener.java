// Stands in for the host's net library (com.calbedor.net): the callbacks of one request, all
// called on the main thread.
package com.calbedor.net.core;

import com.calbedor.net.error.AHError;

public abstract class ResponseListener<T> {

	abstract public void onReceiveData(T data, EDataFrom dataFrom, Object tag);

	public void onFailure(AHError error, Object tag) {
	}

	public void onStart(Object tag) {
	}
}
