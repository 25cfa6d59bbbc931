// Stand-in for the host app's common browser screen: shows the url it was started with.
package com.calbedor.mainlib.business.ui.commonbrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CommBrowserActivity extends Activity {
	private static final String EXTRA_URL = "url";

	public static void invoke(Context context, String url) {
		Intent intent = new Intent(context, CommBrowserActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(EXTRA_URL));
		setContentView(text);
	}
}
