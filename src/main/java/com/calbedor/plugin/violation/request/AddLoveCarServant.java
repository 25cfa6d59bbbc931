/*
 * Sends a car's details to the add-or-update-car endpoint and returns the result part of the
 * reply. addLoveCar stores the car and query city on the instance and then calls getData;
 * getPostParams reads those fields, so they must be set before it runs. Because the fields are
 * shared, each instance carries one request's data at a time. The form fields are signed before
 * _sign is added. parseData unwraps VioBaseResponse and throws on any nonzero return code.
 */
package com.calbedor.plugin.violation.request;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.constant.AHClientConfig;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.bean.VioAddCarResponse;
import com.calbedor.plugin.violation.bean.VioBaseResponse;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.util.HttpsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AddLoveCarServant extends BaseServant<VioAddCarResponse> {

	private final static String TAG = "AddVerifyCarServant";
	/**
	 * Replaced on each addLoveCar call and read by getPostParams.
	 */
	private MyCarEntity carEntity = null;
	private String querycityid;
	private Gson gson = new Gson();

	public void addLoveCar(MyCarEntity myCarEntity, String querycityid,
			ResponseListener<VioAddCarResponse> mListener) {
		String mUrl = HttpsHelper.BASE_URL + "/carserver/violation/addorupdatecar";
		carEntity = myCarEntity;
		this.querycityid = querycityid;
		getData(mUrl, mListener);
	}

	@Override
	public Map<String, String> getPostParams() {
		Map<String, String> mMap = new HashMap<String, String>();

		// Fixed values first; fields that this request does not fill are sent as empty strings,
		// not left out.
		mMap.put("a", "2");
		mMap.put("pm", "2");
		mMap.put("v", AHClientConfig.getInstance().getAhClientVersion());
		mMap.put("deviceid", DeviceHelper.getIMEI());
		mMap.put("auth", getUserToken());
		// String concatenation turns each value into text. A getter that returns a null object
		// produces the text "null", not an empty value.
		mMap.put("userid", getUserId() + "");
		mMap.put("id", carEntity.getAutoid() + "");
		mMap.put("net", "");
		mMap.put("carid", "0");
		mMap.put("querycityid", querycityid);
		mMap.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));
		mMap.put("brandid", carEntity.getBrandid() + "");
		mMap.put("seriesid", carEntity.getSeriesid() + "");
		mMap.put("specid", carEntity.getSpecid() + "");
		// Put without concatenation, so a null licence number stays null in the map.
		mMap.put("licensenum", carEntity.getLicensenum());
		mMap.put("framenum", carEntity.getFramenum() + "");
		mMap.put("enginenum", carEntity.getEnginenum() + "");
		mMap.put("registernum", carEntity.getRegistnum() + "");
		mMap.put("username", "");
		mMap.put("userpwd", "");
		mMap.put("ownername", "");
		mMap.put("ownermobile", "");
		mMap.put("cardid", "");
		mMap.put("iscomplete", carEntity.getIscomplete() + "");

		// The signature covers every entry put so far. _sign is added afterwards, so it is not
		// part of what is signed.
		String signature = getPostSignature(mMap, HttpsHelper.SIGN_KEY);
		mMap.put("_sign", signature);

		return mMap;
	}

	@Override
	public int getMethod() {
		return 1;

	}
	@Override
	public VioAddCarResponse parseData(String data) {
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
		// VioBaseResponse<VioAddCarResponse> instead of raw maps.
		Type type = new TypeToken<VioBaseResponse<VioAddCarResponse>>() {
		}.getType();
		VioBaseResponse<VioAddCarResponse> response = gson.fromJson(data, type);
		// Only return code 0 yields a result. Any other code becomes a RuntimeException carrying
		// the server's message.
		if (response.getReturncode() != 0) {
			throw new RuntimeException(response.getMessage());
		}
		return response.getResult();
	}

}
