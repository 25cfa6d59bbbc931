/*
 * Base for content providers that reply with JSON strings. It holds shared return codes, a
 * code-to-message table, and two helpers that wrap a result in an envelope with returncode,
 * message and an optional result object. Its query, insert, update and delete overrides answer
 * with null or -1, so a subclass has to override any operation it actually serves.
 */
package com.calbedor.plugin.violation.communicate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseContentProvider extends ContentProvider {
    //公共返回错误码及消息
    protected static final int SUCCESS_CODE = 0;
    protected static final int ERR_URI_CODE = -1;
    protected static final int ERR_SYSTEM_CODE = -2;
    protected static final String ERR_URI_MSG = "操作失败,无效地址";
    protected static final String ERR_SYSTEM_MSG = "操作失败,接口异常";
    /**
     * Has messages only for the two error codes; SUCCESS_CODE has no entry.
     */
    private static Map<Integer, String> errMap = new HashMap<Integer, String>();

    static {
        errMap.put(ERR_URI_CODE, ERR_URI_MSG);
        errMap.put(ERR_SYSTEM_CODE, ERR_SYSTEM_MSG);
    }

    /**
     * A code that is missing from the table, or mapped to an empty text, gives an empty string, so
     * packData(SUCCESS_CODE, data) writes message "".
     */
    private String getErrMsg(int returncode) {
        String msg = errMap.get(returncode);
        msg = TextUtils.isEmpty(msg) ? "" : msg;
        return msg;
    }

    /**
     * Takes the message from the table: packData(ERR_URI_CODE, null) gives returncode -1, the
     * invalid-address message and no result key. On JSONException it returns an empty string
     * instead of partial JSON.
     */
    protected String packData(int returncode, JSONObject jsonData) {
        JSONObject jroot = new JSONObject();
        try {
            jroot.put("returncode", returncode);
            jroot.put("message", getErrMsg(returncode));
            if (jsonData != null)
                jroot.put("result", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jroot.toString();
    }


    /**
     * Same envelope with a message chosen by the caller; a null message leaves the message key
     * out, since JSONObject.put removes a key given null.
     */
    protected String packData(int returncode, String message, JSONObject jsonData) {
        JSONObject jroot = new JSONObject();
        try {
            jroot.put("returncode", returncode);
            jroot.put("message", message);
            if (jsonData != null)
                jroot.put("result", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jroot.toString();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return -1;
    }
}
