/*
 * Round-trips IAdConfig objects made by AdConfigFactory through SharedPreferences and checks
 * locale validation. Each config is written with saveToSharedPreferences into an editor and read
 * into another instance with setFromSharedPreferences, so every value checked must survive the
 * trip. Both round-trip tests use the same preferences file, named test.
 */
package com.belmetix.mobile.webview.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

	@Test
	public void savedConfigIsRestored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		IAdConfig config = AdConfigFactory.createInstance();
		// A new config holds no styles at all, not an empty array.
		assertNull(config.getStylesJson());
		Map<String, String> style = new HashMap<String, String>();
		style.put("color", "red");
		config.addStyle(style);
		// Styles keep the order they were added in and come back as a JSON array with one object
		// per map.
		config.addStyle(Collections.singletonMap("font", "serif"));
		config.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
		config.setLaunchInterval(3);
		config.setWithSingleOffer(false);
		config.setUseUDIDTracking(false);
		config.setAppName("Shop");
		config.setWith300x250Banner(true);
		config.saveToSharedPreferences(prefs.edit());

		IAdConfig restored = AdConfigFactory.createInstance();
		restored.setFromSharedPreferences(prefs, null);

		assertEquals("[{\"color\":\"red\"},{\"font\":\"serif\"}]", restored.getStylesJson().toString());
		assertEquals(IAdManager.RegistrationMode.RegistrationAtLaunch, restored.getRegistrationMode());
		assertEquals(3, restored.getLaunchInterval());
		assertFalse(restored.isWithSingleOffer());
		assertFalse(restored.getUseUDIDTracking());
		assertEquals("Shop", restored.getAppName());
		assertTrue(restored.isWith300x250Banner());
	}

	@Test
	public void removedAndEmptyStylesAreRestoredAsSaved() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		IAdConfig config = AdConfigFactory.createInstance();
		config.addStyle(Collections.singletonMap("color", "red"));
		config.saveToSharedPreferences(prefs.edit());
		// Saving a fresh config over the same file must also clear the stored styles, so the
		// restored value is null rather than the earlier red style.
		AdConfigFactory.createInstance().saveToSharedPreferences(prefs.edit());
		IAdConfig restored = AdConfigFactory.createInstance();
		restored.setFromSharedPreferences(prefs, null);
		assertNull(restored.getStylesJson());

		// An empty map still counts as a style and is kept as {}.
		config.addStyle(new HashMap<String, String>());
		config.saveToSharedPreferences(prefs.edit());
		// Reading into an instance that was already used replaces its styles with what was saved.
		restored.setFromSharedPreferences(prefs, null);
		assertEquals("[{\"color\":\"red\"},{}]", restored.getStylesJson().toString());
	}

	@Test
	public void onlyKnownLanguageAndCountryPairsAreLocales() {
		IAdConfig config = AdConfigFactory.createInstance();
		config.setDefaultLocale("zh_CN");
		assertEquals("zh_CN", config.getDefaultLocale());
		// Only a language_country pair with a known combination is accepted. A null value, a bare
		// language, an unknown country and extra parts all throw IllegalArgumentException.
		for (String bad : new String[] { null, "es", "en_XX", "a_b_c_d" }) {
			try {
				config.setDefaultLocale(bad);
				fail("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// A refused value leaves the previously accepted locale in place.
		assertEquals("zh_CN", config.getDefaultLocale());
	}
}
