// Stand-in for the host app's base Application: keeps the running instance and starts the map SDK once.
package com.calbedor.mainlib.core;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class AHBaseApplication extends Application {
	private static AHBaseApplication sInstance;
	private boolean mBaiduSDKInited;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}

	public static AHBaseApplication getInstance() {
		return sInstance;
	}

	public boolean isInitBaiduSDK() {
		return mBaiduSDKInited;
	}

	public void initBaiduSDK(Context context) {
		if (!mBaiduSDKInited) {
			SDKInitializer.initialize(context);
			mBaiduSDKInited = true;
		}
	}
}
