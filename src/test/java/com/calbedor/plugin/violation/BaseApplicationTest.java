/*
 * Robolectric test that the manifest's application is BaseApplication and is also the context
 * PluginContext hands out. It also checks that VioQueryActivity acts only on the vioquery link.
 * Before each test the user's cars and caches are cleared and the plug-in is pointed at a fresh
 * local server, which is stopped afterwards.
 */
package com.calbedor.plugin.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.framework.core.PluginContext;
import com.calbedor.plugin.violation.ui.VioAddCarActivity;
import com.calbedor.plugin.violation.ui.VioQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/** The host creates BaseApplication from the manifest, then opens the list by a vioquery link. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		// newUser must run before any activity is built: only an empty car list makes
		// VioQueryActivity start the add-car screen.
		ServerSupport.newUser();
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() {
		// Stopping the server frees it before the next test starts its own.
		server.stop();
	}

	@Test
	public void startsFromTheManifestAndOpensTheListByItsLinkOnly() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		assertSame(RuntimeEnvironment.getApplication(), PluginContext.getInstance().getContext());

		Activity list = Robolectric.buildActivity(VioQueryActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://vioquery"))).setup().get();
		assertFalse(list.isFinishing());
		// No car stored yet: the list hands on to the add-car screen.
		assertEquals(VioAddCarActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Any other calbedor link, here viosinglecar, finishes the list at once without starting a
		// screen.
		Activity other = Robolectric.buildActivity(VioQueryActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://viosinglecar"))).setup().get();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivityForResult());
	}
}
