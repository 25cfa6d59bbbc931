/*
 * Robolectric tests drive the single-car violations page against a replacement server that is
 * started fresh for each test, after a new user is set up. Each test first registers a car through
 * addCar, which writes the server's answer into the car, city and violation databases. It then
 * opens the page, either from the intent the query list starts or from a viosinglecar link. The
 * tests treat an enabled pay footer as the sign that the page's own query has finished. The
 * header, row and text helpers idle the main looper before reading views, so the page has laid
 * itself out first.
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.mainlib.business.ui.commonbrowser.activity.CommBrowserActivity;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.db.VioCityDb;
import com.calbedor.plugin.violation.db.ViolationDb;
import com.calbedor.plugin.violation.request.VioAddOrModifyCarServant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** The single-car page from the list and from a viosinglecar link; delete from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class VioSingleCarActivityTest {

	/**
	 * Started in setUp and stopped in tearDown; the offline test also stops it early, so the
	 * page's query fails.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		ServerSupport.newUser();
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void fromTheListShowsTotalsAndRowsAndDeletesTheCar() {
		final int carid = addCar("粤A54321", "440100");
		// With one stored car, the list starts the single-car page itself; the test takes that
		// started intent rather than using the list.
		Activity list = Robolectric.buildActivity(VioQueryActivity.class, new Intent()).setup().get();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(VioSingleCarActivity.class.getName(), intent.getComponent().getClassName());
		final VioSingleCarActivity page = Robolectric.buildActivity(VioSingleCarActivity.class, intent).setup().get();

		// After the page's own query: one record (100 yuan, 2 points) and the city's picture, already seen.
		ServerSupport.waitUntil(() -> page.findViewById(R.id.violation_footer_pay_textview).isEnabled());
		assertEquals("恭喜，没有新违章", ShadowToast.getTextOfLatestToast());
		assertHeader(page, "粤A54321", "没有新违章", "100", "2", "2");
		List<View> rows = rows(page);
		// The two rows are the one record and the city picture row, since rows() leaves out the
		// list header.
		assertEquals(2, rows.size());
		assertTrue(texts(rows.get(0)).contains("驾驶机动车不按导向车道行驶的"));
		assertTrue(texts(rows.get(0)).contains("天河路体育中心路口"));
		assertTrue(texts(rows.get(1)).contains("点击查看广州违章详情"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.common_top_nav_right_img2).getVisibility());

		// On a page opened from the list, the second right-hand nav image is the delete action,
		// and it first asks for confirmation.
		page.findViewById(R.id.common_top_nav_right_img2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("是否删除车辆?"));
		button(confirm.getWindow().getDecorView(), "确定").performClick();
		// Waiting for the empty view means the delete round trip is done; the car and its 440100
		// violations must then be gone from both databases.
		ServerSupport.waitUntil(() -> page.findViewById(R.id.vio_single_car_result_empty).getVisibility() == View.VISIBLE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.vio_single_car_result_listview).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.violation_footer_pay_textview).getVisibility());
		assertNull(VioCarDb.getInstance().getByCarId(carid));
		assertTrue(ViolationDb.getInstance().getVios(carid, 440100).isEmpty());

		// An add from the empty page that brings back no car id leaves the empty page.
		page.onActivityResult(2432, Activity.RESULT_OK, new Intent().putExtra("addsucc", true));
		// Runs the queued main-thread work, so whatever onActivityResult posted has happened
		// before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.vio_single_car_result_empty).getVisibility());
	}

	@Test
	public void fromALinkShowsTheStoredCarAndItsPayFooter() {
		// Two comma-separated city ids, so the header sums both cities: pay 200+100+200=500, score
		// 3+0+3=6, three records.
		int carid = addCar("京A12345", "110100,440100");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://viosinglecar?comefrom=48&carid=" + carid));
		final VioSingleCarActivity page = Robolectric.buildActivity(VioSingleCarActivity.class, link).setup().get();

		// 北京 200/3 + 100/0, 广州 200/3.
		ServerSupport.waitUntil(() -> page.findViewById(R.id.violation_footer_pay_textview).isEnabled());
		assertHeader(page, "京A12345", "没有新违章", "500", "6", "3");
		assertEquals(3, rows(page).size());
		// On a page opened from a link, the delete action stays hidden.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.common_top_nav_right_img2).getVisibility());

		page.findViewById(R.id.violation_footer_pay_textview).performClick();
		Intent pay = shadowOf(page).getNextStartedActivity();
		assertEquals(CommBrowserActivity.class.getName(), pay.getComponent().getClassName());
		// The URL is the failure message, so a mismatch shows the URL that was actually used.
		assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").startsWith(server.baseUrl()));

		// Back closes the page; what was shown is kept as history.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Backing out stored all three shown records as history for this car.
		assertEquals(3, ViolationDb.getInstance().getHistoryViosByCar(carid).size());
	}

	@Test
	public void newCountAgainstHistoryAndLinksThePageRefuses() {
		int carid = addCar("京A12345", "110100,440100");
		// Stopped before the page opens, so the page's first query fails and the footer is never
		// enabled.
		server.stop();
		// Offline (the page's query fails), so the page shows the database as it is.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://viosinglecar?comefrom=48&carid=" + carid));
		VioSingleCarActivity page = Robolectric.buildActivity(VioSingleCarActivity.class, link).setup().get();
		// No record has been seen yet, so all three stored records count as new; the totals come
		// from the database alone.
		assertHeader(page, "京A12345", "3条新违章", "500", "6", "3");
		assertFalse(page.findViewById(R.id.violation_footer_pay_textview).isEnabled());
		page.onBackPressed();
		// The first page's back press recorded history, so the same link now reports no new
		// violations with unchanged totals.
		page = Robolectric.buildActivity(VioSingleCarActivity.class, link).setup().get();
		assertHeader(page, "京A12345", "没有新违章", "500", "6", "3");

		// Each link must be refused: a different comefrom, the vioquery host, an unknown car id,
		// no car id, and a non-numeric comefrom.
		String[] links = {"calbedor://viosinglecar?comefrom=64&carid=" + carid, "calbedor://vioquery?comefrom=48&carid=" + carid,
				"calbedor://viosinglecar?comefrom=48&carid=" + (carid + 100), "calbedor://viosinglecar?comefrom=48",
				"calbedor://viosinglecar?comefrom=x&carid=" + carid};
		for (String refused : links) {
			Activity closed = Robolectric.buildActivity(VioSingleCarActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(refused))).setup().get();
			assertTrue(refused, closed.isFinishing());
		}
		// showedToast checks every toast shown during the test, so at least one refusal showed
		// this message.
		assertTrue(ShadowToast.showedToast("未找到车辆信息"));
	}

	/** Adds the car on the server and stores it as the add-car screen does; returns its car id. */
	static int addCar(String plate, String cityIds) {
		// The car starts with id 0; the real id comes back in the server's answer.
		VioCarEntity car = new VioCarEntity(0);
		car.setCarNum(plate);
		car.setCityIds(cityIds);
		car.setEnginenumber("");
		car.setFramenumber("");
		car.setUsername("");
		car.setUserpwd("");
		car.setCarName("");
		// The callback fills this list with either the new car id or the error text; waitUntil
		// polls until it holds one entry.
		final List<Object> answer = new ArrayList<Object>();
		new VioAddOrModifyCarServant().addCar(car, false, null, new ResponseListener<VioAddCarResult>() {
			@Override
			public void onReceiveData(VioAddCarResult result, EDataFrom from, Object tag) {
				// Stored in the add screen's order: the car, then the cities; violations of city
				// groups the update reports are deleted before the new list is added, so fresh
				// records are not cleared.
				VioCarDb.getInstance().delAdd(result.carEntity, BaseServant.getUserId());
				List<VioCityGroupEntity> needClearViolation = VioCityDb.getInstance().update(result.cityGroupList);
				ViolationDb.getInstance().delVios(needClearViolation);
				ViolationDb.getInstance().addOrUpdate(result.violationList);
				answer.add(result.carEntity.getCarid());
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				answer.add(error.toString());
			}
		});
		ServerSupport.waitUntil(() -> !answer.isEmpty());
		// On failure the message is the error text, and the cast below is never reached.
		assertTrue(String.valueOf(answer.get(0)), answer.get(0) instanceof Integer);
		return (Integer) answer.get(0);
	}

	/** Lets the window lay out, then gives the violation rows of the page (the header left out). */
	static List<View> rows(Activity page) {
		// 100 ms of idling lets the ListView lay out its children; before that getChildCount can
		// be zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) page.findViewById(R.id.vio_single_car_result_listview);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The adapter position of child i is firstVisible + i; positions below the header
			// count are headers. For example, with one header and first visible 0, child 0 is
			// skipped.
			if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** All texts shown under the view, joined by "|". */
	static String texts(View view) {
		// Any TextView, buttons included, gives its own text followed by "|". Groups join their
		// children depth-first, and other views give "", so contains() matches a single label.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	private static View button(View view, String text) {
		// contentEquals compares the CharSequence directly, so styled text matches too. The first
		// match depth-first wins; null means no view carries that text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void assertHeader(Activity page, String plate, String tips, String pay, String score, String count) {
		// Idles first so the header reflects data posted by the page's query or load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(plate, text(page, R.id.vio_single_car_vio_item_header_carnum));
		assertEquals(tips, text(page, R.id.vio_single_car_vio_item_header_tips));
		assertEquals(pay, text(page, R.id.vio_single_car_vio_item_header_pay));
		assertEquals(score, text(page, R.id.vio_single_car_vio_item_header_score));
		assertEquals(count, text(page, R.id.vio_single_car_vio_item_header_undo));
	}

	private static String text(Activity page, int id) {
		TextView view = (TextView) page.findViewById(id);
		// Fails with a clear assertion if the header view is not in the page, instead of a
		// NullPointerException on getText.
		assertNotNull(view);
		return view.getText().toString();
	}
}
