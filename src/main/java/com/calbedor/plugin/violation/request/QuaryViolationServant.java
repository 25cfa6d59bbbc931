/*
 * Queries the violations of one car in one city and returns the VioResultBean from the reply.
 * quaryCar collects the parameters in a map, signs them and appends _sign. It then turns the map
 * into name/value pairs for the URL and hands that URL to getData. parseData uses the shared
 * HttpsHelper.gson and throws when the return code is not 0.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.mainlib.business.analysis.UmsAnalytics;
import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.bean.VioBaseResponse;
import com.calbedor.plugin.violation.bean.VioResultBean;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.util.HttpsHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuaryViolationServant extends BaseServant<VioResultBean> {

	public void quaryCar(String querycityid, String carid,
			ResponseListener<VioResultBean> mListener) {
		// A HashMap has no fixed iteration order, so the pairs reach the URL in hash order, not in
		// the order they are put here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "2");
		map.put("pm", "2");
		map.put("v", AHClientConfig.getInstance().getAhClientVersion());
		map.put("deviceid", UmsAnalytics.getDeviceID());
		map.put("auth", getUserToken());
		map.put("userid", getUserId() + "");
		map.put("querycityid", querycityid);
		map.put("carid", carid);
		// Signs the eight entries above; _sign is added afterwards and is not part of what is
		// signed.
		String signature = getPostSignature(map, HttpsHelper.SIGN_KEY);
		map.put("_sign", signature);

		String mUrl = URLFormatter.getEqualsListsReqURL(HttpsHelper.BASE_URL
				+ "/carserver/violation/query", getNameValuePair(map));
		getData(mUrl, mListener);
	}

	/**
	 * Makes one pair per map entry, in the map's iteration order; null values are passed on
	 * unchanged.
	 */
	private List<NameValuePair> getNameValuePair(Map<String, String> params) {
		List<NameValuePair> urlParams = new LinkedList<NameValuePair>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			urlParams.add(new BasicNameValuePair(key, value));
		}
		return urlParams;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public VioResultBean parseData(String data) {
		Type type = new TypeToken<VioBaseResponse<VioResultBean>>() {
		}.getType();
		VioBaseResponse<VioResultBean> response = HttpsHelper.gson.fromJson(data, type);
		// Only return code 0 yields a result; any other code becomes a RuntimeException with the
		// server's message.
		if (response.getReturncode() != 0) {
			throw new RuntimeException(response.getMessage());
		}
		return response.getResult();
	}

}
