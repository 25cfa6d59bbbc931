// Stand-in for the host app's skin resources: the named colours and the logo drawable of the light skin.
package com.calbedor.mainlib.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Map;

public class ResUtil {
	private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();

	static {
		COLORS.put("ahlib_bgcolor01", 0xFFFFFFFF); // bars, rows
		COLORS.put("ahlib_bgcolor03", 0xFFF0F0F0); // page
		COLORS.put("ahlib_bgcolor04", 0xFFE6E6E6); // list divider
		COLORS.put("ahlib_bgcolor08", 0xFFE8453C); // delete block (white text)
		COLORS.put("ahlib_bgcolor12", 0xFF3D7BD9); // selected mark
		COLORS.put("ahlib_bgcolor25", 0xFF4A90E2); // edit block (white text)
		COLORS.put("ahlib_bgcolor28", 0xFFEFEFF4); // section label, tip strip
		COLORS.put("ahlib_bgcolor29", 0xFFFFFFFF); // cards, header
		COLORS.put("ahlib_bgcolor31", 0xFFF5F5F5); // list page
		COLORS.put("ahlib_bgcolor33", 0xFFDDDDDD); // divider line
		COLORS.put("ahlib_textcolor01", 0xFF999999); // secondary, time
		COLORS.put("ahlib_textcolor02", 0xFF3D7BD9); // link, back, selected
		COLORS.put("ahlib_textcolor03", 0xFF333333); // title, body
		COLORS.put("ahlib_textcolor04", 0xFF666666); // detail
		COLORS.put("ahlib_textcolor05", 0xFF999999); // hint
		COLORS.put("ahlib_textcolor06", 0xFF222222); // list names
		COLORS.put("ahlib_textcolor07", 0xFFE8453C); // fines, points
		COLORS.put("ahlib_textcolor09", 0xFFFFFFFF); // on coloured blocks
		COLORS.put("ahlib_textcolor10", 0xFFB0B0B0); // disabled
		COLORS.put("ahlib_textcolor17", 0xFFFF7A00); // new-violation tip
	}

	public static int getColor(Context context, String name) {
		Integer color = COLORS.get(name);
		if (color == null) {
			throw new Resources.NotFoundException("color " + name);
		}
		return color;
	}

	public static Drawable getDrawable(Context context, String name) {
		if (!"ahlib_logo_80_80".equals(name)) {
			throw new Resources.NotFoundException("drawable " + name);
		}
		GradientDrawable logo = new GradientDrawable();
		logo.setColor(0xFFD0D5DC);
		logo.setSize(80, 80);
		return logo;
	}
}
