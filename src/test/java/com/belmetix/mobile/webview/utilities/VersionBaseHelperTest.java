/*
 * Checks VersionBaseHelper, taken from getInstance, for the identity values it builds: app URI,
 * user agent, icon file, device ids and a cached location. Several results follow settings on the
 * config held by AdManager.getAdManagerInstance, so tests change that config and call the same
 * helper again.
 */
package com.belmetix.mobile.webview.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belmetix.mobile.webview.TestSupport;
import com.belmetix.mobile.webview.sdk.AdManager;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionBaseHelperTest {

	private Application app;
	private VersionBaseHelper helper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		helper = VersionBaseHelper.getInstance(app);
	}

	@Test
	public void appIdentity() throws Exception {
		// The app name has spaces turned into +, followed by the version code and version name.
		assertEquals("app://Belmetix+SDK/1/1.0.0", helper.getAppUri(app));
		AdManager.getAdManagerInstance(app).getAdConfig().setAppName("My App");
		assertEquals("app://My+App/1/1.0.0", helper.getAppUri(app));
		// The pattern allows device and carrier to be empty but fixes language to en_US and view
		// to singleoffer.
		assertTrue(helper.getUserAgent(app), helper.getUserAgent(app).matches(
				"os=Android [^;]+; device=[^;]*; carrier=[^;]*; language=en_US; sdk=android; view=singleoffer"));
		assertEquals("35", helper.getAndroidOsSdkVersionCode());

		// Robolectric's package manager hands out the app's own icon only when told to; an
		// adaptive icon is drawn into a bitmap
		for (Drawable appIcon : new Drawable[] { app.getDrawable(app.getApplicationInfo().icon),
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)) }) {
			// Deleting the old file makes each pass check a freshly written icon rather than the
			// previous one.
			new File(app.getFilesDir(), "PflxAppIcon.png").delete();
			shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), appIcon);
			String icon = helper.getAppIconPath(app);
			byte[] header = new byte[4];
			try (FileInputStream in = new FileInputStream(new File(icon.substring("file://".length())))) {
				in.read(header);
			}
			// The first four bytes must be the start of the PNG signature; ISO-8859-1 maps byte
			// 0x89 to a single char.
			assertEquals("\u0089PNG", new String(header, "ISO-8859-1"));
		}
	}

	@Test
	public void deviceIds() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", helper.getAndroidId(app));
		assertEquals("6367c48dd193d56ea7b0baad25b19455e529f5ee", helper.getOdin(app));

		String udid = helper.getOpenUDID(app);
		// The id is made once and then repeated on every call.
		assertTrue(udid != null && udid.equals(helper.getOpenUDID(app)));
		AdManager.getAdManagerInstance(app).getAdConfig().setUseUDIDTracking(false);
		// With UDID tracking turned off, the helper returns null even though an id already exists.
		assertNull(helper.getOpenUDID(app));

		// Without READ_PHONE_STATE no IMEI is given; with it, the telephony device id is returned
		// unchanged.
		assertNull(helper.getImei(app));
		TestSupport.grant(app, Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		assertEquals("490154203237518", helper.getImei(app));
	}

	@Test
	public void cachedLocationPrefersTheConfigsThenTheLastKnownOne() {
		Location lastKnown = new Location(LocationManager.GPS_PROVIDER);
		lastKnown.setLatitude(48.5);
		lastKnown.setLongitude(2.25);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);

		// A last known GPS fix exists, but without ACCESS_FINE_LOCATION nothing is reported.
		assertNull(helper.getCachedLocation(app));
		TestSupport.grant(app, Manifest.permission.ACCESS_FINE_LOCATION);
		// The location is written as latitude,longitude in Java's double text form, hence -3.0
		// below.
		assertEquals("48.5,2.25", helper.getCachedLocation(app));

		Location given = new Location("app");
		given.setLatitude(1.5);
		given.setLongitude(-3.0);
		AdManager.getAdManagerInstance(app).getAdConfig().setLocation(given);
		// A location set on the config takes precedence over the last known fix.
		assertEquals("1.5,-3.0", helper.getCachedLocation(app));
		AdManager.getAdManagerInstance(app).getAdConfig().setLocation(null);
		// With no config location and the SDK location service off, the last known fix is no
		// longer used.
		AdManager.getAdManagerInstance(app).getAdConfig().setUseSdkLocationService(false);
		assertNull(helper.getCachedLocation(app));
	}
}
