/*
 * Submits an agent task for a car to one of two endpoints, chosen by the is122 flag, and returns
 * the VioResultBean from the reply. submitAgentTask stores the flag, car and task on the instance
 * before calling getData. getPostParams builds the form from these fields, so each instance holds
 * one submission at a time. The two endpoints share most fields but differ in a few. agentdata is
 * added after signing.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.bean.VioBaseResponse;
import com.calbedor.plugin.violation.bean.VioResultBean;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.util.HttpsHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SubmitAgentTaskServant extends BaseServant<VioResultBean> {

	private final static String TAG = "AddVerifyCarServant";
	private MyCarEntity carEntity = null;
	private VioTaskEntity taskEntity = null;
	private boolean is122 = false;

	public void submitAgentTask(MyCarEntity myCarEntity, VioTaskEntity entity,
			boolean is122, ResponseListener<VioResultBean> mListener) {
		String mUrl = HttpsHelper.BASE_URL;
		this.is122 = is122;
		// true selects the pecc122 submit endpoint, false the violation submit task endpoint; the
		// same flag later picks the form fields.
		if (is122) {
			mUrl += "/carserver/pecc122/submitagentdata";
		} else {
			mUrl += "/carserver/violation/submittask";
		}

		carEntity = myCarEntity;
		taskEntity = entity;
		getData(mUrl, mListener);
	}

	@Override
	public Map<String, String> getPostParams() {
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("pm", "2");
		mMap.put("a", "2");
		mMap.put("v", AHClientConfig.getInstance().getAhClientVersion());
		mMap.put("taskid", taskEntity.getTaskid() + "");
		mMap.put("carid", carEntity.getCarid() + "");
		mMap.put("original", taskEntity.getOriginal() + "");
		// With is122 false the signed keys are pm, a, v, taskid, carid, original, verifycode,
		// _timestamp, cityid and step. With is122 true, authcode replaces the three keys of this
		// branch.
		if (!is122) {
			mMap.put("verifycode", "");
			// Whole seconds since the epoch: for example, 1700000000999 ms divided by 1000 gives
			// 1700000000.
			mMap.put("_timestamp", (System.currentTimeMillis() / 1000) + "");
			mMap.put("cityid", taskEntity.getCityid() + "");
		} else {
			mMap.put("authcode", "");
		}
		mMap.put("step", taskEntity.getStep() + "");
		// Signs every entry put so far, so _sign and agentdata, both added below, are not part of
		// the signed set.
		String signature = getPostSignature(mMap, HttpsHelper.SIGN_KEY);

		mMap.put("_sign", signature);
		mMap.put("agentdata", taskEntity.getAgentdata());

		return mMap;
	}

	@Override
	public int getMethod() {
		return 1;

	}
	@Override
	public VioResultBean parseData(String data) {
		Type type = new TypeToken<VioBaseResponse<VioResultBean>>() {
		}.getType();
		VioBaseResponse<VioResultBean> response = HttpsHelper.gson.fromJson(data,
				type);
		// Only return code 0 yields a result; any other code becomes a RuntimeException with the
		// server's message.
		if (response.getReturncode() != 0) {
			throw new RuntimeException(response.getMessage());
		}
		return response.getResult();
	}

}
