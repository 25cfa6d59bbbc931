// Stand-in for the host app's base FragmentActivity (support library): skin-change hook.
package com.calbedor.mainlib.core;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	/** Re-applies colours and drawables after a skin change. */
	public void onSkinChangedFragmentActivity() {
	}
}
