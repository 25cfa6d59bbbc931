// Stand-in for the host app's base Activity: fills static UI right after setContentView, skin hook, page-view tracking.
package com.calbedor.mainlib.core;

import android.app.Activity;

import com.calbedor.mainlib.business.analysis.UmsAnalytics;
import com.calbedor.mainlib.business.analysis.UmsParams;

public class BaseActivity extends Activity {
	/** Page-view params; subclasses set them together with the label. */
	protected UmsParams mPvParams;
	private String mPvLabel;
	private boolean mPvStarted;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		fillStaticUIData();
	}

	/** Finds the views of the layout just set; runs before setContentView returns. */
	public void fillStaticUIData() {
	}

	/** Re-applies colours and drawables after a skin change. */
	public void onSkinChangedActivity() {
	}

	public void setPvLabel(String label) {
		mPvLabel = label;
	}

	@Override
	protected void onResume() {
		super.onResume();
		beginPv();
	}

	@Override
	protected void onPause() {
		super.onPause();
		endPv();
	}

	/** Ends the running page view, if any. */
	public void endPv() {
		if (mPvStarted) {
			mPvStarted = false;
			UmsAnalytics.pvEnd(mPvLabel, mPvParams);
		}
	}

	/** Ends the running page view and begins the next one with the given params. */
	public void endLastedBeginNext(UmsParams params) {
		endPv();
		mPvParams = params;
		beginPv();
	}

	private void beginPv() {
		if (!mPvStarted && mPvLabel != null) {
			mPvStarted = true;
			UmsAnalytics.pvBegin(mPvLabel, mPvParams);
		}
	}
}
