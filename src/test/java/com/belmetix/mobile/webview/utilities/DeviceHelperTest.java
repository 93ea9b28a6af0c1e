/*
 * Checks what DeviceHelper reports about the device as JSON, and how permissions and the manager's
 * switch for reading device data gate it. setUp gives Robolectric's AccountManager three accounts,
 * two of them shaped like emails, and gives the TelephonyManager a line number padded with spaces.
 * Tests grant permissions through TestSupport before reading.
 */
package com.belmetix.mobile.webview.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belmetix.mobile.webview.TestSupport;
import com.belmetix.mobile.webview.sdk.AdManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Only account names with an @ are expected back, joined by commas in the order added, so
		// jo_handle is left out.
		shadowOf(AccountManager.get(app)).addAccount(new Account("jo@example.com", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("jo_handle", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("al@example.org", "com.example"));
		// The spaces around the number are expected to be trimmed away.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(" +15550100 ");
	}

	@Test
	public void deviceDataNeedsPermissionsAndReadingAllowed() throws Exception {
		// Without GET_ACCOUNTS and READ_PHONE_STATE, email is present but empty, while phone is
		// left out entirely.
		JSONObject data = new JSONObject(DeviceHelper.getAllDeviceData(app));
		assertEquals("", data.getString("email"));
		assertFalse(data.has("phone"));

		TestSupport.grant(app, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
		data = new JSONObject(DeviceHelper.getAllDeviceData(app));
		assertEquals("jo@example.com,al@example.org", data.getString("email"));
		assertEquals("+15550100", data.getString("phone"));
		assertEquals("US", data.getString("country"));

		// Turning off reading of device data empties the results again, even with both permissions
		// granted.
		AdManager.getAdManagerInstance(app).setAllowReadDeviceData(false);
		data = new JSONObject(DeviceHelper.getAllDeviceData(app));
		assertEquals("", data.getString("email"));
		assertFalse(data.has("phone"));
	}

	@Test
	public void deviceDataByField() {
		TestSupport.grant(app, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
		// Field names match regardless of case, as EMAIL shows. An unknown field gives an empty
		// string, and a null field throws.
		assertEquals("jo@example.com,al@example.org", DeviceHelper.getDeviceData(app, "EMAIL"));
		assertEquals("+15550100", DeviceHelper.getDeviceData(app, "phone"));
		assertEquals("US", DeviceHelper.getDeviceData(app, "country"));
		assertEquals("", DeviceHelper.getDeviceData(app, "name"));
		try {
			DeviceHelper.getDeviceData(app, null);
			fail("a null field is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void deviceConfigDescribesTheScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		JSONObject config = new JSONObject(DeviceHelper.getDeviceConfig(activity));

		// The expected values are those of Robolectric's default screen, which is taller than it
		// is wide.
		assertEquals(160, config.getInt("density"));
		assertEquals(320, config.getInt("width"));
		assertTrue(config.getInt("height") > 320);
		assertEquals(2, config.getInt("size"));
		assertEquals(1, config.getInt("orientation"));
	}
}
