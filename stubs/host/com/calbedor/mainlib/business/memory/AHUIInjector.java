// Stand-in for the host app's memory-watch aspect: notes each activity being created.
package com.calbedor.mainlib.business.memory;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

public class AHUIInjector {
	private static final AHUIInjector INSTANCE = new AHUIInjector();

	public static AHUIInjector aspectOf() {
		return INSTANCE;
	}

	public void onOtherActivityOnCreateBefore(JoinPoint joinPoint) {
		Log.d("MemoryInjector", "activity create " + joinPoint.getThis().getClass().getName());
	}
}
