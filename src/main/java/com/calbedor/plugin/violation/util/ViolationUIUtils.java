/*
 * Puts the back-icon selector on the left of a TextView, drawn as an 18 dp square converted to
 * pixels.
 */
package com.calbedor.plugin.violation.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.calbedor.commontools.android.ScreenUtils;
import com.calbedor.plugin.violation.R;

public class ViolationUIUtils
{
	public static void changeBackIcon(Context context, TextView tv)
	{
		Resources resource = context.getResources();
		Drawable backBtn = resource
				.getDrawable(R.drawable.bar_btn_icon_returntext_selector);
		int pxSize = ScreenUtils.dpToPxInt(context, 18);
		// setCompoundDrawables draws with the bounds already set, so without this call the icon
		// would have empty bounds and not show.
		backBtn.setBounds(0, 0, pxSize, pxSize);
		tv.setCompoundDrawables(backBtn, null, null, null);
	}
}
