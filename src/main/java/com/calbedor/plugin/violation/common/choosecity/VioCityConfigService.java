/*
 * Keeps one process-wide city config. update() fetches in the background and swaps in a freshly
 * parsed result, while getConfigFromCache() serves the in-memory copy or lazily parses the stored
 * text; both guard mConfig with the instance lock. The stored row is keyed by TAG in HttpCacheDb,
 * and search returns an array whose element 1 is the raw text and element 2 its time. parseConfig
 * turns the JSON into sections keyed by letter.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.text.TextUtils;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.plugin.violation.common.bean.VioCityConfigResult;
import com.calbedor.plugin.violation.common.bean.VioCityEntity;
import com.calbedor.plugin.violation.common.bean.VioProvinceEntity;
import com.calbedor.plugin.violation.common.storage.HttpCacheDb;
import com.calbedor.plugin.violation.common.util.Lg;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市配置: the raw getCityConfigInfo answer is kept in the httpcache table (time = its
 * ctimestamp) and parsed once into memory. update() asks the server with the cached ctimestamp;
 * an answer without provinces means the cached config is still current.
 */
public class VioCityConfigService {
	public static final String TAG = "VioCityConfigService";

	/**
	 * Built lazily in getInstance, whose class-level lock means concurrent first calls still
	 * create only one instance.
	 */
	private static VioCityConfigService mInstance = null;

	/**
	 * Shared between update's callback and getConfigFromCache; it is written and read only while
	 * holding this instance's monitor.
	 */
	private VioCityConfigResult mConfig;

	private VioCityConfigService() {
	}

	public static synchronized VioCityConfigService getInstance() {
		if (mInstance == null) {
			mInstance = new VioCityConfigService();
		}
		return mInstance;
	}

	/**
	 * 请求最新的城市配置 (plug-in start). A new config replaces the cache and the parsed copy.
	 */
	public void update() {
		String[] cache = HttpCacheDb.getInstance().search(TAG);
		// Sends "0" when either the text or its time is missing, so a row lacking one part counts
		// as no cache at all; for example, a stored time with empty text still sends "0".
		String ctimestamp = TextUtils.isEmpty(cache[1]) || TextUtils.isEmpty(cache[2]) ? "0" : cache[2];
		new VioCityConfigServant().getCityConfigData(ctimestamp, new ResponseListener<String[]>() {
			@Override
			public void onReceiveData(String[] data, EDataFrom from, Object tag) {
				// A null answer or empty text leaves both the stored row and mConfig untouched.
				if (data == null || TextUtils.isEmpty(data[0])) {
					return;
				}
				try {
					VioCityConfigResult result = parseConfig(data[0]);
					// Checked before touching the store, so an answer that parses to no sections
					// never wipes the existing row.
					if (!result.mList.isEmpty()) {
						HttpCacheDb tc = HttpCacheDb.getInstance();
						// Removes the old row before storing the new text with its time data[1],
						// which the next update() reads back as ctimestamp.
						tc.delete(TAG);
						tc.add(TAG, data[0], data[1]);
						// Takes the monitor that getConfigFromCache holds, so the swap cannot
						// interleave with a lazy parse and later readers see the new result.
						synchronized (VioCityConfigService.this) {
							mConfig = result;
						}
					}
				} catch (Exception e) {
					// A malformed answer is dropped; the store and memory keep the previous
					// config.
					Lg.e("VioCityConfigService, parse err:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 城市配置 from memory, else parsed from the cached answer; null when nothing is cached yet.
	 */
	public synchronized VioCityConfigResult getConfigFromCache() {
		// Only the first call, or a call after a failed parse, reads the store; later calls return
		// the same object.
		if (mConfig == null) {
			String content = HttpCacheDb.getInstance().search(TAG)[1];
			// Empty text means nothing was ever stored, so null is returned.
			if (!TextUtils.isEmpty(content)) {
				try {
					mConfig = parseConfig(content);
				} catch (Exception e) {
					// A corrupt stored row leaves mConfig null, so the next call tries the parse
					// again.
					Lg.e("VioCityConfigService, cache err:" + e.getMessage());
				}
			}
		}
		return mConfig;
	}

	/**
	 * Provinces grouped by their upper-cased first letter (the section title); each city's parent
	 * is the province it is listed under.
	 */
	private static VioCityConfigResult parseConfig(String rawData) throws Exception {
		VioCityConfigResult config = new VioCityConfigResult();
		// A TreeMap keeps sections sorted by title, so "A" comes before "B" whatever order the
		// answer lists them in.
		config.mList = new TreeMap<String, List<VioProvinceEntity>>();
		JSONObject resultJson = new JSONObject(rawData).getJSONObject("result");
		// The id array is optional; when it is absent the loop is skipped.
		JSONArray singles = resultJson.optJSONArray("singleprovinceids");
		for (int i = 0; singles != null && i < singles.length(); i++) {
			config.singleProvinceIdList.add(singles.getInt(i));
		}
		JSONArray provinces = resultJson.optJSONArray("provinces");
		for (int i = 0; provinces != null && i < provinces.length(); i++) {
			JSONObject jprovince = provinces.getJSONObject(i);
			VioProvinceEntity province = new VioProvinceEntity();
			province.setProvinceid(jprovince.getInt("provinceid"));
			province.setName(jprovince.getString("name"));
			// citys is required: getJSONArray throws when it is absent and fails the whole parse.
			JSONArray citys = jprovince.getJSONArray("citys");
			for (int j = 0; j < citys.length(); j++) {
				JSONObject jcity = citys.getJSONObject(j);
				VioCityEntity city = new VioCityEntity();
				city.setCityid(jcity.getInt("cityid"));
				city.setName(jcity.getString("name"));
				// The parent comes from the enclosing province, not from the city's own JSON.
				city.setParent(province.getProvinceid());
				// optInt gives 0 for an absent length, which VioAddCarActivity treats as not
				// required.
				city.setRegisternumlen(jcity.optInt("registernumlen"));
				city.setFramenumlen(jcity.optInt("framenumlen"));
				city.setEnginenumlen(jcity.optInt("enginenumlen"));
				// Passing null as the fallback keeps an absent supportnum or loginurl null rather
				// than empty text.
				city.setSupportnum(jcity.optString("supportnum", null));
				city.setSupport(jcity.optInt("support"));
				city.setSupportoversize(jcity.optInt("supportoversize"));
				city.setLoginurl(jcity.optString("loginurl", null));
				province.getCityList().add(city);
			}
			// Upper-casing puts "a" and "A" in one section; a province without firstletter throws
			// and fails the parse.
			String title = jprovince.getString("firstletter").toUpperCase();
			List<VioProvinceEntity> section = config.mList.get(title);
			if (section == null) {
				section = new ArrayList<VioProvinceEntity>();
				config.mList.put(title, section);
			}
			// Provinces keep their answer order within a section.
			section.add(province);
		}
		return config;
	}
}
