/*
 * Drives VioQueryActivity, and once VioSingleCarActivity, against the replacement server. Cars are
 * registered through the servant and stored in the local databases as the add-car screen would
 * store them. Results are read from adapter rows, toasts, dialogs and database contents. Every
 * controller that start() builds is kept, so tearDown can close any open code dialog and then take
 * each activity through pause, stop and destroy. Answers arrive off the main thread, so tests wait
 * with ServerSupport.waitUntil or by pumping the main looper. Clicks go through click(), which
 * first moves the looper clock 3 s ahead. A row summary reads "plate count fines points tip", so
 * an expected value such as "京A12345 3 500 6 3条新违章" means three records, 500 in fines, 6 points
 * and three new.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioCodeList;
import com.calbedor.plugin.violation.bean.VioListItemEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.db.VioCityDb;
import com.calbedor.plugin.violation.db.ViolationDb;
import com.calbedor.plugin.violation.request.VioAddOrModifyCarServant;
import com.calbedor.plugin.violation.util.ProxyExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** The car list, its refresh, captcha dialogs (also on the single-car page), agent tasks and delete. */
@RunWith(RobolectricTestRunner.class)
public class VioQueryActivityTest {

	private ReplacementServer server;
	/**
	 * Every activity built by start(); tearDown destroys them in the order they were built.
	 */
	private final List<ActivityController<VioQueryActivity>> started = new ArrayList<ActivityController<VioQueryActivity>>();

	@Before
	public void setUp() {
		ServerSupport.newUser();
		// The tests here start the server through ServerSupport, unlike the add-car test, which
		// starts it directly.
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() {
		// Code dialogs left open would keep VioInputCodeDialog's shared count up.
		for (Dialog d : codeDialogs()) {
			// Closed through the dialog's own button so its close handling runs before the
			// activities go.
			d.findViewById(R.id.vio_input_code_dialog_close).performClick();
		}
		// Leaving the list cancels its queries and agent tasks (cancelQurey in onDestroy).
		for (ActivityController<VioQueryActivity> c : started) {
			c.pause().stop().destroy();
		}
		server.stop();
	}

	// ---- what a user does ----

	@Test
	public void listFollowsTheNumberOfCars() {
		// No car: the add-car screen (2048); backing out of it leaves the empty view.
		VioQueryActivity list = start();
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(VioAddCarActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(2048, add.requestCode);
		assertFalse(add.intent.getBooleanExtra("editmode", true));
		// A cancelled add leaves the list showing its empty view.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.vio_query_empty_result).getVisibility());

		// One car: its page (comefrom 80) and the list closes.
		int carid = addCar("京A12345", "110100,440100", "");
		list = start();
		Intent single = shadowOf(list).getNextStartedActivity();
		assertEquals(VioSingleCarActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(80, single.getIntExtra("comefrom", 0));
		VioListItemEntity item = (VioListItemEntity) single.getSerializableExtra("itemdata");
		assertEquals(carid, item.getCarid());
		assertEquals(3, item.getViotimes());
		// With one car the list hands over to the single-car page and finishes itself.
		assertTrue(list.isFinishing());

		// Two cars: a row each with count, fines, points and new count.
		addCar("粤A54321", "440100", "");
		list = start();
		assertFalse(list.isFinishing());
		assertEquals(View.VISIBLE, list.findViewById(R.id.vio_query_result_list_listview).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.vio_query_empty_result).getVisibility());
		// Two cars keep the list, with one adapter row each.
		assertEquals(2, adapter(list).getCount());
		assertEquals("京A12345 3 500 6 3条新违章", summary(row(list, "京A12345")));
		assertEquals("粤A54321 2 100 2 2条新违章", summary(row(list, "粤A54321")));
	}

	@Test
	public void pullToRefreshQueriesAgainAndTellsThereIsNothingNew() {
		int carid = addCar("京A12345", "110100,440100", "");
		addCar("粤A54321", "440100", "");
		VioQueryActivity list = start();

		// The refresh finds the same records as the first load, so nothing is new.
		assertEquals("恭喜，没有新违章", pullAndWaitForToast(list));
		assertEquals(2, adapter(list).getCount());
		assertEquals("京A12345 3 500 6 3条新违章", summary(row(list, "京A12345")));
		// The refresh keeps the records per city: two in 110100, one in 440100.
		assertEquals(2, ViolationDb.getInstance().getVios(carid, 110100).size());
		assertEquals(1, ViolationDb.getInstance().getVios(carid, 440100).size());
	}

	@Test
	public void captchaDialogTakesTheCodeGetsANewImageAndCloses() {
		addCar("京A12345", "110100", "");
		int carid = addCar("粤B77777", "440300", "");
		VioQueryActivity list = start();

		// 440300 asks for a captcha, so the refresh opens one code dialog, titled with that car's
		// plate.
		pull(list);
		ServerSupport.waitUntil(() -> codeDialogs().size() == 1);
		Dialog dialog = codeDialogs().get(0);
		assertEquals("粤B77777", text(dialog, R.id.vio_input_code_dialog_title));

		// 换一张: a new image from VioRefreshCodeServant.
		final ImageView image = (ImageView) dialog.findViewById(R.id.vio_input_code_dialog_img_code);
		// The old Bitmap is kept so the wait can tell that a different image has replaced it.
		final Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		dialog.findViewById(R.id.vio_input_code_dialog_refesh_code).performClick();
		ServerSupport.waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != before
				&& image.getVisibility() == View.VISIBLE);

		// The code read off the new image goes back (getViolationCaptcha) and the list is rebuilt.
		int toasts = ShadowToast.shownToastCount();
		// The server's current code for that car and city is the one the new image carries.
		type(dialog, server.captchaCode(carid, 440300));
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("恭喜，没有新违章", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The code has been used up: the server no longer holds one for this car and city.
		assertNull(server.captchaCode(carid, 440300));
		assertEquals(2, ViolationDb.getInstance().getVios(carid, 440300).size());

		// Closing the next one sends nothing and still ends the round.
		pull(list);
		ServerSupport.waitUntil(() -> codeDialogs().size() == 1);
		int toasts2 = ShadowToast.shownToastCount();
		codeDialogs().get(0).findViewById(R.id.vio_input_code_dialog_close).performClick();
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts2);
		assertEquals("恭喜，没有新违章", ShadowToast.getTextOfLatestToast());
		assertTrue(codeDialogs().isEmpty());
		assertNotNull(server.captchaCode(carid, 440300));
		// With every dialog of the round closed, the shared count is back to 0.
		assertEquals(0, VioInputCodeDialog.getCodeCount());
	}

	@Test
	public void captchaDialogShowsItsImageAgainWhenANewOneFails() {
		addCar("京A12345", "110100", "");
		addCar("粤B77777", "440300", "");
		pull(start());
		ServerSupport.waitUntil(() -> codeDialogs().size() == 1);
		Dialog dialog = codeDialogs().get(0);

		// 换一张 with the server out of reach: a toast, and the image back in place of the bar.
		System.setProperty("calbedor.net.server", "http://127.0.0.1:9");
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.vio_input_code_dialog_refesh_code).performClick();
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		// Put back before the assertions, so a failure below still leaves the later requests
		// pointed at the server.
		System.setProperty("calbedor.net.server", server.baseUrl());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.vio_input_code_dialog_img_code).getVisibility());
		// On failure the progress bar gives way to the image again.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.vio_input_code_dialog_refesh_code_bar).getVisibility());
	}

	@Test
	public void carWithTwoCaptchaCitiesGetsADialogForEach() {
		addCar("京A12345", "110100", "");
		addCar("粤C12345", "440300,440400", "");
		VioQueryActivity list = start();

		pull(list);
		// 440300 and 440400 both ask for codes, so one car gets two dialogs, both titled with its
		// plate.
		ServerSupport.waitUntil(() -> codeDialogs().size() == 2);
		assertEquals("粤C12345", text(codeDialogs().get(0), R.id.vio_input_code_dialog_title));
		assertEquals("粤C12345", text(codeDialogs().get(1), R.id.vio_input_code_dialog_title));
	}

	@Test
	public void agentTaskBringsTheCityRecordsIntoTheList() {
		addCar("京B67890", "110100", "");
		int carid = addCar("粤S22222", "441900", "");
		VioQueryActivity list = start();
		// Before any refresh, the 441900 car has no records.
		assertEquals("粤S22222 0 0 0 没有新违章", summary(row(list, "粤S22222")));

		// The answer hands out a task: AgentTask fetches the page, VioTaskBackServant sends it back.
		assertEquals("可惜，您有新违章", pullAndWaitForToast(list));
		// A task count of 0 shows the agent task has finished and been removed.
		assertEquals(0, ProxyExecutor.getTaskCount());
		List<VioViolationEntity> vios = ViolationDb.getInstance().getVios(carid, 441900);
		assertEquals(1, vios.size());
		// 1007 is the record that the task's page produced on the server.
		assertEquals(1007, vios.get(0).getRecordid());
		assertEquals("粤S22222 1 200 6 1条新违章", summary(row(list, "粤S22222")));
		// The other car's row is left as it was.
		assertEquals("京B67890 0 0 0 没有新违章", summary(row(list, "京B67890")));
	}

	@Test
	public void deleteInEditModeRemovesTheCarThenShowsTheEmptyView() {
		int carid = addCar("京A12345", "110100,440100", "");
		int other = addCar("粤A54321", "440100", "");
		VioQueryActivity list = start();

		// The right-hand nav text switches the list into edit mode and becomes "完成".
		click(list.findViewById(R.id.common_top_nav_right_txt));
		assertEquals("完成", text(list, R.id.common_top_nav_right_txt));
		assertEquals(View.VISIBLE, row(list, "京A12345").findViewById(R.id.vio_query_item_edit_layout).getVisibility());

		click(row(list, "京A12345").findViewById(R.id.vio_query_item_del));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// While that delete is pending, another one is refused.
		row(list, "粤A54321").findViewById(R.id.vio_query_item_del).performClick();
		assertEquals("正在提交，请稍后再试", ShadowToast.getTextOfLatestToast());
		ServerSupport.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, adapter(list).getCount());
		assertNull(row(list, "京A12345"));
		// The car goes with its cities and violations; the other car in the same city keeps its own.
		assertNull(VioCarDb.getInstance().getByCarId(carid));
		// getOneCity still returns an entity for a deleted city, but with a null name.
		assertNull(VioCityDb.getInstance().getOneCity(carid, 110100).getCityname());
		assertNull(VioCityDb.getInstance().getOneCity(carid, 440100).getCityname());
		assertTrue(ViolationDb.getInstance().getVios(carid, 110100).isEmpty());
		assertTrue(ViolationDb.getInstance().getVios(carid, 440100).isEmpty());
		// The other car's record in 440100 survives the delete.
		assertEquals(1, ViolationDb.getInstance().getVios(other, 440100).size());

		deleteRow(list, "粤A54321");
		assertEquals(View.VISIBLE, list.findViewById(R.id.vio_query_empty_result).getVisibility());
		// The list view is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.vio_query_result_list_listview).getVisibility());
		assertTrue(VioCarDb.getInstance().getCarsByUserid(BaseServant.getUserId()).isEmpty());
	}

	// ---- the rules they rest on ----

	@Test
	public void totalsCountRecordsAndPicturesAndNewCountsOnlyWhatWasNotSeen() {
		// A car in 110100 only: two entries, which the comment below counts as records and
		// pictures.
		int carid = addCar("京A12345", "110100", "");
		addCar("粤A54321", "440100", "");
		VioQueryActivity list = start();
		// Nothing seen yet: every record and picture is new; a picture has no fine or points.
		assertEquals("京A12345 2 300 3 2条新违章", summary(row(list, "京A12345")));
		assertEquals("粤A54321 2 100 2 2条新违章", summary(row(list, "粤A54321")));

		// Each car's page keeps what it showed as history (record ids and the picture's url).
		for (String plate : new String[] {"京A12345", "粤A54321"}) {
			// The row opens the car's page for result with request code 2051.
			click(row(list, plate).findViewById(R.id.vio_query_item_layout));
			IntentForResult page = shadowOf(list).getNextStartedActivityForResult();
			assertEquals(2051, page.requestCode);
			// The test stores the page's history itself, from the violationList the list passed in
			// itemdata.
			ViolationDb.getInstance().addOrUpdateHistory(((VioListItemEntity) page.intent.getSerializableExtra("itemdata")).violationList);
			// Returning RESULT_OK from the page makes the list recount, so every seen entry stops
			// counting as new.
			shadowOf(list).receiveResult(page.intent, Activity.RESULT_OK, new Intent());
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("京A12345 2 300 3 没有新违章", summary(row(list, "京A12345")));
		assertEquals("粤A54321 2 100 2 没有新违章", summary(row(list, "粤A54321")));

		// The car is edited to add 广州 (stored as the add-car screen stores it): of the ids the edit
		// hands back only 1003 was not shown, so the toast tells of it and only it counts as new.
		click(list.findViewById(R.id.common_top_nav_right_txt));
		// In edit mode the row's edit button opens add-car for result with request code 2050.
		click(row(list, "京A12345").findViewById(R.id.vio_query_item_edit));
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(2050, edit.requestCode);
		// A copy is edited, so the entity the list put in the intent keeps its old cities.
		VioCarEntity car = ((VioCarEntity) edit.intent.getSerializableExtra("viocardata")).clone();
		car.setCityIds("110100,440100");
		VioAddCarResult edited = storeCar(car);
		// The edit keeps the car's id.
		assertEquals(carid, edited.carEntity.getCarid());
		int toasts = ShadowToast.shownToastCount();
		shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().putExtra("addsucc", true).putExtra("newvioids", newVioIds(edited)));
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("可惜，您有新违章", ShadowToast.getTextOfLatestToast());
		assertEquals("京A12345 3 500 6 1条新违章", summary(row(list, "京A12345")));
		assertEquals("粤A54321 2 100 2 没有新违章", summary(row(list, "粤A54321")));
	}

	@Test
	public void newViolationToastComparesWithTheIdsShownBeforeTheQuery() {
		// Nothing shown before: the agent's record is new.
		addCar("京B67890", "110100", "");
		addCar("粤S22222", "441900", "");
		VioQueryActivity list = start();
		// The first refresh brings the agent's record, not yet shown, so the toast reports
		// something new.
		assertEquals("可惜，您有新违章", pullAndWaitForToast(list));
		// The same record again: already shown, nothing new.
		assertEquals("恭喜，没有新违章", pullAndWaitForToast(list));
		// A car added from the list without records hands back no ids: nothing new either.
		click(list.findViewById(R.id.common_top_nav_right_img2));
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(2048, add.requestCode);
		VioCarEntity car = new VioCarEntity();
		car.setCarNum("京B11111");
		car.setCityIds("110100");
		VioAddCarResult added = storeCar(car);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK,
				new Intent().putExtra("addsucc", true).putExtra("newvioids", newVioIds(added)));
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("恭喜，没有新违章", ShadowToast.getTextOfLatestToast());
		// The added car joins the list as a third row.
		assertEquals(3, adapter(list).getCount());
	}

	@Test
	public void codesOfAllCarsAreSubmittedTogetherOnceTheLastIsTyped() {
		int first = addCar("粤B77777", "440300", "");
		int second = addCar("粤B12345", "440300", "");
		VioQueryActivity list = start();
		pull(list);
		ServerSupport.waitUntil(() -> codeDialogs().size() == 2);

		int toasts = ShadowToast.shownToastCount();
		// Each dialog is picked by plate, so each code goes to the car it belongs to.
		type(dialogFor("粤B77777"), server.captchaCode(first, 440300));
		// About half a second of pumping, enough time for anything that was sent to come back.
		idleAWhile();
		// One code is still pending: nothing went out yet.
		assertEquals(1, codeDialogs().size());
		assertNotNull(server.captchaCode(first, 440300));
		assertEquals(toasts, ShadowToast.shownToastCount());

		type(dialogFor("粤B12345"), server.captchaCode(second, 440300));
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		// Both codes went in one getViolationCaptcha: both were used and 粤B77777 got its records.
		assertNull(server.captchaCode(first, 440300));
		assertNull(server.captchaCode(second, 440300));
		assertEquals(2, ViolationDb.getInstance().getVios(first, 440300).size());
		assertEquals("恭喜，没有新违章", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewRoundSendsNoCodeTypedInARoundThatWasClosed() {
		// On the single-car page (the list opens it for one car), then on the list.
		int carid = addCar("粤B31415", "440300,440400", "");
		// With one car the list opens the single-car page; that intent builds the page directly.
		Intent single = shadowOf(start()).getNextStartedActivity();
		VioSingleCarActivity page = Robolectric.buildActivity(VioSingleCarActivity.class, single).setup().get();
		closedRoundThenRightCodes(page.findViewById(R.id.vio_single_car_result_listview), carid);
		// A second car keeps the list open for the second run.
		addCar("京A12345", "110100", "");
		closedRoundThenRightCodes(start().findViewById(R.id.vio_query_result_list_listview), carid);
	}

	/** 珠海's code typed and 深圳's dialog closed end a round, sending 珠海's code; the next round's two right codes pass. */
	private void closedRoundThenRightCodes(View list, int carid) {
		pull(list);
		ServerSupport.waitUntil(() -> codeDialogs().size() == 2);
		// Index 1 is taken as 珠海 (440400) and index 0 as 深圳 (440300), matching the javadoc's
		// order.
		type(codeDialogs().get(1), server.captchaCode(carid, 440400));
		int toasts = ShadowToast.shownToastCount();
		codeDialogs().get(0).findViewById(R.id.vio_input_code_dialog_close).performClick();
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		// 珠海's code was used up, so it was sent when the round ended, even though 深圳 was closed.
		assertNull(server.captchaCode(carid, 440400));

		pull(list);
		ServerSupport.waitUntil(() -> codeDialogs().size() == 2);
		List<Dialog> dialogs = codeDialogs();
		int toasts2 = ShadowToast.shownToastCount();
		// The second round uses fresh codes from the server for both cities, and both must pass.
		type(dialogs.get(0), server.captchaCode(carid, 440300));
		type(dialogs.get(1), server.captchaCode(carid, 440400));
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts2);
		assertTrue(codeDialogs().isEmpty());
		assertNull(server.captchaCode(carid, 440300));
		assertNull(server.captchaCode(carid, 440400));
	}

	@Test
	public void carTheServerRefusesGetsTheModifyDialogInsteadOfTheToast() {
		addCar("京A12345", "110100", "");
		// 大连 needs 6 engine digits; this car has none.
		int carid = addCar("辽B33333", "210200", "");
		VioQueryActivity list = start();
		int toasts = ShadowToast.shownToastCount();
		pull(list);
		ServerSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(dialog.getWindow().getDecorView(), "辽B33333:大连查询需要发动机号后6位"));
		// A refused car shows the modify dialog instead of a toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The server's refusal code 2001 is stored on the car row.
		assertEquals(2001, VioCarDb.getInstance().getByCarId(carid).getCarreturncode());

		// "立即修改" opens add-car in edit mode with request code 2050 for the refused car.
		find(dialog.getWindow().getDecorView(), "立即修改").performClick();
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(VioAddCarActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(2050, edit.requestCode);
		assertTrue(edit.intent.getBooleanExtra("editmode", false));
		assertEquals(carid, ((VioCarEntity) edit.intent.getSerializableExtra("viocardata")).getCarid());
	}

	@Test
	public void deleteThatFailsKeepsTheCar() {
		int carid = addCar("京A12345", "110100", "");
		addCar("粤A54321", "440100", "");
		VioQueryActivity list = start();
		click(list.findViewById(R.id.common_top_nav_right_txt));
		// With the server stopped, the delete fails, and neither the list nor the databases
		// change.
		server.stop();
		deleteRow(list, "京A12345");
		assertEquals(2, adapter(list).getCount());
		assertNotNull(VioCarDb.getInstance().getByCarId(carid));
		assertEquals(2, ViolationDb.getInstance().getVios(carid, 110100).size());
		// Restarted because tearDown stops the server.
		server = ServerSupport.startServer(); // for tearDown

	}

	// ---- helpers ----

	private VioQueryActivity start() {
		// setup() runs create, start and resume; the idle afterwards runs work they queued, such
		// as opening add-car or the single-car page.
		ActivityController<VioQueryActivity> c = Robolectric.buildActivity(VioQueryActivity.class, new Intent()).setup();
		started.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Adds the car on the server (typing the captcha codes it asks for) and stores it as VioAddCarActivity does. */
	private int addCar(String plate, String cityIds, String engine) {
		VioCarEntity car = new VioCarEntity();
		car.setCarNum(plate);
		car.setCityIds(cityIds);
		car.setEnginenumber(engine);
		car.setUserid(BaseServant.getUserId());
		return storeCar(car).carEntity.getCarid();
	}

	private VioAddCarResult storeCar(VioCarEntity car) {
		VioAddCarResult result = submit(car, false, null);
		// -50 means codes are needed: each entry is filled with the server's current code, then
		// the same list is sent again with withCode true.
		if (result.returncode == -50) {
			for (VioCodeEntity code : result.codeList.codeList) {
				code.setCode(server.captchaCode(code.getCarid(), code.getCityid()));
			}
			result = submit(car, true, result.codeList);
		}
		assertEquals(0, result.returncode);
		VioCarDb.getInstance().delAdd(result.carEntity, BaseServant.getUserId());
		// delVios takes what the city update returns, so the cities must be updated before the new
		// records are added.
		ViolationDb.getInstance().delVios(VioCityDb.getInstance().update(result.cityGroupList));
		ViolationDb.getInstance().addOrUpdate(result.violationList);
		return result;
	}

	/** The ids VioAddCarActivity hands back as newvioids: picture urls and record ids of its answer. */
	private static HashSet<String> newVioIds(VioAddCarResult result) {
		// Picture urls count only when non-empty; record ids are added as strings, so 1003 becomes
		// "1003".
		HashSet<String> ids = new HashSet<String>();
		for (VioCityGroupEntity city : result.cityGroupList) {
			if (city.getViolationurl() != null && !city.getViolationurl().isEmpty()) {
				ids.add(city.getViolationurl());
			}
		}
		for (VioViolationEntity vio : result.violationList) {
			ids.add(String.valueOf(vio.getRecordid()));
		}
		return ids;
	}

	private static VioAddCarResult submit(VioCarEntity car, boolean withCode, VioCodeList codes) {
		// A one-element array, because the anonymous listener can only write to an effectively
		// final holder.
		final Object[] answer = new Object[1];
		new VioAddOrModifyCarServant().addCar(car, withCode, codes, new ResponseListener<VioAddCarResult>() {
			@Override
			public void onReceiveData(VioAddCarResult data, EDataFrom dataFrom, Object tag) {
				answer[0] = data;
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				// A failure is stored as "code message", so the instanceof assertion below shows
				// it as its message.
				answer[0] = error.errorcode + " " + error.errorMsg;
			}
		});
		ServerSupport.waitUntil(() -> answer[0] != null);
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof VioAddCarResult);
		return (VioAddCarResult) answer[0];
	}

	/** Pulls the list down past the threshold and lets go, as a user does. */
	private static void pull(VioQueryActivity list) {
		pull(list.findViewById(R.id.vio_query_result_list_listview));
	}

	private static void pull(View view) {
		// 200 dp in pixels: at density 1 the ten moves go down to y 25, 45 and so on to 205, and
		// the touch is released at 205 after 250 ms.
		float drag = 200 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, 5 + drag * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 10, 5 + drag, 0));
	}

	private static String pullAndWaitForToast(VioQueryActivity list) {
		// The count before pulling, so the wait ends on the refresh's own toast.
		final int toasts = ShadowToast.shownToastCount();
		pull(list);
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks past NoDoubleClickListener's 2 s guard. */
	private static void click(View view) {
		// Idling 3 s moves the looper clock forward, so no real sleep is needed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleAWhile() {
		// Ten rounds of pumping and 50 ms sleeps, then one last pump.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Sets the interrupt flag again instead of dropping it.
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 删除 on the row, 确定 in the confirm dialog, then waits for the answer's toast. */
	private void deleteRow(VioQueryActivity list, String plate) {
		click(row(list, plate).findViewById(R.id.vio_query_item_del));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Checks the dialog is the delete confirmation before pressing its button.
		assertNotNull(find(confirm.getWindow().getDecorView(), "是否删除车辆?"));
		final int toasts = ShadowToast.shownToastCount();
		find(confirm.getWindow().getDecorView(), "确定").performClick();
		ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	private static ListAdapter adapter(VioQueryActivity list) {
		return ((ListView) list.findViewById(R.id.vio_query_result_list_listview)).getAdapter();
	}

	/** The list's row for the plate, as its adapter binds it, or null. */
	private static View row(VioQueryActivity list, String plate) {
		ListView view = (ListView) list.findViewById(R.id.vio_query_result_list_listview);
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (plate.equals(((VioListItemEntity) adapter.getItem(i)).getCarNum())) {
				// Inflates a new row each call, so a row must be fetched again once the data has
				// changed.
				return adapter.getView(i, null, view);
			}
		}
		return null;
	}

	/** Plate, violation count, fines, points and the new-violation tip of a row. */
	private static String summary(View row) {
		return ((TextView) row.findViewById(R.id.vio_query_item_car_brand_num)).getText() + " "
				+ ((TextView) row.findViewById(R.id.vio_query_item_undo2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.vio_query_item_money)).getText() + " "
				+ ((TextView) row.findViewById(R.id.vio_query_item_fen_count)).getText() + " "
				+ ((TextView) row.findViewById(R.id.vio_query_item_tips)).getText();
	}

	private static List<Dialog> codeDialogs() {
		List<Dialog> open = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The shown list also keeps dialogs that have since closed, so only those still
			// showing count.
			if (d instanceof VioInputCodeDialog && d.isShowing()) {
				open.add(d);
			}
		}
		return open;
	}

	private static Dialog dialogFor(String plate) {
		for (Dialog d : codeDialogs()) {
			if (plate.equals(text(d, R.id.vio_input_code_dialog_title))) {
				return d;
			}
		}
		throw new AssertionError("no code dialog for " + plate);
	}

	private static void type(Dialog dialog, String code) {
		((TextView) dialog.findViewById(R.id.vio_input_code_dialog_edit_code)).setText(code);
		dialog.findViewById(R.id.vio_input_code_dialog_code_ok).performClick();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first: it returns the first TextView whose text matches, or null.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
