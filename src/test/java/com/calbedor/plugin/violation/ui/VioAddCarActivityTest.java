/*
 * Builds VioAddCarActivity with the replacement server behind it and fills the screen as a user
 * would. The plate comes from the province popup and the number field, and the cities come from a
 * choose-city result fed back through ShadowActivity. After submit, the test waits for the
 * activity to finish and checks the result intent and the car row stored in VioCarDb. The third
 * case shows an empty plate refused locally, and a captcha city that answers with a code dialog
 * until the right code is typed. The answer is posted to the paused main looper, so every wait
 * sleeps and pumps that looper in turn.
 */
package com.calbedor.plugin.violation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.net.AHNetConfigs;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.common.choosecity.VioChooseCityActivity;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.db.VioCarDb;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/**
 * The add-car screen against the replacement server: a new car (plate from the province popup,
 * cities from the choose-city answer) and an edit of a car the server knows (carid 5001).
 */
@RunWith(RobolectricTestRunner.class)
public class VioAddCarActivityTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		// Each test runs under a new user, so the cars stored by one test are not under the user
		// id the next one reads.
		ServerSupport.newUser();
		server = ReplacementServer.start();
		// Servants built after this send to the replacement server.
		System.setProperty(AHNetConfigs.SERVER_PROPERTY, server.baseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addStoresTheCarAndReturnsItsViolations() throws Exception {
		// editmode false opens the screen for a new car.
		Activity activity = Robolectric.buildActivity(VioAddCarActivity.class,
				new Intent().putExtra("editmode", false)).setup().get();
		activity.findViewById(R.id.vio_add_car_02_brandletter).performClick();
		// 10000 is the popup's first button, "京"
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(10000).performClick();
		((EditText) activity.findViewById(R.id.vio_add_car_02_brandnum)).setText("a12345");
		activity.findViewById(R.id.vio_add_car_03_violationcity).performClick();
		ShadowActivity sa = shadowOf(activity);
		// The city row starts the chooser for a result; receiveResult hands back what it would
		// have answered.
		Intent chooser = sa.getNextStartedActivityForResult().intent;
		assertEquals(VioChooseCityActivity.class.getName(), chooser.getComponent().getClassName());
		// Engine and frame lengths of 0 mean this city asks for neither number.
		sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("cityIds", "110100")
				.putExtra("cityNames", "北京").putExtra("enginenumlen", 0).putExtra("framenumlen", 0));
		assertEquals("北京", ((TextView) activity.findViewById(R.id.vio_add_car_03_violationcity)).getText().toString());

		activity.findViewById(R.id.vio_add_car_submit).performClick();
		waitFinished(activity);

		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		Intent result = sa.getResultIntent();
		assertTrue(result.getBooleanExtra("addsucc", false));
		// The stored car is looked up by the id handed back in newcarid.
		VioCarEntity stored = VioCarDb.getInstance().getByCarId(result.getIntExtra("newcarid", 0));
		assertNotNull(stored);
		assertEquals("京A12345", stored.getCarNum());
		// The stored car belongs to the user that BaseServant reports.
		assertEquals(BaseServant.getUserId(), stored.getUserid());
		// newvioids holds record ids as strings; 1001 and 1002 are the two 北京 records of this
		// plate.
		HashSet<?> ids = (HashSet<?>) result.getSerializableExtra("newvioids");
		assertTrue(ids.contains("1001") && ids.contains("1002"));
	}

	@Test
	public void editShowsTheCarAndStoresTheChange() throws Exception {
		// 5001 is a car the server already knows, so the submit modifies it instead of adding one.
		VioCarEntity car = new VioCarEntity(5001);
		car.setCarNum("粤A54321");
		car.setCityIds("440100");
		car.setCarName("旧名");
		Activity activity = Robolectric.buildActivity(VioAddCarActivity.class,
				new Intent().putExtra("editmode", true).putExtra("viocardata", car)).setup().get();
		// The stored plate is split into its province character and the rest.
		assertEquals("粤", ((TextView) activity.findViewById(R.id.vio_add_car_02_brandletter)).getText().toString());
		assertEquals("A54321", ((EditText) activity.findViewById(R.id.vio_add_car_02_brandnum)).getText().toString());
		EditText memo = (EditText) activity.findViewById(R.id.vio_add_car_07_memo);
		assertEquals("旧名", memo.getText().toString());
		memo.setText("新名");
		activity.findViewById(R.id.vio_add_car_submit).performClick();
		waitFinished(activity);

		ShadowActivity sa = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals(5001, sa.getResultIntent().getIntExtra("newcarid", 0));
		assertEquals("新名", VioCarDb.getInstance().getByCarId(5001).getCarName());
		HashSet<?> ids = (HashSet<?>) sa.getResultIntent().getSerializableExtra("newvioids");
		// 1004 is the record the server gives for this car, returned as a new id after the edit.
		assertTrue(ids.contains("1004"));
	}

	@Test
	public void captchaCityIsAskedForItsCodeAndAnEmptyPlateIsRefused() throws Exception {
		Activity activity = Robolectric.buildActivity(VioAddCarActivity.class,
				new Intent().putExtra("editmode", false)).setup().get();
		activity.findViewById(R.id.vio_add_car_02_brandletter).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(10000).performClick();
		ShadowActivity sa = shadowOf(activity);
		activity.findViewById(R.id.vio_add_car_03_violationcity).performClick();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("cityIds", "440300").putExtra("cityNames", "深圳").putExtra("enginenumlen", 0).putExtra("framenumlen", 0));

		// No plate number: named in a toast, nothing sent.
		activity.findViewById(R.id.vio_add_car_submit).performClick();
		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// 深圳 answers -50 with the new car's id (the server gives ids from 5007 on) and its code
		// dialog; closed, a second submit asks again for the same car.
		((EditText) activity.findViewById(R.id.vio_add_car_02_brandnum)).setText("B77778");
		codeDialogAfterSubmit(activity).findViewById(R.id.vio_input_code_dialog_close).performClick();
		VioInputCodeDialog dialog = codeDialogAfterSubmit(activity);
		// No code exists for 5008, so the second submit did not create another car and again asked
		// for 5007.
		assertNull(server.captchaCode(5008, 440300));
		assertFalse(activity.isFinishing());
		// The typed code goes back with the car.
		((TextView) dialog.findViewById(R.id.vio_input_code_dialog_edit_code)).setText(server.captchaCode(5007, 440300));
		dialog.findViewById(R.id.vio_input_code_dialog_code_ok).performClick();
		waitFinished(activity);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals(5007, sa.getResultIntent().getIntExtra("newcarid", 0));
		assertEquals("京B77778", VioCarDb.getInstance().getByCarId(5007).getCarNum());
	}

	/** Presses 开始查询 and waits for the code dialog of the answer. */
	private static VioInputCodeDialog codeDialogAfterSubmit(Activity activity) throws InterruptedException {
		Thread.sleep(2100); // the submit button takes one click in 2 s
		activity.findViewById(R.id.vio_add_car_submit).performClick();
		// At most 200 rounds of 50 ms, about 10 s, each letting the network thread answer and then
		// running what it posted.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof VioInputCodeDialog && d.isShowing()) {
					return (VioInputCodeDialog) d;
				}
			}
		}
		throw new AssertionError("no code dialog");
	}

	/** The answer comes on a network thread and is posted to the paused main looper. */
	private static void waitFinished(Activity activity) throws InterruptedException {
		// Stops as soon as the activity is finishing, or after about 10 s, when the assertion
		// below fails.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}
}
