/*
 * Fetches one car's details by car id and certificate id and returns the MyCarEntity from the
 * reply. quaryCar builds the request URL from the endpoint and an ordered list of name/value
 * pairs, then calls getData. parseData unwraps VioBaseResponse and throws when the return code is
 * not 0.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.mainlib.business.analysis.UmsAnalytics;
import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.bean.VioBaseResponse;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.util.HttpsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuaryCarServant extends BaseServant<MyCarEntity> {

	/**
	 * One Gson per servant instance, used only by parseData.
	 */
	Gson gson = new Gson();

	public void quaryCar(String autoid, String certid, ResponseListener<MyCarEntity> mListener) {
		// A list keeps the pairs in the order they are added, so the URL carries them in this
		// order.
		List<NameValuePair> urlParams = new LinkedList<NameValuePair>();
		urlParams.add(new BasicNameValuePair("a", "2"));
		urlParams.add(new BasicNameValuePair("pm", "2"));
		urlParams.add(new BasicNameValuePair("v", AHClientConfig.getInstance().getAhClientVersion()));
		urlParams.add(new BasicNameValuePair("deviceid", UmsAnalytics.getDeviceID()));
		urlParams.add(new BasicNameValuePair("autoid", autoid));
		urlParams.add(new BasicNameValuePair("certid", certid));
		// The user token goes into the URL together with the car and certificate ids passed by the
		// caller, each sent as given.
		urlParams.add(new BasicNameValuePair("auth", getUserToken()));

		String mUrl = URLFormatter.getEqualsListsReqURL(HttpsHelper.BASE_URL
				+ "/carserver/center/getcarsdetail", urlParams);

		getData(mUrl, mListener);
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public MyCarEntity parseData(String data) {
		// The TypeToken keeps the generic type, so Gson fills the MyCarEntity inside the response
		// wrapper.
		Type type = new TypeToken<VioBaseResponse<MyCarEntity>>() {
		}.getType();
		VioBaseResponse<MyCarEntity> response = gson.fromJson(data, type);
		// Any return code other than 0 becomes a RuntimeException with the server's message,
		// instead of a result.
		if (response.getReturncode() != 0) {
			throw new RuntimeException(response.getMessage());
		}
		return response.getResult();
	}
}
