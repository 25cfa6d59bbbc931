/*
 * Sends a signed POST that either queries violations for a list of cars and their cities or
 * submits typed captcha codes for them, and turns the JSON reply into a VioQueryResult. query
 * stores the request list and the mode in fields, then starts the request on the shared platform
 * queue. getPostParams builds the body from those fields. getDataChecker screens the reply's
 * returncode and message, and parseData builds per-car city groups, captcha entries and violations
 * plus a separate task list.
 */
package com.calbedor.plugin.violation.request;

import android.text.TextUtils;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioCodeList;
import com.calbedor.plugin.violation.bean.VioQueryEntity;
import com.calbedor.plugin.violation.bean.VioQueryParamEntity;
import com.calbedor.plugin.violation.bean.VioQueryResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;
import com.calbedor.plugin.violation.util.VioErrCodeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 违章查询
 */
public class VioQueryVioServant extends BaseServant<VioQueryResult>{

	/**
	 * Set by query and read by getPostParams; the same list feeds both endpoints.
	 */
	private List<VioQueryParamEntity> queryParam;
	/**
	 * Picks the endpoint in query and, in getPostParams, whether the car JSON goes under
	 * verifycodes or cars.
	 */
	private boolean isSubmitWithCode = false;
	/**
	 * 
	 * 查询违章信息
	 * @param queryParam
	 * @param isSubmitWithCode
	 * @param responseListener
	 */
	public void query( List<VioQueryParamEntity> queryParam,boolean isSubmitWithCode,ResponseListener<VioQueryResult> responseListener){
		// Both fields are stored before getData because the request body is built from them in
		// getPostParams, so query has to run before the params are built.
		this.queryParam = queryParam;
		this.isSubmitWithCode = isSubmitWithCode;
		setMethod(1);// POST
		// Retries are turned off for both endpoints.
		setRetryPolicyEnable(false);
		// true sends the typed captcha codes to the captcha endpoint; false runs a plain violation
		// query with the same car JSON.
		if(isSubmitWithCode)
			getData("https://platform.app.example/platform_v8.2.0/api/violateQuery/getViolationCaptcha", responseListener, PlatformHttpQueue.getQueue());
		else
			getData("https://platform.app.example/platform_v8.2.0/api/violateQuery/queryCarViolation", responseListener, PlatformHttpQueue.getQueue());
	}

	/**
	 * Builds the form body in a fixed order: protocol fields, user and device identity, the car
	 * JSON, a millisecond timestamp, and last _sign, which is computed over everything added
	 * before it.
	 */
	@Override
	public Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("v", "1.6.0");// 版本号
		params.put("pm", "2"); // 协议编号
		params.put("a", "2");// 请求来源
		String auth = getUserToken();
		// A missing token is sent as an empty auth value rather than left out.
		if (auth == null) auth = "";
		params.put("auth", auth);// 用户身份token
		params.put("udid", DeviceHelper.getUniqueId(PluginContext.getInstance().getContext()));// 客户端设备号
		params.put("deviceid", DeviceHelper.getIMEI());// 设备id
		params.put("userid", String.valueOf(getUserId()));// 用户id
		params.put("carstimestamp", "0");
		params.put("net",getVioNetType(PluginContext.getInstance().getContext()));
		// If serialization fails this is an empty string, and it is still sent.
		String codeJson = generateCodeJsonParams(queryParam);
		if(isSubmitWithCode)
			params.put("verifycodes", codeJson);
		else
			params.put("cars", codeJson);
		// The timestamp goes in before signing so _sign covers it; any field put after the
		// signature would not be covered.
		params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
		String signature = getPostSignature(params, PlatformAPI.getPlatformAPIKey());
		params.put("_sign", signature);
		// Logs the shared path prefix, not the full endpoint.
		printParamLog( params, "https://platform.app.example/platform_v8.2.0/api/violateQuery");
		return params;
	}  

	/**
	 * Writes each parameter at debug level, with the auth value masked.
	 */
	private void printParamLog( Map<String, String> params ,String URL) {
		Lg.d("POST URL:" + URL);
		Lg.d("POST DATA:");
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				// 用户token不写入日志
				Lg.d(key + "=" + ("auth".equals(key) ? "***" : params.get(key)));
			}
		}
	}
	/**
	 * Reads returncode, message and result unconditionally, so a reply missing any of them throws.
	 * The car and task lists are filled only when returncode is 0; for any other code, including
	 * -50 which the checker accepts, only returncode and message are set here.
	 */
	@Override
	public VioQueryResult parseData(String jsonText) throws Exception {
		VioQueryResult result = new VioQueryResult();
		
		JSONObject root = new JSONObject(jsonText);
		result.returncode = root.getInt("returncode");
		result.message = root.getString("message");
		JSONObject jresult = root.getJSONObject("result");
		if (result.returncode == 0) {
			// optBoolean and optString fall back to false and an empty string when the key is
			// absent, unlike the get calls below, which throw.
			result.isShowPayButton = jresult.optBoolean("isshowpaybutton");
			result.payurl = jresult.optString("payurl");
			JSONArray jcarVios = jresult.getJSONArray("items");
			result.vioQueryList = new ArrayList<VioQueryEntity>();
			for (int i = 0; i < jcarVios.length(); i++) {
				JSONObject jcarVio = jcarVios.getJSONObject(i);
				VioQueryEntity vqe = new VioQueryEntity();
				vqe.carid = jcarVio.getInt("carid");
				vqe.carReturnCode = jcarVio.getInt("carreturncode");
				vqe.carReturnMsg = jcarVio.getString("returnmessage");
				JSONArray jCitys = jcarVio.getJSONArray("citys");
				vqe.cityGroupList = new ArrayList<VioCityGroupEntity>();
				// Each car gets fresh empty lists even if its citys array is empty.
				vqe.codeList = new VioCodeList();
				vqe.violationList = new ArrayList<VioViolationEntity>();
				for (int j = 0; j < jCitys.length(); j++) {
					JSONObject jcity = jCitys.getJSONObject(j);
					VioCityGroupEntity cityGourp = new VioCityGroupEntity();
					cityGourp.setCarid(vqe.carid);
					cityGourp.setCityid(jcity.getInt("cityid"));
					cityGourp.setCityname(jcity.getString("cityname"));
					cityGourp.setTimestamp(jcity.getString("timestamp"));
					
					// violationurl and violationmsg are optional; every other city field is
					// required.
					if(jcity.has("violationurl")){
						cityGourp.setViolationurl(jcity.getString("violationurl"));
					}
					if(jcity.has("violationmsg")){
						cityGourp.setViolationmsg(jcity.getString("violationmsg"));
					}
					vqe.cityGroupList.add(cityGourp);
					// authimage and authinfo must both be present, but a code entry is made only
					// when authimage is non-empty. For example, a car with two cities where only
					// one returns an image ends with two city groups and one code entry.
					// codeList.carid is set only in that case.
					String authimage = jcity.getString("authimage");
					String codedesc = jcity.getString("authinfo");
					if(!TextUtils.isEmpty(authimage)){
						vqe.codeList.carid = vqe.carid;
						VioCodeEntity code = new VioCodeEntity(vqe.carid, cityGourp.getCityid(),cityGourp.getCityname(),authimage,codedesc,cityGourp.getTimestamp());
						vqe.codeList.codeList.add(code);
					}
					// Violations are stored flat on the car, each tagged with its city id and name
					// and given type 0.
					JSONArray jvios = jcity.getJSONArray("violationdata");
					for (int k = 0; k < jvios.length(); k++) {
						JSONObject jvio = jvios.getJSONObject(k);
						VioViolationEntity vio = new VioViolationEntity();
						vio.setCarid(vqe.carid);
						vio.setCityid(cityGourp.getCityid());
						vio.setCityname(cityGourp.getCityname());
						vio.setDesc(jvio.getString("content"));
						vio.setLat(jvio.getDouble("lat"));
						vio.setLoc(jvio.getString("location"));
						vio.setLng(jvio.getDouble("lng"));
						vio.setPay(jvio.getInt("pay"));
						vio.setRecordid(jvio.getInt("recordid"));
						vio.setScore(jvio.getInt("score"));
						vio.setTime(jvio.getString("time"));
						vio.setVioType(0);
						vqe.violationList.add(vio);
					}
				}
				result.vioQueryList.add(vqe);
			}

			// taskitems is required on success; a missing array throws and fails the whole parse.
			JSONArray jtasks = jresult.getJSONArray("taskitems");
			result.taskList = new ArrayList<VioTaskEntity>();
			for (int i = 0; i < jtasks.length(); i++) {
				JSONObject jtask = jtasks.getJSONObject(i);
				VioTaskEntity taskEntity = new VioTaskEntity();
				taskEntity.setTaskid(jtask.getInt("taskid"));
				taskEntity.setCarid(jtask.getInt("carid"));
				taskEntity.setCityid(jtask.getInt("cityid"));
				taskEntity.setCityname(jtask.getString("cityname"));
				taskEntity.setStep(jtask.getInt("step"));
				taskEntity.setAuthimage(jtask.getString("authimage"));
				taskEntity.setPostdada(jtask.getString("postdada"));
				taskEntity.setHost(jtask.getString("host"));
				taskEntity.setPort(jtask.getInt("port"));
				taskEntity.setAuthinfo(jtask.getString("authinfo"));
				result.taskList.add(taskEntity);
			}

		}
		return result;
	}

	/**
	 * Checks the raw text before parsing. A missing returncode or message gives failure code -1. A
	 * returncode of 0 or -50 passes with the server message. Any other code fails with the text
	 * that VioErrCodeMap.getMsg picks from the code, the default 查询失败 and the server message.
	 */
	@Override
	public IDataChecker getDataChecker() {
		return new IDataChecker(){
			@Override
			public CheckerResult checkData(String data) {
				CheckerResult result = null;
				try {
					JSONObject obj = new JSONObject(data);
					if(!obj.has("returncode")){
						Lg.e("VioQueryVioServant, checkData:"+ data);
						result = new CheckerResult(false, -1, "data has no 'returncode' param!");
					}
					else {
						int returncode = obj.getInt("returncode");
						if(!obj.has("message")){
							Lg.e("VioQueryVioServant, checkData:"+ data);
							result = new CheckerResult(false, -1, "data has no 'message' param!");
						}else
						{
							String message = obj.getString("message");
							if(returncode == -50 || returncode == 0){// -50 与 0 均视为成功
								result =  new CheckerResult(true, returncode, message);
							}
							else {
								Lg.e("VioQueryVioServant, checkData:"+ data);
								message = VioErrCodeMap.getMsg(returncode, "查询失败", message);
								result = new CheckerResult(false, returncode, message);
							}
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a non-integer returncode ends up here and fails with code
					// -1 and the exception's message.
					e.printStackTrace();
					result = new CheckerResult(false, -1, e.getMessage());
				}
				return result;
			}
			
		};
	}
	
	
	/**
	 * Serializes the query list into an array of cars, each holding carid and a citys array of
	 * cityid, timestamp and authcode. For example, car 5 with city 110 and no timestamp or code
	 * gives an array shaped like
	 * [{"carid":5,"citys":[{"cityid":110,"timestamp":"","authcode":""}]}].
	 */
	private String generateCodeJsonParams(List<VioQueryParamEntity> queryParam){
		String s = "";
		try {
			JSONArray jroot = new JSONArray();
			for(VioQueryParamEntity p : queryParam){
				JSONObject jCarCity = new JSONObject();
				jCarCity.put("carid", p.carid);
				JSONArray jCitys = new JSONArray();
				ArrayList<VioCityGroupEntity> cityList = p.cityGroupList;
				for(VioCityGroupEntity city : cityList){
					JSONObject jcity = new JSONObject();
					jcity.put("cityid", city.getCityid());
					// An empty or null timestamp or auth code is sent as an empty string, so every
					// city always carries both keys.
					if(!TextUtils.isEmpty(city.getTimestamp())){
						jcity.put("timestamp", city.getTimestamp());
					}else{
						jcity.put("timestamp", "");
					}
					if(!TextUtils.isEmpty(city.getAuthCode())){
						jcity.put("authcode", city.getAuthCode());
					}else{
						jcity.put("authcode", "");
					}
					jCitys.put(jcity);
				}
				jCarCity.put("citys", jCitys);
				jroot.put(jCarCity);
			}
			// s is assigned only after the whole array is built, so any exception returns an empty
			// string. That includes a null list or a null city list.
			s = jroot.toString();
		} catch (Exception e) {
			Lg.e("VioQueryVioServant, param err:"+e.getMessage());
			e.printStackTrace();
		}

		return s;
    }
    
}
