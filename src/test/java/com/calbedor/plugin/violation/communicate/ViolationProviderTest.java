/*
 * Resolves three Uris under ViolationProvider.AUTHORITY, one of them an unknown path with a query,
 * through the application's ContentResolver. Each getType answer is parsed as JSON and must carry
 * returncode -1, the invalid-address message and no result field.
 */
package com.calbedor.plugin.violation.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's provider answers every Uri, known path or not, with the invalid-address JSON. */
@RunWith(RobolectricTestRunner.class)
public class ViolationProviderTest {

	@Test
	public void getTypeAnswersInvalidAddressForAnyUri() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String path : new String[]{"issamecar", "dumpcars", "unknown/path?x=1"}) {
			JSONObject json = new JSONObject(resolver.getType(Uri.parse("content://" + ViolationProvider.AUTHORITY + "/" + path)));
			// The path is the assertion message, so a failure names the Uri that broke.
			assertEquals(path, -1, json.getInt("returncode"));
			assertEquals(path, "操作失败,无效地址", json.getString("message"));
			assertFalse(path, json.has("result"));
		}
	}
}
