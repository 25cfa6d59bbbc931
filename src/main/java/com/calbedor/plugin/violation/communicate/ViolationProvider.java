/*
 * Deprecated provider under AUTHORITY that registers four paths in its UriMatcher. getType, its
 * only override here, logs the incoming URI, returns the invalid-address error envelope for any
 * URI, and logs that reply.
 */
package com.calbedor.plugin.violation.communicate;

import android.content.UriMatcher;
import android.net.Uri;

import com.calbedor.plugin.violation.common.util.Lg;

@Deprecated
public class ViolationProvider extends BaseContentProvider {
    public static final String AUTHORITY = "com.calbedor.plugin.violation.data.violation";
    private static final int IS_SAME_CAR = 0x200;
    private static final int DEL_CAR = 0x300;
    private static final int DUMP_CARS = 0x400;
    private static final int SELECT_VIO = 0x500;

    private final UriMatcher mUriMatcher;

    public ViolationProvider() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "issamecar", IS_SAME_CAR);
        mUriMatcher.addURI(AUTHORITY, "delcar", DEL_CAR);
        mUriMatcher.addURI(AUTHORITY, "dumpcars", DUMP_CARS);
        mUriMatcher.addURI(AUTHORITY, "selectvio", SELECT_VIO);
    }

    @Override
    public String getType(Uri uri) {
        Lg.v("ViolationProvider, rev Uri:" + uri.toString());
        String retJson = packData(ERR_URI_CODE, ERR_URI_MSG, null);
        Lg.v("ViolationProvider, return:" + retJson);
        return retJson;

    }
}
