// Stand-in for the host app's visit-path tracer aspect: logs the pages the user goes through.
package com.calbedor.ahcrashanalysis.tracer;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

public class VisitPathTracer {
	private static final String TAG = "VisitPathTracer";
	private static final VisitPathTracer INSTANCE = new VisitPathTracer();

	public static VisitPathTracer aspectOf() {
		return INSTANCE;
	}

	public void onActivityCreateBefore(JoinPoint joinPoint) {
		Log.d(TAG, "activity create " + joinPoint.getThis().getClass().getName());
	}

	public void onFragmentCreateBefore(JoinPoint joinPoint) {
		Log.d(TAG, "fragment create " + joinPoint.getThis().getClass().getName());
	}

	public void onFragmentResumeBefore(JoinPoint joinPoint) {
		Log.d(TAG, "fragment resume " + joinPoint.getThis().getClass().getName());
	}
}
