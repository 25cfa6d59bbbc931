// Stand-in for the host app's request helpers: the common failure tip.
package com.calbedor.mainlib.common.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.calbedor.mainlib.core.AHBaseApplication;
import com.calbedor.net.error.AHError;

public class ServantUtils {
	/** Shows the error's message as a toast. */
	public static void commmonFailedTips(AHError error) {
		String msg = error == null || TextUtils.isEmpty(error.errorMsg) ? "请求失败，请稍后重试" : error.errorMsg;
		Toast.makeText(AHBaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
