/*
 * Requests the specs of one series and groups them by the name of each entry in the response's
 * list array, alongside two static helpers that turn name-value pairs into dash-joined path
 * suffixes. getSpecListData saves the brand and series ids in fields before the request, and
 * parseData copies both onto every parsed spec, so results carry the ids of the most recent
 * request on this instance.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.text.TextUtils;

import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.common.bean.SpecEntity;
import com.calbedor.plugin.violation.common.util.BaseServant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpecListServant extends BaseServant<Map<String, List<SpecEntity>>> {
    private int mBrandId;
    private int mSeriesId;

    /**
     * 根据json格式地址要求进行参数拼接
     * 
     * @param mPostParams
     */
    public static String RegroupJsonParams(List<NameValuePair> mPostParams) {
        // Returns an empty string for a null list; otherwise each pair becomes a dash, its name
        // and its value after a fixed prefix. Example: pairs b=5 and t=8 give
        // "-a2-pm2-v1.6.0-b5-t8.json".
        String strUrl = "";
        if (mPostParams != null) {
            StringBuilder tempstr = new StringBuilder();
            tempstr.append("-a2-pm2-v" + "1.6.0");
            for (int i = 0; i < mPostParams.size(); i++) {
                NameValuePair pp = mPostParams.get(i);
                tempstr.append("-" + pp.getName());
                tempstr.append(pp.getValue());
            }
            tempstr.append(".json");

            strUrl = tempstr.toString();
        }
        return strUrl;
    }

    /**
     * 根据html格式地址要求进行参数拼接
     * 
     * @param mPostParams
     */
    public static String RegroupHtmlParams(List<NameValuePair> mPostParams) {
        // Same joining without a prefix: ss=12 gives "-ss12.html", an empty list gives ".html",
        // and null gives an empty string.
        String strUrl = "";
        if (mPostParams != null) {
            StringBuilder tempstr = new StringBuilder();
            for (int i = 0; i < mPostParams.size(); i++) {
                NameValuePair pp = mPostParams.get(i);
                tempstr.append("-" + pp.getName());
                tempstr.append(pp.getValue());
            }
            tempstr.append(".html");
            strUrl = tempstr.toString();
        }
        return strUrl;
    }

    /**
     * 车系中的车型列表
     * 
     * @param brandId
     * @param seriesId
     * @param listener
     */
    public void getSpecListData(final int brandId, final int seriesId,
            final ResponseListener<Map<String, List<SpecEntity>>> listener) {
        this.mBrandId = brandId;
        this.mSeriesId = seriesId;
        List<NameValuePair> postParams = new LinkedList<NameValuePair>();
        // Only the series id is sent; the brand id is kept just to stamp the parsed entities.
        postParams.add(new BasicNameValuePair("t", "0x001c"));
        postParams.add(new BasicNameValuePair("ss", "" + mSeriesId));
        URLFormatter urlFormatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, postParams,
                "http://api.cardata.example/cars/specslist");
        setMethod(0);
        getData(urlFormatter.getFormatUrl(), listener);
    }

    @Override
    public Map<String, List<SpecEntity>> parseData(String data) throws Exception {
        // LinkedHashMap keeps the groups in the order the response lists them.
        Map<String, List<SpecEntity>> results = new LinkedHashMap<String, List<SpecEntity>>();

        JSONObject jo = new JSONObject(data);
        // No returncode check here: a body without a result object throws, and that exception
        // leaves parseData.
        JSONObject result = jo.getJSONObject("result");

        JSONArray jsonArray = result.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject levelJsonObjec = jsonArray.getJSONObject(i);
            JSONArray listJsonArray = levelJsonObjec.getJSONArray("speclist");
            List<SpecEntity> entities = new ArrayList<SpecEntity>();

            for (int j = 0; j < listJsonArray.length(); j++) {
                JSONObject listJsonObject = listJsonArray.getJSONObject(j);

                SpecEntity entity = new SpecEntity();
                entity.setId(listJsonObject.getInt("id"));
                entity.setName(listJsonObject.getString("name"));
                // Both ids come from the fields set in getSpecListData, not from the response.
                entity.setBrandId(mBrandId);
                entity.setSeriesId(mSeriesId);

                entities.add(entity);
            }

            // An empty group name becomes the key "其他"; a name seen twice keeps only the last
            // group's specs.
            String key = "";
            if (TextUtils.isEmpty(levelJsonObjec.getString("name"))) {
                key = "其他";
            }
            else {
                key = levelJsonObjec.getString("name");
            }

            results.put(key, entities);
        }
        return results;
    }

    public Map<String, String> getPostParams() {
        return null;
    }
}
