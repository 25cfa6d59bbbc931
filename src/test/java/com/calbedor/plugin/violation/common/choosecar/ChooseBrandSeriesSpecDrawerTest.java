/*
 * Robolectric tests of ChooseBrandSeriesSpecDrawer as VioAddCarActivity opens it from its series
 * row. The drawer holds three levels (brand, series and spec), each a ListView with its own
 * loading layout, found by id in tree order. A click on a row loads the next level from the
 * server, and waitUntil pumps the main looper until the expected row count appears. Counts include
 * one section header row per letter or group, so the item rows of each section start after its
 * header.
 */
package com.calbedor.plugin.violation.common.choosecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.SeriesEntity;
import com.calbedor.plugin.violation.common.storage.HttpCacheDb;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.ui.VioAddCarActivity;
import com.calbedor.plugin.violation.ui.VioQueryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** Choosing brand, series and spec on the add-car screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBrandSeriesSpecDrawerTest {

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
	public void choosesBrandThenSeriesThenSpec() {
		Intent add = addCarIntent();
		Activity addCar = Robolectric.buildActivity(VioAddCarActivity.class, add).setup().get();
		ChooseBrandSeriesSpecDrawer drawer = openDrawer(addCar);
		// byId asserts exactly three lists, so index 0 is always brands, 1 series and 2 specs.
		final List<View> lists = byId(drawer, R.id.owner_choose_car_lv);

		// Brands: A 奥迪 | B 宝马 本田 | D 大众 (a header row before each letter).
		ServerSupport.waitUntil(() -> count(lists.get(0)) == 7);
		// Row 0 is the A header, so row 1 is 奥迪.
		click(lists.get(0), 1);
		// 奥迪's series: 一汽-大众奥迪 [奥迪A4L, 奥迪A6L] | 奥迪(进口) [奥迪A3(进口)].
		ServerSupport.waitUntil(() -> count(lists.get(1)) == 5);
		// Rows 0 and 3 are the two group headers, and a header row's item is its title string.
		assertEquals("奥迪(进口)", item(lists.get(1), 3));
		click(lists.get(1), 1);
		// 奥迪A4L's specs: 2.0T [30001, 30002].
		ServerSupport.waitUntil(() -> count(lists.get(2)) == 3);
		// Picking a spec closes the drawer and writes the chosen series and spec name into the
		// add-car screen's series row.
		click(lists.get(2), 1);

		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("奥迪A4L 2019款 40 TFSI 进取型",
				((TextView) addCar.findViewById(R.id.vio_add_car_06_series)).getText().toString());
	}

	@Test
	public void brandsComeFromTheCacheAndAFailedLevelRetries() {
		Intent add = addCarIntent();
		Activity addCar = Robolectric.buildActivity(VioAddCarActivity.class, add).setup().get();
		final List<View> first = byId(openDrawer(addCar), R.id.owner_choose_car_lv);
		ServerSupport.waitUntil(() -> count(first.get(0)) == 7);
		// Back closes the drawer, then the screen.
		addCar.onBackPressed();
		addCar.onBackPressed();
		assertTrue(addCar.isFinishing());

		// Offline, the next add-car screen still lists the brands (kept in httpcache) ...
		server.stop();
		addCar = Robolectric.buildActivity(VioAddCarActivity.class, add).setup().get();
		ChooseBrandSeriesSpecDrawer drawer = openDrawer(addCar);
		final List<View> lists = byId(drawer, R.id.owner_choose_car_lv);
		List<View> loading = byId(drawer, R.id.owner_choose_car_loadingLayout);
		// Checked at once, without waiting: the cached list is shown as the drawer opens, so the
		// brand level's loading layout is already hidden.
		assertEquals(7, count(lists.get(0)));
		assertEquals(View.GONE, loading.get(0).getVisibility());
		// ... but 大众's series fail: the level shows the error layout, whose click asks again.
		click(lists.get(0), 6);
		// loading lists the levels' loading layouts in the same order as lists, so index 1 belongs
		// to series.
		final View seriesError = loading.get(1);
		ServerSupport.waitUntil(() -> texts(seriesError).contains("网络"));
		assertEquals(View.VISIBLE, seriesError.getVisibility());
		// The new server is started before the click so the retried request succeeds; the system
		// property now names it.
		server = ServerSupport.startServer();
		seriesError.performClick();
		// Four rows: two group headers, each with one series beneath it.
		ServerSupport.waitUntil(() -> count(lists.get(1)) == 4);
		assertEquals(View.GONE, seriesError.getVisibility());
		// A group without a name is listed as 其他.
		assertEquals("一汽-大众", item(lists.get(1), 0));
		assertEquals("其他", item(lists.get(1), 2));
	}

	@Test
	public void aNewerBrandListReplacesTheCachedOne() {
		Intent add = addCarIntent();
		// Kept from an earlier day: a list of 奥迪 alone.
		HttpCacheDb.getInstance().add(BrandListServant.TAG, "{\"returncode\":0,\"result\":{\"timestamp\":20251231,"
				+ "\"brandlist\":[{\"letter\":\"A\",\"list\":[{\"id\":33,\"name\":\"奥迪\",\"imgurl\":\"\"}]}]}}", "20251231");
		Activity addCar = Robolectric.buildActivity(VioAddCarActivity.class, add).setup().get();
		final List<View> lists = byId(openDrawer(addCar), R.id.owner_choose_car_lv);
		// Two rows, the A header and 奥迪, come from the cache before any answer arrives.
		assertEquals(2, count(lists.get(0)));
		// The server's newer list reaches the drawer and the cache.
		ServerSupport.waitUntil(() -> count(lists.get(0)) == 7);
		// Replacing the cache entry also moves its stored timestamp to the server's.
		assertEquals("20260101", HttpCacheDb.getInstance().search(BrandListServant.TAG)[2]);
	}

	@Test
	public void aPresetBrandGoesWithoutTheNameOfAnEarlierPick() {
		Activity addCar = Robolectric.buildActivity(VioAddCarActivity.class, addCarIntent()).setup().get();
		ChooseBrandSeriesSpecDrawer drawer = openDrawer(addCar);
		final List<String> picked = new ArrayList<String>();
		// The callback records brand id and name for every series picked.
		drawer.setSeriesClickCallBack((brandId, brandName, seriesId, seriesName) -> picked.add(brandId + " " + brandName));
		final List<View> lists = byId(drawer, R.id.owner_choose_car_lv);
		ServerSupport.waitUntil(() -> count(lists.get(0)) == 7);
		click(lists.get(0), 1);
		ServerSupport.waitUntil(() -> count(lists.get(1)) == 5);
		click(lists.get(1), 1);
		// Opened again at 大众 (brand 1), whose name the drawer is not given.
		drawer.openDrawer(1);
		ServerSupport.waitUntil(() -> count(lists.get(1)) == 4);
		click(lists.get(1), 1);
		// A preset opening carries only the id, so the second pick reports brand 1 with a null
		// name rather than keeping 奥迪 from the first pick.
		assertEquals(Arrays.asList("33 奥迪", "1 null"), picked);
	}

	/** A new user's list opens the add-car screen. */
	private static Intent addCarIntent() {
		// A new user has no car, so building the list starts the add-car screen for result; its
		// intent is reused to build that screen.
		Activity list = Robolectric.buildActivity(VioQueryActivity.class, new Intent()).setup().get();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(VioAddCarActivity.class.getName(), add.getComponent().getClassName());
		return add;
	}

	private static ChooseBrandSeriesSpecDrawer openDrawer(Activity addCar) {
		addCar.findViewById(R.id.vio_add_car_06_series).performClick();
		List<View> found = new ArrayList<View>();
		collect(addCar.getWindow().getDecorView(), found, -1);
		assertEquals(1, found.size());
		assertEquals(View.VISIBLE, found.get(0).getVisibility());
		return (ChooseBrandSeriesSpecDrawer) found.get(0);
	}

	/** Views with this id in tree order: the brand, series and spec levels. */
	private static List<View> byId(View root, int id) {
		List<View> found = new ArrayList<View>();
		collect(root, found, id);
		assertEquals(3, found.size());
		return found;
	}

	/** Collects views with the id, or the drawer when id is -1. */
	private static void collect(View view, List<View> found, int id) {
		if (id == -1 ? view instanceof ChooseBrandSeriesSpecDrawer : view.getId() == id) {
			found.add(view);
			return;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), found, id);
		}
	}

	private static int count(View list) {
		// A level with no adapter yet counts as zero rows, so waitUntil can poll before it is
		// filled.
		return ((ListView) list).getAdapter() == null ? 0 : ((ListView) list).getAdapter().getCount();
	}

	/** The row's section title, or the name of its brand, series or spec. */
	private static String item(View list, int row) {
		Object item = ((ListView) list).getAdapter().getItem(row);
		assertNotNull(item);
		// Header rows are String items and series rows SeriesEntity; any other row falls back to
		// toString.
		return item instanceof String ? (String) item
				: item instanceof SeriesEntity ? ((SeriesEntity) item).getName() : item.toString();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	private static void click(View list, int row) {
		// performItemClick returns true only when a click listener ran, so the assertion also
		// proves the level reacts to clicks.
		assertTrue(((ListView) list).performItemClick(null, row, row));
	}
}
