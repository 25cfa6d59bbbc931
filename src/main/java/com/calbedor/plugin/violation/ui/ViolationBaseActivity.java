/*
 * Plugin activities extend this class for two things: it pins the font scale at 1.0 on every
 * getResources call, so text ignores the system font size, and it supplies a no-op skin-change
 * hook.
 */
package com.calbedor.plugin.violation.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.calbedor.mainlib.core.BaseFragmentActivity;

public class ViolationBaseActivity extends BaseFragmentActivity {
	
	public Resources getResources() 
	{
		Resources res = super.getResources();
		if (null != res) {
			Configuration config = res.getConfiguration();
			if (null != config) {
				if (config.fontScale != 1.0f) {
					// 不自动适应系统字体大小
					config.fontScale = 1.0f;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}

		return res;
	}

	public void onSkinChangedFragmentActivity() 
	{
	}
	
}
