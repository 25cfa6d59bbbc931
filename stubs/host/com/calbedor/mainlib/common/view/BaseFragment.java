// Stand-in for the host app's base Fragment (support library): fills static UI once the view exists, skin hook, page-view tracking.
package com.calbedor.mainlib.common.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.mainlib.business.analysis.UmsAnalytics;
import com.calbedor.mainlib.business.analysis.UmsParams;

public class BaseFragment extends Fragment {
	/** Page-view params; subclasses set them together with the label. */
	protected UmsParams mPvParams;
	/** Subclasses clear it when their view is built; static UI data is filled on the UI thread here either way. */
	protected boolean openThread;
	private String mPvLabel;
	private boolean mPvStarted;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The view from onCreateView exists now; subclasses use its views right after super returns.
		fillStaticUIData();
		super.onActivityCreated(savedInstanceState);
	}

	/** Finds the views of the fragment's root view. */
	public void fillStaticUIData() {
	}

	/** Re-applies colours and drawables after a skin change. */
	public void onSkinChangedFragment() {
	}

	public void setPvLabel(String label) {
		mPvLabel = label;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mPvStarted && mPvLabel != null) {
			mPvStarted = true;
			UmsAnalytics.pvBegin(mPvLabel, mPvParams);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPvStarted) {
			mPvStarted = false;
			UmsAnalytics.pvEnd(mPvLabel, mPvParams);
		}
	}
}
