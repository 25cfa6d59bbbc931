/*
 * Hosts one of two violation detail pages in the transit_stub container: a picture page built from
 * a URL, or a map page built from a violation entity. The static invoke overloads start it with a
 * TRANSIT_TO code and a matching extra, and onCreate turns those into a fragment. Any launch
 * without a recognised code is treated as a URI launch, and the URI's query parameters are parsed
 * into a new entity for the map page. The Baidu SDK is initialised first, at most once per
 * application instance.
 */
package com.calbedor.plugin.violation.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.mainlib.core.AHBaseApplication;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.fragment.VioDetailMapFragment;
import com.calbedor.plugin.violation.fragment.VioDetailPicFragment;

/**
 * Opens the map page for a violation (the extras of invoke, or a location read from the
 * launching intent's data URI), or the picture page for a result URL.
 */
public class VioTransitActivity extends ViolationBaseActivity {

	private Fragment mFragment;
	private FragmentManager mFragmentManager;

	/**
	 * Stays at -1 when the intent has no TRANSIT_TO extra. That matches neither page code, so
	 * onCreate takes the URI branch.
	 */
	private int mTransitValue = -1;// default
	public static final String TRANSIT_TO = "TRANSIT_TO";
	public static final int VIO_CAR_DETAIL_PIC = 0;
	public static final int VIO_CAR_DETAIL_MAP = 1;

	public static final String PARAM_KEY_VIO_ENTITY = "k1";
	public static final String PARAM_KEY_VIO_URL = "url";

	public final static void invoke(Context cxt, VioViolationEntity entity) {
		Intent intent = new Intent(cxt, VioTransitActivity.class);
		intent.putExtra(TRANSIT_TO, VIO_CAR_DETAIL_MAP);
		intent.putExtra(PARAM_KEY_VIO_ENTITY, entity);
		cxt.startActivity(intent);
	}

	public final static void invoke(Context cxt, String vioResultUrl) {
		Intent intent = new Intent(cxt, VioTransitActivity.class);
		intent.putExtra(TRANSIT_TO, VIO_CAR_DETAIL_PIC);
		intent.putExtra(PARAM_KEY_VIO_URL, vioResultUrl);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mFragmentManager = getSupportFragmentManager();

		// The plugin's context, not this activity, is passed to the SDK initialiser, and the flag
		// check skips the call on later launches.
		if (!AHBaseApplication.getInstance().isInitBaiduSDK())
		{
			AHBaseApplication.getInstance().initBaiduSDK(
					PluginContext.getInstance().getContext());
		}
		setContentView(R.layout.transit);
		// Started by invoke(): TRANSIT_TO names the page and the extras carry its data.
		mTransitValue = getIntent().getIntExtra(TRANSIT_TO, mTransitValue);
		if (mTransitValue == VIO_CAR_DETAIL_PIC || mTransitValue == VIO_CAR_DETAIL_MAP) {
			mFragment = mTransitValue == VIO_CAR_DETAIL_PIC ? VioDetailPicFragment.newInstance(getIntent().getStringExtra(PARAM_KEY_VIO_URL))
					: VioDetailMapFragment.newInstance((VioViolationEntity) getIntent().getSerializableExtra(PARAM_KEY_VIO_ENTITY));
			mFragmentManager.beginTransaction().replace(R.id.transit_stub, mFragment).commit();
			// Returning here keeps an invoke launch from reaching the URI parsing below.
			return;
		}
		Uri uri = this.getIntent().getData();

		String loc = uri.getQueryParameter("loc");
		String lat = uri.getQueryParameter("lat");
		String lng = uri.getQueryParameter("lng");
		String desc = uri.getQueryParameter("desc");
		
		VioViolationEntity vioEntity = new VioViolationEntity();
		// Double.parseDouble throws on a missing or non-numeric value, for example lat=abc. The
		// catch then sets 0, 0, an empty loc and the toast's message as desc, so the map page
		// still opens.
		try {
			vioEntity.setLat(Double.parseDouble(lat));
			vioEntity.setLng(Double.parseDouble(lng));
			vioEntity.setDesc(desc);
			vioEntity.setLoc(loc);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "违章地址定位错误", Toast.LENGTH_SHORT).show();
			vioEntity.setLat(0);
			vioEntity.setLng(0);
			vioEntity.setDesc("违章地址定位错误");
			vioEntity.setLoc("");
		}

		mFragment = VioDetailMapFragment.newInstance(vioEntity);

		if (mFragment == null)
			finish();
		else
			mFragmentManager.beginTransaction().replace(R.id.transit_stub, mFragment).commit();			
		
	}

	// Instance state is deliberately not saved.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onSkinChangedFragmentActivity() {}

}
