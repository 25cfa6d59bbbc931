// Stand-in for the host app's UI-analysis aspect: notes activity creation and runs fragment view creation.
package com.calbedor.uianalysis;

import android.util.Log;
import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

public class AHUIInjector {
	private static final String TAG = "AHUIInjector";
	private static final AHUIInjector INSTANCE = new AHUIInjector();

	public static AHUIInjector aspectOf() {
		return INSTANCE;
	}

	public void onOtherActivityOnCreateBefore(JoinPoint joinPoint) {
		Log.d(TAG, "activity create " + joinPoint.getThis().getClass().getName());
	}

	/** Runs the fragment's own onCreateView body and returns the view it makes. */
	public View aroundAllFragmentCreateView(ProceedingJoinPoint joinPoint) {
		Log.d(TAG, "fragment create view " + joinPoint.getThis().getClass().getName());
		try {
			return (View) joinPoint.proceed();
		} catch (RuntimeException e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
