/*
 * Requests the series of one brand and groups them by the name of each entry in the response's
 * fctlist array. getSeriesListData stores the brand id in mBrandId before the request, and
 * parseData reads it to stamp every parsed series, so parsing uses the id of the most recent
 * request on this instance.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.text.TextUtils;

import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.common.bean.SeriesEntity;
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

public class SeriesListServant extends BaseServant<Map<String, List<SeriesEntity>>> {
    private int mBrandId;

    /**
     * 品牌中的车系列表
     * 
     * @param brandId
     * @param listener
     */
    public void getSeriesListData(final int brandId,
            final ResponseListener<Map<String, List<SeriesEntity>>> listener) {
        this.mBrandId = brandId;
        List<NameValuePair> postParams = new LinkedList<NameValuePair>();
        postParams.add(new BasicNameValuePair("b", "" + mBrandId));
        postParams.add(new BasicNameValuePair("t", "8"));
        URLFormatter urlFormatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, postParams,
                "http://api.cardata.example/cars/seriesprice");

        setMethod(0);
        getData(urlFormatter.getFormatUrl(), listener);
    }

    @Override
    public Map<String, List<SeriesEntity>> parseData(String data) throws Exception {
        // Stays null when returncode is not "0" or result is absent, so callers get null rather
        // than an empty map in those cases.
        Map<String, List<SeriesEntity>> results = null;
        JSONObject jo = new JSONObject(data);
        JSONArray jsonArray = null;
        // getString also matches a numeric 0, since org.json turns non-string values into their
        // text form.
        if (jo.getString("returncode").equals("0")) {
            if (jo.has("result")) {
                results = new LinkedHashMap<String, List<SeriesEntity>>();
                JSONObject brandJson = jo.getJSONObject("result");
                // An empty result object yields an empty map before fctlist is read, which would
                // otherwise throw.
                if (brandJson.length() == 0) {
                    return results;
                }
                jsonArray = jo.getJSONObject("result").getJSONArray("fctlist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    List<SeriesEntity> entities = new ArrayList<SeriesEntity>();
                    JSONObject labelJsonObjec = jsonArray.getJSONObject(i);
                    JSONArray listJsonArray = labelJsonObjec.getJSONArray("serieslist");
                    String key = "";
                    // Groups with an empty name are collected under the key "其他"; a repeated name
                    // keeps only its last list because put replaces it.
                    if (TextUtils.isEmpty(labelJsonObjec.getString("name"))) {
                        key = "其他";
                    }
                    else {
                        key = labelJsonObjec.getString("name");
                    }

                    for (int j = 0; j < listJsonArray.length(); j++) {
                        JSONObject listJsonObject = listJsonArray.getJSONObject(j);

                        SeriesEntity entity = new SeriesEntity();

                        entity.setId(listJsonObject.getInt("id"));
                        entity.setName(listJsonObject.getString("name"));
                        // The brand id comes from the request field, not from the response body.
                        entity.setBrandId(mBrandId);

                        entities.add(entity);
                    }
                    results.put(key, entities);
                }
            }
        }
        return results;
    }

    public Map<String, String> getPostParams() {
        return null;
    }
}
