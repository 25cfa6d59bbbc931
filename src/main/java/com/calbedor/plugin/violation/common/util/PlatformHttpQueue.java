package com.calbedor.plugin.violation.common.util;

import com.calbedor.net.AHRequestQueue;
import com.calbedor.net.core.AHReqQueueFactory;

public class PlatformHttpQueue {

    private static final String TAG = "PlatformHttpQueue";
    /**
     * Returns the request queue registered under this tag
     *
     * @return A queue
     */
    public static AHRequestQueue getQueue() {
        // Every call asks the factory for the queue registered under this same tag.
        return AHReqQueueFactory.getRequestQueue(TAG);
    }
}
