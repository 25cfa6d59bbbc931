// Stands in for the host's net library (com.calbedor.net): hands out one request queue per tag.
package com.calbedor.net.core;

import com.calbedor.net.AHRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class AHReqQueueFactory {

	private static final Map<String, AHRequestQueue> QUEUES = new HashMap<String, AHRequestQueue>();

	public static synchronized AHRequestQueue getRequestQueue(String tag) {
		AHRequestQueue queue = QUEUES.get(tag);
		if (queue == null) {
			queue = new AHRequestQueue(tag);
			QUEUES.put(tag, queue);
		}
		return queue;
	}
}
