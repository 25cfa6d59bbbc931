/*
 * Robolectric tests of VioChooseCityActivity, the city chooser reached from the add-car screen,
 * which works from the city config VioCityConfigService fetches. Province and city rows are
 * clicked through ListView.performItemClick. The chosen cities are read back from the chosen-city
 * bar, and refusals from the latest toast. The tests cover the three-city limit, single-choice
 * provinces, unsupported cities and the result extras the chooser returns when it finishes.
 */
package com.calbedor.plugin.violation.common.choosecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.ui.VioAddCarActivity;
import com.calbedor.plugin.violation.ui.VioQueryActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/** Choosing the query cities (at most 3, single-choice provinces) and what the chooser returns. */
@RunWith(RobolectricTestRunner.class)
public class VioChooseCityActivityTest {

	// Province rows of the config (sections B, G, L: a header row before each).
	private static final int BEIJING = 1;
	/**
	 * These are ListView positions with the header rows counted, so they follow the order of the
	 * server's province list.
	 */
	private static final int GUANGDONG = 3;
	private static final int LIAONING = 5;
	private static final int SHANDONG = 7;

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
	public void choosesUpToThreeCitiesAndReturnsWhatTheyNeed() {
		// A new user: the list (which asks for the city config) opens the add-car screen, which opens the chooser.
		Activity list = Robolectric.buildActivity(VioQueryActivity.class, new Intent()).setup().get();
		// The config must be cached first so the chooser opened below finds the provinces.
		ServerSupport.waitUntil(() -> VioCityConfigService.getInstance().getConfigFromCache() != null);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity addCar = Robolectric.buildActivity(VioAddCarActivity.class, add).setup().get();
		addCar.findViewById(R.id.vio_add_car_03_violationcity).performClick();
		Intent intent = shadowOf(addCar).getNextStartedActivityForResult().intent;
		assertEquals(VioChooseCityActivity.class.getName(), intent.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(VioChooseCityActivity.class, intent).setup().get();

		clickProvince(chooser, GUANGDONG);
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.vio_choose_city_drawer_layout).getVisibility());
		assertEquals("广州", clickCity(chooser, 0));
		assertEquals("佛山", clickCity(chooser, 3));
		assertEquals("深圳", clickCity(chooser, 1));
		// The fourth pick is refused with a toast and leaves three cities in the bar.
		clickCity(chooser, 2);
		assertEquals("抱歉，目前您最多可以选择3个城市！", toast());
		assertEquals("广州|佛山|深圳|", bar(chooser));
		// The open city drawer follows a sideways drag, and opens again where it is let go.
		View drawer = chooser.findViewById(R.id.vio_choose_city_city_drawer);
		// The drag runs from x 300 to 340, so the handle's left edge follows by the same 40.
		touch(drawer, MotionEvent.ACTION_DOWN, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 310);
		touch(drawer, MotionEvent.ACTION_MOVE, 340);
		assertEquals(40, chooser.findViewById(R.id.vio_choose_city_drawer_handle).getLeft());
		touch(drawer, MotionEvent.ACTION_UP, 300);
		assertTrue(((SlidingDrawer) drawer).isOpened());
		// 鞍山 is not supported: its row says so.
		clickProvince(chooser, LIAONING);
		ListView cities = (ListView) chooser.findViewById(R.id.vio_choose_city_drawer_content);
		// getChildAt counts visible rows, so index 2 is position 2 only while the list is scrolled
		// to its top.
		TextView warning = (TextView) cities.getChildAt(2).findViewById(R.id.vio_choose_city_row_waring);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("(暂不支持)", warning.getText().toString());

		chooser.findViewById(R.id.common_top_nav_right_txt).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// Ids are joined with commas and names with spaces, both in the order picked (广州, 佛山, 深圳),
		// not the list order.
		assertEquals("440100,440600,440300", result.getStringExtra("cityIds"));
		assertEquals("广州 佛山 深圳", result.getStringExtra("cityNames"));
		assertEquals(6, result.getIntExtra("framenumlen", -1));
		assertEquals(0, result.getIntExtra("enginenumlen", -1));
		assertEquals(12, result.getIntExtra("regnumlen", -1));
		assertEquals(server.baseUrl() + "/page/register.html", result.getStringExtra("registUrl"));
		// supportLetter is compared as a set, so the order of its 、-separated letters is not
		// checked.
		assertEquals(new HashSet<String>(Arrays.asList("A", "B", "E", "X", "Y")),
				new HashSet<String>(Arrays.asList(result.getStringExtra("supportLetter").split("、"))));
	}

	@Test
	public void singleChoiceProvincesUnsupportedCitiesAndDeselecting() {
		// The config as the list screen fetches it; 沈阳 (辽宁, a single-choice province) chosen before.
		VioCityConfigService.getInstance().update();
		ServerSupport.waitUntil(() -> VioCityConfigService.getInstance().getConfigFromCache() != null);
		Bundle allData = new Bundle();
		allData.putString("cityIds", "210100");
		Activity chooser = Robolectric.buildActivity(VioChooseCityActivity.class, new Intent().putExtra("allData", allData))
				.setup().get();
		assertEquals("沈阳|", bar(chooser));
		clickProvince(chooser, GUANGDONG);
		clickCity(chooser, 0);
		// 沈阳 belongs to a single-choice province, so a city of another province is refused while
		// 沈阳 is chosen.
		assertEquals("抱歉，目前沈阳不支持和本省外的城市同时查询", toast());
		clickProvince(chooser, LIAONING);
		// Row 2 of 辽宁 is an unsupported city, refused with its own toast.
		clickCity(chooser, 2);
		assertEquals("抱歉，暂不支持此城市，正在努力完善中！", toast());
		// A second city of the same single-choice province is accepted.
		clickCity(chooser, 1);
		assertEquals("沈阳|大连|", bar(chooser));
		// With two of 辽宁 chosen, a city of another single-choice province stays out as well.
		clickProvince(chooser, SHANDONG);
		clickCity(chooser, 0);
		assertEquals("抱歉，目前沈阳不支持和本省外的城市同时查询", toast());
		assertEquals("沈阳|大连|", bar(chooser));
		clickProvince(chooser, LIAONING);

		// A chosen city is dropped from the list or from its block; with none left the hint comes back.
		clickCity(chooser, 0);
		ViewGroup holder = (ViewGroup) chooser.findViewById(R.id.vio_choose_city_chose_hodler);
		holder.getChildAt(0).performClick();
		assertEquals("请从下方列表中选择查询城市|", bar(chooser));

		// A city of another province chosen first keeps the single-choice province's cities out.
		clickProvince(chooser, BEIJING);
		clickCity(chooser, 0);
		clickProvince(chooser, LIAONING);
		clickCity(chooser, 1);
		// In both directions the toast names the single-choice province's city, here 大连, the one
		// just clicked.
		assertEquals("抱歉，目前大连不支持和本省外的城市同时查询", toast());

		// Leaving by the back button also finishes with RESULT_OK and the current choice.
		chooser.findViewById(R.id.common_top_nav_back).performClick();
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("110100", result.getStringExtra("cityIds"));
		assertEquals("北京", result.getStringExtra("cityNames"));
		assertEquals(0, result.getIntExtra("framenumlen", -1));
		assertEquals("", result.getStringExtra("registUrl"));
	}

	private static void touch(View view, int action, float x) {
		// Every event has time 0 and y 200; only the action and x change.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 200, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void settle() {
		// Advances the paused main clock by 100 ms so posted and delayed UI work finishes before
		// the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void clickProvince(Activity chooser, int row) {
		settle();
		ListView provinces = (ListView) chooser.findViewById(R.id.vio_choose_city_province_listview);
		provinces.performItemClick(null, row, row);
		settle();
	}

	/** Clicks a city of the open drawer as shown (rows bound); returns its name. */
	private static String clickCity(Activity chooser, int row) {
		settle();
		ListView cities = (ListView) chooser.findViewById(R.id.vio_choose_city_drawer_content);
		// The row is turned into a child index with the first visible position, because getChildAt
		// counts only rows on screen; a row scrolled out of view gives null, and the name lookup
		// then throws.
		View view = cities.getChildAt(row - cities.getFirstVisiblePosition());
		cities.performItemClick(view, row, row);
		return ((TextView) view.findViewById(R.id.vio_choose_city_row_name)).getText().toString();
	}

	/** The texts of the chosen-city bar. */
	private static String bar(Activity chooser) {
		ViewGroup holder = (ViewGroup) chooser.findViewById(R.id.vio_choose_city_chose_hodler);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < holder.getChildCount(); i++) {
			View child = holder.getChildAt(i);
			// Children are either plain TextViews or blocks that hold a vio_choose_city_block_txt;
			// each gives one text.
			TextView text = child instanceof TextView ? (TextView) child
					: (TextView) child.findViewById(R.id.vio_choose_city_block_txt);
			texts.append(text.getText()).append('|');
		}
		return texts.toString();
	}

	private static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		// The toast's view is taken as a ViewGroup whose first child is the message TextView.
		return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
	}
}
