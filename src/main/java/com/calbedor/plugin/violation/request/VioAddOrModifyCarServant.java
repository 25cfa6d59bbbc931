/*
 * Sends a vehicle's details to the violation-query service and turns the reply into a
 * VioAddCarResult. The request is either a plain add-or-update or, when a captcha round is in
 * progress, a submission that also carries the user's verification codes. addCar stores the car,
 * the code list and the mode in fields, picks the endpoint and starts the request through
 * BaseServant. getPostParams, parseData and the data checker later read those same fields, so
 * addCar must run first. The checker lets through return codes 0 and -50; parseData then either
 * collects the captcha images the server asks for (-50) or fills in the car's id, logo, city
 * groups, violations and pending tasks (0).
 */
package com.calbedor.plugin.violation.request;

import android.text.TextUtils;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.common.util.DeviceHelper;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.datachecker.CheckerResult;
import com.calbedor.net.datachecker.IDataChecker;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioCodeList;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.constant.PlatformAPI;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.util.PlatformHttpQueue;
import com.calbedor.plugin.violation.util.VioErrCodeMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VioAddOrModifyCarServant extends BaseServant<VioAddCarResult> {

    /**
     * Car being submitted: set by addCar, read by getPostParams and the checker, and updated in
     * place by parseData on success.
     */
    private VioCarEntity carEntity;
    /**
     * Codes the user entered for a captcha round; only read when isSubmitWithCode is true.
     */
    private VioCodeList paramCodeList;
    private boolean isSubmitWithCode = false;


    /**
     * Serializes the entered codes as {carid, citys:[{cityid, timestamp, authcode}]}. A city whose
     * code is empty is left out of the array, so cities with codes "ab" and "" give a one-element
     * array. Any exception is logged and the method returns the empty string, which is then sent
     * as verifycodes.
     */
    private String generateCodeJsonParams(VioCodeList codeList) {
        String result = "";
        try {
            JSONObject codeobj = new JSONObject();
            JSONArray codelist = new JSONArray();
            codeobj.put("carid", codeList.carid);
            for (VioCodeEntity code : codeList.codeList) {
                JSONObject obj = new JSONObject();
                obj.put("cityid", code.getCityid());
                obj.put("timestamp", "");
                if (!TextUtils.isEmpty(code.getCode())) {
                    obj.put("authcode", code.getCode());
                    codelist.put(obj);
                }
            }
            codeobj.put("citys", codelist);
            result = codeobj.toString();
        } catch (Exception e) {
            Lg.e("VioAddOrModifyCarServant, param err:"+e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the arguments for the later callbacks, then posts without retries: to the captcha
     * endpoint when isSubmitWithCode is true, otherwise to the add-or-update endpoint. carEntity
     * must be non-null in both modes because getPostParams reads its fields either way. codeList
     * must be non-null when isSubmitWithCode is true.
     */
    public void addCar(VioCarEntity carEntity, boolean isSubmitWithCode, VioCodeList codeList, ResponseListener<VioAddCarResult> listener) {
        this.carEntity = carEntity;
        this.paramCodeList = codeList;
        this.isSubmitWithCode = isSubmitWithCode;
        // 1 = POST
        setMethod(1);
        setRetryPolicyEnable(false);
        if (isSubmitWithCode) {
            getData("https://platform.api.example/platform_v8.2.0/api/violateQuery/addViolationCaptcha", listener, PlatformHttpQueue.getQueue());
        }else {
            getData("https://platform.api.example/platform_v8.2.0/api/violateQuery/addOrUpdateQueryCar", listener, PlatformHttpQueue.getQueue());
        }
    }


    /**
     * Builds the form body from the client and device identifiers, the car fields and, in captcha
     * mode, the verifycodes JSON. A null user token is sent as an empty auth value.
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
        params.put("net", getVioNetType(PluginContext.getInstance().getContext()));
        // In captcha mode the car id comes from the code list passed to addCar rather than from
        // carEntity.
        if (isSubmitWithCode) {
            params.put("carid", String.valueOf(paramCodeList.carid));
        }else {
            params.put("carid", String.valueOf(carEntity.getCarid()));
        }
        params.put("brandtype", String.valueOf(carEntity.getCarType()));
        params.put("carnumber", carEntity.getCarNum());
        params.put("brandid", String.valueOf(carEntity.getBrandId()));
        params.put("seriesid", String.valueOf(carEntity.getSeriesId()));
        params.put("specid", String.valueOf(carEntity.getSpecId()));
        params.put("querycityids", carEntity.getCityIds());
        params.put("enginenum", carEntity.getEnginenumber());
        params.put("framenum", carEntity.getFramenumber());
        params.put("registernum", "");
        params.put("username", carEntity.getUsername());
        params.put("userpwd", carEntity.getUserpwd());
        params.put("memo", carEntity.getCarName());
        params.put("iscomplete", "1");
        if (isSubmitWithCode) {
            String codeJson = generateCodeJsonParams(paramCodeList);
            params.put("verifycodes", codeJson);
        }
        // _timestamp is put before signing so that _sign covers it; a parameter added after
        // getPostSignature would not be part of the signature.
        params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
        String signature = getPostSignature(params,PlatformAPI.getPlatformAPIKey());
        params.put("_sign", signature);
        printParamLog(params, "https://platform.api.example/platform_v8.2.0/api/violateQuery/addOrUpdateQueryCar");
        return params;
    }

    /**
     * Writes the URL and every parameter at debug level, with the auth and userpwd values masked.
     */
    private void printParamLog(Map<String, String> params, String URL) {
        Lg.d("POST URL:" + URL);
        Lg.d("POST DATA:");
        if (params != null) {
            for (String key : params.keySet()) {
                // keep credentials out of the log
                if ("auth".equals(key) || "userpwd".equals(key)) {
                    Lg.d(key + "=***");
                } else {
                    Lg.d(key + "=" + params.get(key));
                }
            }
        }
    }

    @Override
    public VioAddCarResult parseData(String text) throws Exception {
        VioAddCarResult result = new VioAddCarResult();
        // getJSONObject("result") runs before the return code is checked, so a reply without a
        // result object throws for every return code.
        JSONObject root = new JSONObject(text);
        result.returncode = root.getInt("returncode");
        result.message = root.getString("message");
        JSONObject jresult = root.getJSONObject("result");
        // -50 means the server needs captcha input. Each city entry becomes a VioCodeEntity
        // holding its image (authimage) and prompt (authinfo), and every entry is tagged with the
        // carid the server reports.
        if (result.returncode == -50) {
            VioCodeList vioCodeList = new VioCodeList();
            vioCodeList.codeList = new ArrayList<>();
            vioCodeList.carid = jresult.getInt("carid");
            JSONArray jcitys = jresult.getJSONArray("citys");
            for (int i = 0; i < jcitys.length(); i++) {
                JSONObject jcity = jcitys.getJSONObject(i);
                VioCodeEntity codeEntity = new VioCodeEntity();
                codeEntity.setCarid(vioCodeList.carid);
                codeEntity.setCityid(jcity.getInt("cityid"));
                codeEntity.setCodebase64(jcity.getString("authimage"));
                codeEntity.setCodedesc(jcity.getString("authinfo"));
                vioCodeList.codeList.add(codeEntity);
            }
            result.codeList = vioCodeList;
        }else if (result.returncode == 0){

            // 0 means success. The car is stamped with the local current time as its creation time
            // and gets the server-assigned carid. The city groups, codes and violations built
            // below are keyed on that carid.
            result.isShowPayButton = jresult.optBoolean("isshowpaybutton");
            result.payurl = jresult.optString("payurl");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date();
            String createtime = formatter.format(curDate);
            carEntity.setCreateTime(createtime);
            carEntity.setCarid(jresult.getInt("carid"));
            if (jresult.has("logourl"))
                carEntity.setCarLogo(jresult.getString("logourl"));
            ArrayList<VioViolationEntity> violationList = new ArrayList<>();
            ArrayList<VioCityGroupEntity> cityGroupList = new ArrayList<>();
            VioCodeList vioCodeList = new VioCodeList();
            vioCodeList.codeList = new ArrayList<>();
            vioCodeList.carid = carEntity.getCarid();
            JSONArray jcitys = jresult.getJSONArray("citys");
            for (int i = 0; i < jcitys.length(); i++) {
                JSONObject jcity = jcitys.getJSONObject(i);
                VioCityGroupEntity cityGroup = new VioCityGroupEntity();
                cityGroup.setCarid(carEntity.getCarid());
                cityGroup.setCityid(jcity.getInt("cityid"));
                cityGroup.setCityname(jcity.getString("cityname"));
                String stamp = jcity.getString("timestamp");
                cityGroup.setTimestamp(stamp);
                if (jcity.has("violationurl"))
                    cityGroup.setViolationurl(jcity.getString("violationurl"));
                if (jcity.has("violationmsg"))
                    cityGroup.setViolationmsg(jcity.getString("violationmsg"));
                cityGroupList.add(cityGroup);
                String authimage = jcity.getString("authimage");
                String codedesc = jcity.getString("authinfo");
                // Cities that still return a captcha image are also queued as codes, so a
                // successful reply can carry follow-up captchas. Cities with an empty authimage
                // are skipped.
                if (!TextUtils.isEmpty(authimage)) {
                    vioCodeList.codeList.add(new VioCodeEntity(carEntity.getCarid(), cityGroup.getCityid(), cityGroup.getCityname(), authimage, codedesc,stamp));
                }
                // Every violation record of the city is flattened into one list and tagged with
                // this car and city.
                JSONArray jvios = jcity.getJSONArray("violationdata");
                for (int j = 0; j < jvios.length(); j++) {
                    JSONObject jvio = jvios.getJSONObject(j);
                    VioViolationEntity vioEntity = new VioViolationEntity();
                    vioEntity.setCarid(carEntity.getCarid());
                    vioEntity.setRecordid(jvio.getInt("recordid"));
                    vioEntity.setCityid(cityGroup.getCityid());
                    vioEntity.setDesc(jvio.getString("content"));
                    vioEntity.setLoc(jvio.getString("location"));
                    vioEntity.setPay(jvio.getInt("pay"));
                    vioEntity.setScore(jvio.getInt("score"));
                    vioEntity.setTime(jvio.getString("time"));
                    vioEntity.setLat(jvio.getDouble("lat"));
                    vioEntity.setLng(jvio.getDouble("lng"));

                    violationList.add(vioEntity);
                }
            }
            result.cityGroupList = cityGroupList;
            result.violationList = violationList;
            result.codeList = vioCodeList;

            // taskitems is optional; when it is absent, taskList is not set here.
            if (jresult.has("taskitems")) {
                ArrayList<VioTaskEntity> taskList = new ArrayList<>();
                JSONArray jtasks = jresult.getJSONArray("taskitems");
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
                    taskList.add(taskEntity);
                }
                result.taskList = taskList;
            }
        }

        // For any other return code only returncode and message are filled, but carEntity is
        // attached in every case.
        result.carEntity = carEntity;
        return result;
    }

    /**
     * Validates a reply before parseData runs. The reply must be JSON with both returncode and
     * message, and the code must be 0 or -50. Any other code fails with a message from
     * VioErrCodeMap. Its default text depends on the car's id: carid 0 gets the add-failure text,
     * and any other id gets the modify-failure text. Malformed JSON fails with code -1.
     */
    public IDataChecker getDataChecker() {
        return new IDataChecker(){
            public CheckerResult checkData(String data) {
                CheckerResult result;
                try {
                    JSONObject root = new JSONObject(data);
                    if (!root.has("returncode")) {
                        Lg.e("VioAddOrModifyCarServant, checkData:"+data);
                        return new CheckerResult(false, -1,  "data has no 'returncode' param!");
                    }
                    int returnCode = root.getInt("returncode");
                    int returnCodeSuccess = 0;
                    int returnCodeWithCode = -50;//-50, 需要验证码
                    if (!root.has("message")) {
                        Lg.e("VioAddOrModifyCarServant, checkData:"+data);
                        return new CheckerResult(false, -1, "data has no 'message' param!");
                    }
                    String message = root.getString("message");
                    if ((returnCode != returnCodeWithCode) && (returnCode != returnCodeSuccess)) {
                        Lg.e("VioAddOrModifyCarServant, checkData:"+data);
                        if (carEntity.getCarid() == 0)
                            message = VioErrCodeMap.getMsg(returnCode, "添加车辆失败", message);
                        else
                            message = VioErrCodeMap.getMsg(returnCode, "修改车辆失败", message);
                        return new CheckerResult(false, returnCode, message);
                    }
                    result = new CheckerResult(true, returnCode, message);
                }catch (JSONException e) {
                    e.printStackTrace();
                    result = new CheckerResult(false, -1, e.getMessage());
                }
                return result;
            }
        };
    }
}
