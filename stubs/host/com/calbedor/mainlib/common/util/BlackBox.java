// Stand-in for the host app's key box: decodes nothing and answers an empty key.
package com.calbedor.mainlib.common.util;

public class BlackBox {
	private static final BlackBox INSTANCE = new BlackBox();

	public static BlackBox getInstance() {
		return INSTANCE;
	}

	public String getk() {
		return "";
	}
}
