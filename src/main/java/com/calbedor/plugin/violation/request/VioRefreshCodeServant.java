/*
 * Asks for a new captcha image. refreshCode stores carid and cityid and then posts once, without
 * retry, on the platform queue. getPostParams reads those fields on the worker thread to build the
 * signed form, the checker stops any answer whose returncode is not 0, and parseData turns result
 * into a VioCodeEntity. The fields are overwritten on each call, so a reused instance signs
 * whatever car and city were set last.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;
import com.calbedor.plugin.violation.util.VioErrCodeMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新验证码: asks for a new captcha image of one car in one city. Answer
 * {returncode, message, result:{carid, cityid, authimage, authinfo}}; only returncode 0 passes.
 */
public class VioRefreshCodeServant extends BaseServant<VioCodeEntity> {
	public static final String TAG = "VioRefreshCodeServant";
	private static final String URL = "https://platform.app.example/platform_v8.2.0/api/violateQuery/refreshViolationCaptcha";

	private int carid;
	private int cityid;

	public void refreshCode(int carid, int cityid, ResponseListener<VioCodeEntity> listener) {
		this.carid = carid;
		this.cityid = cityid;
		// Set before getData, because send reads the method on the worker thread.
		setMethod(1);// POST
		// Turned off so a failed POST is sent only once.
		setRetryPolicyEnable(false);
		getData(URL, listener, PlatformHttpQueue.getQueue());
	}

	@Override
	public Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("v", "1.6.0");
		params.put("pm", "2");
		params.put("a", "2");
		String auth = getUserToken();
		// A signed-out user gets an empty auth, so the key stays in the signed set.
		if (auth == null) auth = "";
		params.put("auth", auth);
		params.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));
		params.put("deviceid", DeviceHelper.getIMEI());
		params.put("userid", String.valueOf(getUserId()));
		params.put("net", getVioNetType(PluginContext.getInstance().getContext()));
		params.put("carid", String.valueOf(carid));
		params.put("cityid", String.valueOf(cityid));
		// Milliseconds since the epoch, read at each send, so every request carries a different
		// signature.
		params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
		// _sign must be put last: it covers every pair added before it and is not part of its own
		// input.
		params.put("_sign", getPostSignature(params, PlatformAPI.getPlatformAPIKey()));
		return params;
	}

	@Override
	public VioCodeEntity parseData(String text) throws Exception {
		// An answer without result makes getJSONObject throw, which BaseServant reports as a parse
		// error.
		JSONObject jresult = new JSONObject(text).getJSONObject("result");
		VioCodeEntity code = new VioCodeEntity();
		// Falls back to the requested carid and cityid when the answer leaves them out.
		code.setCarid(jresult.optInt("carid", carid));
		code.setCityid(jresult.optInt("cityid", cityid));
		// authimage is required, while optString gives "" for an absent authinfo.
		code.setCodebase64(jresult.getString("authimage"));
		code.setCodedesc(jresult.optString("authinfo"));
		return code;
	}

	@Override
	public IDataChecker getDataChecker() {
		return new IDataChecker() {
			@Override
			public CheckerResult checkData(String data) {
				try {
					JSONObject root = new JSONObject(data);
					// Both keys must exist before their values are read; otherwise the check fails
					// with -1.
					if (!root.has("returncode") || !root.has("message")) {
						Lg.e(TAG + ", checkData:" + data);
						return new CheckerResult(false, -1, "data has no 'returncode' or 'message' param!");
					}
					int returncode = root.getInt("returncode");
					String message = root.getString("message");
					if (returncode != 0) {
						Lg.e(TAG + ", checkData:" + data);
						// The server's code becomes the error code; the shown text comes from
						// VioErrCodeMap.getMsg, given a default text and the server's message.
						return new CheckerResult(false, returncode, VioErrCodeMap.getMsg(returncode, "刷新验证码失败", message));
					}
					return new CheckerResult(true, returncode, message);
				} catch (JSONException e) {
					// Text that does not parse also fails with -1, so parseData never sees it.
					return new CheckerResult(false, -1, e.getMessage());
				}
			}
		};
	}
}
