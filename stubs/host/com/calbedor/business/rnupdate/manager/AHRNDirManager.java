// Stand-in for the host app's downloaded-module directory manager: no module update is installed here.
package com.calbedor.business.rnupdate.manager;

public class AHRNDirManager {
	/** The installed version of the module; "0" when only the built-in one is present, as here. */
	public static String getModuleVersion(String moduleName) {
		return "0";
	}
}
