package com.calbedor.plugin.violation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** Test helpers: the replacement server behind the net stand-in, and waiting for main-thread answers. */
public final class ServerSupport {

	private ServerSupport() {
	}

	/** Starts the server and routes every request of the plug-in to it. */
	public static ReplacementServer startServer() {
		ReplacementServer server = ReplacementServer.start();
		System.setProperty("calbedor.net.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper until cond holds; fails after 15 s. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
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
