/*
 * Shared set-up for the Robolectric tests. It starts a ReplacementServer and points the
 * calbedor.net.server system property at it, resets stored user data, and pumps the main looper
 * while background work finishes. Tests call newUser before building any activity and stop the
 * server in their teardown.
 */
package com.calbedor.plugin.violation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.common.choosecar.BrandListServant;
import com.calbedor.plugin.violation.common.choosecity.VioCityConfigService;
import com.calbedor.plugin.violation.common.storage.HttpCacheDb;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.db.VioCarDb;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** Test helpers: the replacement server behind the net stand-in, and waiting for main-thread answers. */
public final class ServerSupport {

	private ServerSupport() {
	}

	/** Starts the server and routes every request of the plug-in to it. */
	public static ReplacementServer startServer() {
		ReplacementServer server = ReplacementServer.start();
		// The property is global to the test JVM, so the most recently started server receives
		// every later request until another call replaces it.
		System.setProperty("calbedor.net.server", server.baseUrl());
		return server;
	}

	/**
	 * Back to a new user: no car of the signed-in user, no city config or brand list kept (the
	 * database and the singletons outlive a test in the sandbox).
	 */
	public static void newUser() {
		for (VioCarEntity car : VioCarDb.getInstance().getCarsByUserid(BaseServant.getUserId())) {
			VioCarDb.getInstance().delCarAllData(car.getCarid());
		}
		HttpCacheDb.getInstance().delete(VioCityConfigService.TAG);
		HttpCacheDb.getInstance().delete(BrandListServant.TAG);
		// Nothing in the code drops the parsed city config, so its singleton goes.
		try {
			Field instance = VioCityConfigService.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			// With the static field cleared, the next getInstance builds a fresh service that
			// reads the now empty cache.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until cond holds; fails after 15 s. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs messages already posted by background threads, so the condition
			// sees the effect of their handlers; the 20 ms sleep then gives those threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		fail("condition not met within 15 s");
	}
}
