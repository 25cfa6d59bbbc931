// Stand-in for the host app's signed-in user: id and token come from system properties, relogin is a toast.
package com.calbedor.mainlib.common.user;

import android.widget.Toast;

import com.calbedor.mainlib.core.AHBaseApplication;

public class UserHelper {
	/** System property with the signed-in user's id (0 = nobody signed in). */
	private static final String USER_ID_PROPERTY = "calbedor.user.id";
	/** System property with the signed-in user's token (unset = none). */
	private static final String USER_TOKEN_PROPERTY = "calbedor.user.token";

	public static int getUserId() {
		return Integer.getInteger(USER_ID_PROPERTY, 0);
	}

	public static String getUserToken() {
		return System.getProperty(USER_TOKEN_PROPERTY);
	}

	/** The sign-in has expired: asks the user to sign in again. */
	public static void showRelogin() {
		Toast.makeText(AHBaseApplication.getContext(), "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
	}
}
