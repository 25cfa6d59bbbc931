/*
 * Reaches VioTransitActivity the way a user does. rowIntent adds a car, opens its single-car page
 * by deep link, waits for its rows, clicks one and returns the intent that page started, and each
 * test builds the activity from that intent. Row 0 gives the map screen, which is checked through
 * the overlays, info window and status kept by the MapView's BaiduMap. Row 1 gives the picture
 * screen: its image comes from the server in the background, and clicking its error layout retries
 * the load.
 */
package com.calbedor.plugin.violation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.ServerSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import replacement.server.ReplacementServer;

/** A violation row opens its place on the map, a picture row opens the picture. */
@RunWith(RobolectricTestRunner.class)
public class VioTransitActivityTest {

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
	public void violationRowShowsItsPlaceOnTheMap() {
		ActivityController<VioTransitActivity> controller = Robolectric.buildActivity(VioTransitActivity.class, rowIntent(0));
		// setup() runs create, start and resume, so the map is already filled before the lookups
		// below.
		Activity map = controller.setup().get();
		assertEquals("违章信息", ((TextView) map.findViewById(R.id.common_top_nav_center_title)).getText().toString());
		assertEquals("天河路体育中心路口", ((TextView) map.findViewById(R.id.vio_detail_map_bottom_tips)).getText().toString());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.vio_detail_map_mapview)).getMap();
		assertEquals(1, baiduMap.getOverlays().size());
		Marker marker = (Marker) baiduMap.getOverlays().get(0);
		assertEquals(23.1355, marker.getPosition().latitude, 1e-9);
		assertEquals(113.3265, marker.getPosition().longitude, 1e-9);
		InfoWindow info = baiduMap.getInfoWindow();
		// The info window was made from a view, so getView gives back that TextView; a window made
		// from a bitmap would give null here.
		assertEquals("驾驶机动车不按导向车道行驶的", ((TextView) info.getView()).getText().toString());
		assertEquals(23.1355, info.getPosition().latitude, 1e-9);
		assertEquals(113.3265, baiduMap.getMapStatus().target.longitude, 1e-9);
		// The zoom is compared exactly, with a delta of 0.
		assertEquals(12f, baiduMap.getMapStatus().zoom, 0f);

		map.findViewById(R.id.common_top_nav_back).performClick();
		assertTrue(map.isFinishing());
		// After the back press, this runs the rest of the lifecycle so the activity's teardown
		// code also runs in the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void pictureRowShowsThePicture() {
		Activity picture = Robolectric.buildActivity(VioTransitActivity.class, rowIntent(1)).setup().get();
		final View picView = picture.findViewById(R.id.vio_detail_pic_view);
		final View errLayout = picture.findViewById(R.id.vio_detail_pic_errLayout);
		// The picture loads in the background, so the test waits for the view to show and the
		// error layout to go rather than asserting at once.
		ServerSupport.waitUntil(() -> picView.getVisibility() == View.VISIBLE && errLayout.getVisibility() == View.GONE);
		assertNotNull(((ImageView) picView).getDrawable());
		assertEquals("违章详情", ((TextView) picture.findViewById(R.id.common_top_nav_center_title)).getText().toString());
	}

	@Test
	public void pictureThatFailsShowsTheErrorLayoutUntilARetryLoadsIt() {
		Intent intent = rowIntent(1);
		// The intent is built first because rowIntent needs the server. Stopping the server only
		// afterwards makes just the picture request fail.
		server.stop();
		Activity picture = Robolectric.buildActivity(VioTransitActivity.class, intent).setup().get();
		final View picView = picture.findViewById(R.id.vio_detail_pic_view);
		final View errLayout = picture.findViewById(R.id.vio_detail_pic_errLayout);
		ServerSupport.waitUntil(() -> picView.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, errLayout.getVisibility());
		assertTrue(VioSingleCarActivityTest.texts(errLayout), VioSingleCarActivityTest.texts(errLayout).contains("图片加载失败"));

		// The new server is stored in the field so tearDown stops it. The click on the error
		// layout then retries the load.
		server = ServerSupport.startServer();
		errLayout.performClick();
		ServerSupport.waitUntil(() -> picView.getVisibility() == View.VISIBLE && errLayout.getVisibility() == View.GONE);
		assertNotNull(((ImageView) picView).getDrawable());
	}

	/** Clicks row n (0 the record, 1 the picture) of 粤A54321's single-car page; gives the page started. */
	private Intent rowIntent(int row) {
		int carid = VioSingleCarActivityTest.addCar("粤A54321", "440100");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://viosinglecar?comefrom=48&carid=" + carid));
		final VioSingleCarActivity page = Robolectric.buildActivity(VioSingleCarActivity.class, link).setup().get();
		// The test takes an enabled pay footer as the sign that the page has loaded its rows.
		ServerSupport.waitUntil(() -> page.findViewById(R.id.violation_footer_pay_textview).isEnabled());
		List<View> rows = VioSingleCarActivityTest.rows(page);
		View clickable = row == 0 ? rows.get(0).findViewById(R.id.vio_single_car_vio_item_layout)
				: rows.get(1).findViewById(R.id.vio_single_car_vio_item_2_layout);
		clickable.performClick();
		// Robolectric records started activities instead of launching them, so the page's intent
		// can be taken back here and checked.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(VioTransitActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
