/*
 * Passes each message to LogUtil at the matching level under the one fixed tag in TAG, so every
 * line logged through these methods shares that tag.
 */
package com.calbedor.plugin.violation.common.util;

import com.calbedor.mainlib.common.util.LogUtil;

public class Lg {
    private static final String TAG = "violation";

    public static void v(String msg) {
        LogUtil.v(TAG, msg);
    }

    public static void d(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void i(String msg) {
        LogUtil.i(TAG, msg);
    }

    public static void w(String msg) {
        LogUtil.w(TAG, msg);
    }

    public static void e(String msg) {
        LogUtil.e(TAG, msg);
    }
}
