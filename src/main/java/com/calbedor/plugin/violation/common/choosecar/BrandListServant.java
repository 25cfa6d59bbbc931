/*
 * Fetches the car brand list grouped by initial letter, delivering any cached copy first and then
 * asking the server for a list newer than the cached one. getBrandListData reads the cache,
 * records its timestamp in localTime, hands the cached map to the listener, and then sends that
 * timestamp in the network request. parseData turns a response body into an ordered
 * letter-to-brands map and rewrites the cache when the parsed timestamp differs from localTime, so
 * localTime must be set before any parse for that comparison to mean anything.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.text.TextUtils;

import com.calbedor.mainlib.common.util.URLFormatter;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.common.bean.BrandEntity;
import com.calbedor.plugin.violation.common.storage.HttpCacheDb;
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

public class BrandListServant extends BaseServant<Map<String, List<BrandEntity>>> {
    public static final String TAG = "BrandListServant";

    /**
     * Timestamp of the cached list, 0 when there is none or it could not be parsed; parseData
     * compares the server timestamp against it to decide whether to rewrite the cache.
     */
    private long localTime = 0;

    /**
     * 
     * 品牌列表
     * @param listener
     */
    public void getBrandListData(final ResponseListener<Map<String, List<BrandEntity>>> listener) {
        // Index 1 is read as the cached response body and index 2 as its timestamp string, the two
        // values parseData stores with add.
        String[] result = HttpCacheDb.getInstance().search(TAG);
        if (result[2] != null) {
            localTime = getLong(result[2]);
        }
        if (!TextUtils.isEmpty(result[1])) {
            try {
                Map<String, List<BrandEntity>> data = parseData(result[1]);
                listener.onReceiveData(data, EDataFrom.FromCache, null);
            }
            catch (Exception e) {
                // An unreadable cached body is treated as no cache, so the request below uses ts 0
                // and asks for the full list.
                localTime = 0;
            }
        }

        List<NameValuePair> postParams = new LinkedList<NameValuePair>();
        postParams.add(new BasicNameValuePair("ts", String.valueOf(localTime)));
        URLFormatter urlFormatter = new URLFormatter(URLFormatter.EParamType.HTML_PARAM,
                URLFormatter.EParamInfo.PM, postParams,
                "http://api.cardata.example/cars/brands");

        setMethod(0);
        // With ts=0 the full list is requested and delivered to the listener. With a nonzero ts
        // the server answers an empty list while the cached one is current, so only a newer list
        // reaches the listener after the cached data.
        if (localTime == 0) {
            getData(urlFormatter.getFormatUrl(), listener);
        }
        else {
            getData(urlFormatter.getFormatUrl(), new ResponseListener<Map<String, List<BrandEntity>>>() {
                @Override
                public void onReceiveData(Map<String, List<BrandEntity>> data, EDataFrom dataFrom, Object tag) {
                    // Example: with a cached timestamp of 1500, an empty answer is dropped here,
                    // while a list parsed under timestamp 1600 has already been written to the
                    // cache by parseData and is passed on.
                    if (!data.isEmpty()) {
                        listener.onReceiveData(data, dataFrom, tag);
                    }
                }
            });
        }
    }

    /**
     * Returns 0 for null or non-numeric text, since parseLong throws on both and the exception is
     * swallowed.
     */
    private long getLong(String value) {
        long longF = 0;
        try {
            longF = Long.parseLong(value);
        }
        catch (Exception e) {
            // not a number: fall back to 0
        }
        return longF;
    }

    @Override
    public Map<String, List<BrandEntity>> parseData(String data) throws Exception {
        // LinkedHashMap keeps the letter sections in the order the server sent them.
        Map<String, List<BrandEntity>> results = new LinkedHashMap<String, List<BrandEntity>>();
        JSONObject jo = new JSONObject(data);
        // A body without returncode throws here; on the cache path that lands in the catch that
        // resets localTime.
        int ret = jo.getInt("returncode");
        long timeStamp = 0;
        JSONArray jsonArray;
        // Any nonzero returncode or a missing result leaves the map empty, and an empty map never
        // touches the cache below.
        if (ret == 0 && jo.has("result")) {
            JSONObject joResult = jo.getJSONObject("result");
            timeStamp = joResult.getLong("timestamp");
            jsonArray = joResult.getJSONArray("brandlist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject labelJsonObjec = jsonArray.getJSONObject(i);
                JSONArray listJsonArray = labelJsonObjec.getJSONArray("list");
                String key = labelJsonObjec.getString("letter");

                List<BrandEntity> entities = new ArrayList<BrandEntity>();
                for (int j = 0; j < listJsonArray.length(); j++) {
                    JSONObject listJsonObject = listJsonArray.getJSONObject(j);

                    BrandEntity entity = new BrandEntity();

                    entity.setId(listJsonObject.getInt("id"));
                    entity.setName(listJsonObject.getString("name"));
                    entity.setIconUrl(listJsonObject.getString("imgurl"));

                    entities.add(entity);
                }
                // A letter that appears twice keeps only its last list, because put replaces the
                // earlier one.
                results.put(key, entities);
            }
        }
        // This runs for both cached and network bodies. The cache is rewritten only when something
        // parsed under another timestamp than the cached one. The server timestamp stored here is
        // sent back later as ts.
        if (results.size() > 0 && timeStamp != localTime) {
            HttpCacheDb tc = HttpCacheDb.getInstance();
            tc.delete(TAG);
            tc.add(TAG, data, timeStamp + "");
        }
        return results;
    }

    public Map<String, String> getPostParams() {
        return null;
    }
}
