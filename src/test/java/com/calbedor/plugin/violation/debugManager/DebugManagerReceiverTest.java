/*
 * Drives DebugManagerReceiver through its broadcast and reads the AHNetConfigs singleton to see
 * each of its three switches follow the isOpen extra. A type it does not know must leave all of
 * them as they were. A separate case turns the build flag off and calls onReceive directly,
 * expecting no change.
 */
package com.calbedor.plugin.violation.debugManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.net.AHNetConfigs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug manager broadcast sets the net switches, in debug builds only. */
@RunWith(RobolectricTestRunner.class)
public class DebugManagerReceiverTest {

	// The manifest's receiver reads the build flag when the application creates it, so a debug
	// build is set before that.
	@BeforeClass
	public static void debugBuild() {
		System.setProperty("calbedor.debug", "true");
	}

	@AfterClass
	public static void clearBuild() {
		System.clearProperty("calbedor.debug");
	}

	@Test
	public void debugBuildSetsEachSwitch() {
		Context app = RuntimeEnvironment.getApplication();
		AHNetConfigs net = AHNetConfigs.getInstance();
		// Running true then false shows each switch moving both ways, and leaves all three off for
		// the check below.
		for (boolean open : new boolean[]{true, false}) {
			send(app, "httpdns", open);
			assertEquals(open, net.isHttpDNSEnable());
			send(app, "reverseProxy", open);
			assertEquals(open, net.isReverseProxyEnable());
			send(app, "antihijack", open);
			assertEquals(open, net.isAntiHijackEnable());
		}
		// An unknown type changes none.
		send(app, "other", true);
		// Holds only because the loop ended with every switch false.
		assertEquals(false, net.isHttpDNSEnable() || net.isReverseProxyEnable() || net.isAntiHijackEnable());
	}

	@Test
	public void otherBuildsChangeNothing() {
		// A receiver built here reads the false flag, whereas a broadcast would reach the instance
		// created under true.
		System.setProperty("calbedor.debug", "false");
		try {
			Intent intent = new Intent("com.miravex.autohome.plugindebugmanager");
			intent.putExtra("type", "httpdns");
			intent.putExtra("isOpen", true);
			new DebugManagerReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
			// Expecting false assumes httpdns was off when this test began.
			assertEquals(false, AHNetConfigs.getInstance().isHttpDNSEnable());
		} finally {
			// Restored to true in finally so the other test in this class still runs as a debug
			// build.
			System.setProperty("calbedor.debug", "true");
		}
	}

	private static void send(Context app, String type, boolean open) {
		Intent intent = new Intent("com.miravex.autohome.plugindebugmanager");
		intent.setPackage(app.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("isOpen", open);
		app.sendBroadcast(intent);
		// Runs the receiver's onReceive, which is queued on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
