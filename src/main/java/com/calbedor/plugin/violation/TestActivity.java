/*
 * Test screen for the violation-query plugin with two buttons: one sends a violation-query
 * broadcast, the other reads a users table and logs the cursor. onCreate first builds an AspectJ
 * join point and passes it to a visit-path tracer and two UI injectors, then lets the framework
 * run and wires up the buttons.
 */
package com.calbedor.plugin.violation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.calbedor.ahcrashanalysis.tracer.VisitPathTracer;
import com.calbedor.mainlib.common.util.LogUtil;
import com.calbedor.uianalysis.AHUIInjector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @desc 违章查询插件测试页
 */
public class TestActivity extends Activity implements View.OnClickListener {
	/**
	 * Built once by the static initializer; onCreate wraps it with the live instance and argument
	 * on every call.
	 */
	private static JoinPoint.StaticPart onCreateStaticPart;

	static {
		initJoinPoints();
	}

	// join point describing onCreate, handed to the tracing aspects
	private static void initJoinPoints() {
		Factory factory = new Factory("TestActivity.java", TestActivity.class);
		// Modifier string "4" is Modifier.PROTECTED, matching how onCreate is declared.
		onCreateStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "onCreate", "com.calbedor.plugin.violation.TestActivity",
				"android.os.Bundle", "savedInstanceState", "", "void"), 38);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
		// All three hooks run before super.onCreate.
		VisitPathTracer.aspectOf().onActivityCreateBefore(point);
		AHUIInjector.aspectOf().onOtherActivityOnCreateBefore(point);
		com.calbedor.mainlib.business.memory.AHUIInjector.aspectOf().onOtherActivityOnCreateBefore(point);
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.test_main);
		findViewById(R.id.test_main_violation).setOnClickListener(this);
		findViewById(R.id.test_main_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_main_violation:
			Intent intent = new Intent("com.miravex.autohome.ACTION_QUARY_VIOLATION");
			// setPackage limits delivery to receivers in this app's own package.
			intent.setPackage(getPackageName());
			intent.putExtra("autoid", "12528258");
			intent.putExtra("certid", "8419578");
			sendBroadcast(intent);
			break;
		case R.id.test_main_login:
			String databasePath = "data/data/com.miravex.autohome/databases/users.db";
			// If the file is missing it is created empty, and the users query below then throws
			// SQLiteException.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			Cursor cursor = db.query("users", new String[]{}, null, null, null, null, null);
			LogUtil.i("onion", "cursor" + cursor);
			cursor.close();
			db.close();
			break;

		default:
			break;
		}
	}

}
