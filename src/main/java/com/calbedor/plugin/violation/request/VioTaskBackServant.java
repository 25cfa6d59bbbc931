/*
 * Sends one task step back and turns the answer into a VioTaskBackResult. send stores the type and
 * task, then posts once without retry; getPostParams builds the signed form from them on the
 * worker thread. parseData flattens items into three lists linked by carid and cityid and reads
 * taskitems as the next tasks, while the checker lets only returncode 0 reach parsing. Any absent
 * required key fails the whole answer as a parse error.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioTaskBackResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;
import com.calbedor.plugin.violation.util.ProxyExecutor;
import com.calbedor.plugin.violation.util.VioErrCodeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务回传: sends a task's outcome back, the agent's reply (TASK_AGENT) or the typed captcha
 * (TASK_CODE, "-1" asks for a new image). The answer has queryCarViolation's shape; its items fill
 * carList, cityGrouplist and violationList, its taskitems the follow-up tasks.
 */
public class VioTaskBackServant extends BaseServant<VioTaskBackResult> {
	public static final String TAG = "VioTaskBackServant";
	private static final String URL = "https://platform.app.example/platform_v8.2.0/api/violateQuery/submitViolationTask";

	/**
	 * Both fields are read later on the worker thread, so send must set them before getData.
	 */
	private ProxyExecutor.TaskType type;
	private VioTaskEntity task;

	public void send(ProxyExecutor.TaskType type, VioTaskEntity task, ResponseListener<VioTaskBackResult> listener) {
		this.type = type;
		this.task = task;
		// The method must be in place before getData, because send reads it when the request runs.
		setMethod(1);// POST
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
		if (auth == null) auth = "";
		params.put("auth", auth);
		params.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));
		params.put("deviceid", DeviceHelper.getIMEI());
		params.put("userid", String.valueOf(getUserId()));
		params.put("net", getVioNetType(PluginContext.getInstance().getContext()));
		// Reads task directly, so send must have been given a non-null task.
		params.put("taskid", String.valueOf(task.getTaskid()));
		params.put("carid", String.valueOf(task.getCarid()));
		params.put("cityid", String.valueOf(task.getCityid()));
		params.put("step", String.valueOf(task.getStep()));
		if (type == ProxyExecutor.TaskType.TASK_CODE) {
			// The code is inside the signed set, and a null code becomes "" so the key is always
			// present for TASK_CODE.
			params.put("verifycode", task.getVerifycode() == null ? "" : task.getVerifycode());
		}
		// The timestamp is signed together with all pairs above; anything put after _sign is
		// outside the signature.
		params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("_sign", getPostSignature(params, PlatformAPI.getPlatformAPIKey()));
		// The agent's reply goes after signing, unsigned, as SubmitAgentTaskServant sends it.
		if (type == ProxyExecutor.TaskType.TASK_AGENT) {
			// A null reply is sent as an empty string.
			params.put("agentdata", task.getAgentdata() == null ? "" : task.getAgentdata());
		}
		return params;
	}

	@Override
	public VioTaskBackResult parseData(String text) throws Exception {
		VioTaskBackResult result = new VioTaskBackResult();
		JSONObject root = new JSONObject(text);
		// Read again here because the checker's result is not passed on to parseData.
		result.returncode = root.getInt("returncode");
		result.message = root.getString("message");
		// result and its items array are required; a missing one aborts the parse.
		JSONObject jresult = root.getJSONObject("result");
		result.carList = new ArrayList<VioCarEntity>();
		result.cityGrouplist = new ArrayList<VioCityGroupEntity>();
		result.violationList = new ArrayList<VioViolationEntity>();
		result.taskList = new ArrayList<VioTaskEntity>();
		JSONArray jitems = jresult.getJSONArray("items");
		for (int i = 0; i < jitems.length(); i++) {
			JSONObject jitem = jitems.getJSONObject(i);
			// Each item gives one car, and its carreturncode and returnmessage are required.
			VioCarEntity car = new VioCarEntity(jitem.getInt("carid"));
			car.setCarreturncode(jitem.getInt("carreturncode"));
			car.setReturnmessage(jitem.getString("returnmessage"));
			result.carList.add(car);
			JSONArray jcitys = jitem.getJSONArray("citys");
			for (int j = 0; j < jcitys.length(); j++) {
				JSONObject jcity = jcitys.getJSONObject(j);
				VioCityGroupEntity city = new VioCityGroupEntity();
				// City rows take carid from their enclosing item, not from the city JSON.
				city.setCarid(car.getCarid());
				city.setCityid(jcity.getInt("cityid"));
				city.setCityname(jcity.getString("cityname"));
				city.setTimestamp(jcity.getString("timestamp"));
				// violationurl and violationmsg are optional and stay null when absent.
				if (jcity.has("violationurl")) city.setViolationurl(jcity.getString("violationurl"));
				if (jcity.has("violationmsg")) city.setViolationmsg(jcity.getString("violationmsg"));
				result.cityGrouplist.add(city);
				// violationdata must be present on every city, even when it is empty.
				JSONArray jvios = jcity.getJSONArray("violationdata");
				for (int k = 0; k < jvios.length(); k++) {
					JSONObject jvio = jvios.getJSONObject(k);
					VioViolationEntity vio = new VioViolationEntity();
					vio.setCarid(car.getCarid());
					vio.setCityid(city.getCityid());
					// Example: one item with two cities holding 3 and 0 violations gives 1 car, 2
					// city rows and 3 violations, each violation carrying its city's id and name.
					vio.setCityname(city.getCityname());
					vio.setRecordid(jvio.getInt("recordid"));
					vio.setDesc(jvio.getString("content"));
					vio.setLoc(jvio.getString("location"));
					vio.setPay(jvio.getInt("pay"));
					vio.setScore(jvio.getInt("score"));
					vio.setTime(jvio.getString("time"));
					vio.setLat(jvio.getDouble("lat"));
					vio.setLng(jvio.getDouble("lng"));
					// Every parsed violation is a record of type 0; no picture entries are made
					// here.
					vio.setVioType(0);
					result.violationList.add(vio);
				}
			}
		}
		// taskitems is optional; without it taskList stays empty.
		JSONArray jtasks = jresult.optJSONArray("taskitems");
		for (int i = 0; jtasks != null && i < jtasks.length(); i++) {
			JSONObject jtask = jtasks.getJSONObject(i);
			VioTaskEntity next = new VioTaskEntity();
			// taskid, carid, cityid and step are required; the other task fields fall back to ""
			// or 0.
			next.setTaskid(jtask.getInt("taskid"));
			next.setCarid(jtask.getInt("carid"));
			next.setCityid(jtask.getInt("cityid"));
			next.setCityname(jtask.optString("cityname"));
			next.setStep(jtask.getInt("step"));
			next.setAuthimage(jtask.optString("authimage"));
			next.setPostdada(jtask.optString("postdada"));
			next.setHost(jtask.optString("host"));
			next.setPort(jtask.optInt("port"));
			next.setIshttps(jtask.optInt("ishttps"));
			next.setAuthinfo(jtask.optString("authinfo"));
			result.taskList.add(next);
		}
		return result;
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
						// A non-zero code fails with that code, and its text comes from
						// VioErrCodeMap.getMsg, given a default and the server's message.
						return new CheckerResult(false, returncode, VioErrCodeMap.getMsg(returncode, "查询失败", message));
					}
					return new CheckerResult(true, returncode, message);
				} catch (JSONException e) {
					// Text that does not parse fails with -1 before parseData runs.
					return new CheckerResult(false, -1, e.getMessage());
				}
			}
		};
	}
}
