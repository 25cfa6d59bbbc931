/*
 * Requests the city configuration with a signed POST form and returns the raw response together
 * with the server's config timestamp. The caller passes its last known timestamp, which is sent as
 * the ctimestamp parameter.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.os.Environment;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VioCityConfigServant extends BaseServant<String[]> {
	private String ctimestamp;
	
	public void getCityConfigData(String ctimestamp, ResponseListener<String[]> listener) {
		// Stored before the request because getPostParams reads it when the form is built.
		this.ctimestamp = ctimestamp;
		// POST
		setMethod(1);
		setRetryPolicyEnable(false);
		String url = "https://api.example/platform_v8.2.0/api/violateQuery/getCityConfigInfo";
		getData(url, listener, PlatformHttpQueue.getQueue());
	}

	public Map<String, String> getPostParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("v", "1.6.0");
		map.put("pm", "2");
		map.put("a", "2");
		String auth=getUserToken();
		// A missing token is sent as an empty auth value rather than left out, so the signed map
		// keeps the same keys.
		if(auth==null)auth="";
		map.put("auth",auth);
		map.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));
		// 设备识别码
		map.put("deviceid", DeviceHelper.getIMEI());
		map.put("userid", String.valueOf(getUserId()));
		map.put("ctimestamp", ctimestamp);
		map.put("_timestamp", String.valueOf(System.currentTimeMillis()));
		map.put("net", getVioNetType(PluginContext.getInstance().getContext()));
		// The signature covers every entry added above but not _sign itself, so any parameter put
		// after this line would be unsigned.
		String sign=getPostSignature(map, PlatformAPI.getPlatformAPIKey());
		map.put("_sign", sign);
		return map;
	}

	@Override
	public String[] parseData(String rawData) throws Exception {
		// Default result when returncode is nonzero or result is absent; for example, returncode 0
		// with a result ctimestamp of 42 yields {rawData, "42"}. A missing returncode makes getInt
		// throw, and the exception reaches the caller.
		String[] cityArray = new String[] { "", "0" };
		JSONObject rootJson = new JSONObject(rawData);
		int returncode = rootJson.getInt("returncode");
		if (returncode == 0) {
			if (rootJson.has("result")) {
				JSONObject resultJson = rootJson.getJSONObject("result");
				cityArray[0] = rawData;
				cityArray[1] = resultJson.getString("ctimestamp");
			}
		}
		return cityArray;
	}
	
	private void testWriteToFile(String fileName,String content){
		try {
			FileWriter writer = new FileWriter(
					Environment.getExternalStorageDirectory() + "/"+fileName);
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
