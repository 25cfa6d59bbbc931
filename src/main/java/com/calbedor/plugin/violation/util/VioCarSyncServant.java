/*
 * Builds a signed car-sync request and hands it to the base servant's getData with the caller's
 * listener. Each parameter is kept both as a URL pair and in a map, and the map feeds the
 * signature that is appended as _sign. parseData ignores the response body and yields a new empty
 * list.
 */
package com.calbedor.plugin.violation.util;

import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class VioCarSyncServant extends BaseServant<List<MyCarEntity>> {

	private String paramJson = "";
	private List<NameValuePair> urlParams = new LinkedList<NameValuePair>();
	private HashMap<String, String> params = new HashMap<String, String>();

	public void sync(ResponseListener<List<MyCarEntity>> listener) {
		setMethod(0);
		setRetryPolicyEnable(false);

		// Both collections are instance fields, so clearing them keeps a second sync on the same
		// servant from carrying over earlier parameters.
		urlParams.clear();
		params.clear();

		addParams("pm", "2");
		addParams("a", "1");
		addParams("v", AHClientConfig.getInstance().getAhClientVersion());
		addParams("deviceid", DeviceHelper.getIMEI());
		addParams("auth", getUserToken());
		addParams("userid", "" + getUserId());

		// Gen sign
		String sign = getPostSignature(params, PlatformAPI.getVioV955Key());
		urlParams.add(new BasicNameValuePair("_sign", sign));

		String url = URLFormatter.getEqualsListsReqURL(
				"https://mobile.app.vendor.example/platform/carserver/violation/synccar", urlParams);

		getData(url, listener);

	}

	private void addParams(String key, String value) {
		urlParams.add(new BasicNameValuePair(key, value));
		params.put(key, value);
	}

	@Override
	public List<MyCarEntity> parseData(String respCarSyncString)
			throws Exception {
		return new ArrayList<MyCarEntity>();
	}
}
