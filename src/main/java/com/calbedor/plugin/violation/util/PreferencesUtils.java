/*
 * A single shared instance reads and writes boolean flags in the private preferences file named by
 * SPNAME. getKeyFirst returns true for any key that was never saved, so a flag reads as first
 * until saveKeyFirst stores false. commit writes synchronously on the calling thread.
 */
package com.calbedor.plugin.violation.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils
{
	private static PreferencesUtils instance = new PreferencesUtils(); 
	public static PreferencesUtils getInstance()
	{
		return instance;
	}

	final static String SPNAME = "VIOLATION_SPNAME";

	private PreferencesUtils()
	{
		super();
	}
	
	public void saveKeyFirst(Context context, String key, boolean isFirst)
	{ 
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit(); 
		editor.putBoolean(key, isFirst); 
		editor.commit(); 
	} 
	
	public boolean getKeyFirst(Context context, String key)
	{ 
		SharedPreferences spf = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE); 
		return spf.getBoolean(key, true); 
	} 

}
