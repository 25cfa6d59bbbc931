/*
 * Stand-in for the host app starting the plug-in: the replacement server stands in for the
 * servers, Robolectric creates BaseApplication from the manifest, and the host opens the car
 * list through a vioquery link. What the screen shows then is saved to target/start.png and its
 * texts are printed. Run: mvn -q test -Dtest=HostStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.calbedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.plugin.violation.ui.VioQueryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		System.setProperty("calbedor.net.server", server.baseUrl());
		try {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calbedor://vioquery"));
			Activity shown = Robolectric.buildActivity(VioQueryActivity.class, link).setup().get();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// The list hands on to the screen it opens (with no cars stored, the add-car screen).
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(type, next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = shown.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + shown.getClass().getName() + " -> " + png.getAbsolutePath());
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
