/*
 * Analytics parameter set that is tagged at construction with this plugin's package name and
 * client version.
 */
package com.calbedor.plugin.violation.common.constant;

import com.calbedor.mainlib.business.analysis.UmsParams;

public class ViolationUmsParam extends UmsParams {
	public ViolationUmsParam() {
		put("pluginname", Constant.PACKAGE_NAME, 9);
		put("pluginversion", Constant.CLIENT_VERSION, 10);
	}

}
