/*
 * Deletes one saved car from the violation-query service. del stores the car id and posts, without
 * retries, to the delete endpoint. The base class then calls getPostParams to build the signed
 * form body, the checker to accept only return code 0, and parseData to read returncode and
 * message.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.plugin.violation.common.bean.BaseResult;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;
import com.calbedor.plugin.violation.util.VioErrCodeMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VioDelCarServant extends BaseServant<BaseResult> {
    public static final String TAG = "VioDelCarServant";

    /**
     * Set by del and read by getPostParams, so del must be called before the request builds its
     * body.
     */
    private int carid;

    public void del(int carid, ResponseListener<BaseResult> listener) {
        this.carid = carid;
        // 1 = POST
        setMethod(1);
        setRetryPolicyEnable(false);
        getData("https://platform.api.example/platform_v8.2.0/api/violateQuery/deleteQueryCar", listener, PlatformHttpQueue.getQueue());
    }

    /**
     * Sends the client and device identifiers plus the car id; a null token becomes an empty auth
     * value. _timestamp and net are put before getPostSignature so that _sign, which is added
     * last, covers both.
     */
    public Map<String, String> getPostParams() {
        Map<String, String> params = new HashMap<>();
        params.put("v", "1.6.0");
        params.put("pm", "2");
        params.put("a", "2");
        String auth = getUserToken();
        if (auth == null) {
            auth = "";
        }
        params.put("auth", auth);
        params.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));
        params.put("deviceid", DeviceHelper.getIMEI());
        params.put("userid", String.valueOf(getUserId()));
        params.put("carid", String.valueOf(carid));
        params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("net", getVioNetType(PluginContext.getInstance().getContext()));
        String signature = getPostSignature(params,PlatformAPI.getPlatformAPIKey());
        params.put("_sign", signature);
        printParamLog(params, "https://platform.api.example/platform_v8.2.0/api/violateQuery/deleteQueryCar");
        return params;
    }

    /**
     * Writes the URL and each parameter at debug level, masking only the auth value.
     */
    private void printParamLog(Map<String, String> params, String URL) {
        Lg.d("POST URL:" + URL);
        Lg.d("POST DATA:");
        if (params != null) {
            for (String key : params.keySet()) {
                // keep credentials out of the log
                if ("auth".equals(key)) {
                    Lg.d(key + "=***");
                } else {
                    Lg.d(key + "=" + params.get(key));
                }
            }
        }
    }

    @Override
    public BaseResult parseData(String text) throws Exception {
        BaseResult result = new BaseResult();
        JSONObject root = new JSONObject(text);
        result.returncode = root.getInt("returncode");
        result.message = root.getString("message");
        return result;
    }

    /**
     * Fails with code -1 a reply that is not JSON or that lacks returncode or message. Any
     * returncode other than 0 fails with that code and a message that VioErrCodeMap builds from
     * the code, the delete-failure default and the server's text. Success carries code 0 and an
     * empty message.
     */
    public IDataChecker getDataChecker() {
        return new IDataChecker() {
            public CheckerResult checkData(String data) {
                CheckerResult result;
                try {
                    JSONObject root = new JSONObject(data);
                    if (!root.has("returncode")) {
                        Lg.e(TAG+", checkData:"+data);
                        return new CheckerResult(false, -1, "data has no 'returncode' param!");
                    }
                    int returnCode = root.getInt("returncode");
                    int returnCodeSuccess = 0;
                    if (!root.has("message")) {
                        Lg.e(TAG+", checkData:"+data);
                        return new CheckerResult(false, -1, "data has no 'message' param!");
                    }
                    String message = root.getString("message");
                    if (returnCode != returnCodeSuccess) {
                        Lg.e(TAG+", checkData:" + data);
                        message = VioErrCodeMap.getMsg(returnCode, "删除车辆失败", message);
                        return new CheckerResult(false, returnCode, message);
                    }
                    result = new CheckerResult(true, returnCodeSuccess, "");
                }catch (JSONException e) {
                    result = new CheckerResult(false, -1, e.getMessage());
                }
                return result;
            }
        };
    }
}
