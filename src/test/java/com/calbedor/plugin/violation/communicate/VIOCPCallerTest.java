/*
 * Registers GarageProvider under the garage authority, so VIOCPCaller.syncVioCarToGarage's getType
 * call lands on it. The provider keeps the Uri it was asked with and returns a fixed JSON string.
 * The first case checks the path, the cars parameter, and that this JSON is logged under tag
 * "violation" in an exact message. The second case checks that a car name with query characters
 * survives the Uri round trip unchanged.
 */
package com.calbedor.plugin.violation.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The garage sync asks the garage plug-in's Uri through PluginDataHelper and logs its answer. */
@RunWith(RobolectricTestRunner.class)
public class VIOCPCallerTest {

	/** The garage plug-in's data provider, as the host would have it installed. */
	public static class GarageProvider extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance; each call overwrites it, so a
		 * test sees only the latest request.
		 */
		static Uri asked;

		@Override
		public String getType(Uri uri) {
			asked = uri;
			// The getType answer is the channel the caller reads its result from, here a success
			// JSON.
			return "{\"returncode\":0,\"message\":\"\"}";
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String s, String[] a) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void syncVioCarToGarageAsksTheGarageUriAndLogsTheAnswer() {
		// Registered in each test so the provider is in place for that test's Robolectric
		// application.
		Robolectric.setupContentProvider(GarageProvider.class, "com.calbedor.plugin.garage.data.garage");
		String cars = "[{\"carid\":7,\"licensenum\":\"粤A12345\"}]";
		VIOCPCaller.syncVioCarToGarage(cars);
		assertEquals("/savecarlist", GarageProvider.asked.getPath());
		assertEquals(cars, GarageProvider.asked.getQueryParameter("cars"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("violation")) {
			// The log message is compared in full, so the caller's format, plus sign and prefix
			// included, must match exactly.
			logged |= item.msg.equals("VIOCPCaller,syncVioCarToGarage,return:{\"returncode\":0,\"message\":\"\"}");
		}
		assertTrue(logged);
	}

	@Test
	public void syncVioCarToGarageKeepsACarNameWithQueryCharacters() {
		Robolectric.setupContentProvider(GarageProvider.class, "com.calbedor.plugin.garage.data.garage");
		// Unencoded, &, #, + and % would split, cut or change the query value; getQueryParameter
		// decodes it, so equality shows it was encoded correctly.
		String cars = "[{\"carid\":7,\"carname\":\"A&B #1+2 100%\"}]";
		VIOCPCaller.syncVioCarToGarage(cars);
		assertEquals(cars, GarageProvider.asked.getQueryParameter("cars"));
	}
}
