/*
 * Exercises the IAdManager made by AdManagerFactory for one application. It covers which ad screen
 * each call starts, how registration data and mode decide whether the registration screen appears,
 * and what a newly made manager restores. Every screen is an AdActivity started for result with
 * SHOW_AD_REQUEST. startedView takes the next such start and returns its EXTRA_VIEW, such as
 * singleoffer, multioffer or registration. TestSupport.newManager builds a second manager for the
 * same app, so any state it sees was persisted rather than held in memory.
 */
package com.belmetix.mobile.webview.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belmetix.mobile.webview.TestSupport;
import com.belmetix.mobile.webview.TestSupport.RecordingListener;
import com.belmetix.mobile.webview.sdk.IAdManager.RegistrationMode;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private Activity activity;
	private Application app;
	private IAdManager manager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = activity.getApplication();
		manager = AdManagerFactory.createInstance(app);
	}

	/** The page view of the next ad screen the activity started, or null when none was. */
	private String startedView(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		// Either check fails the test if something other than an AdActivity for SHOW_AD_REQUEST
		// was started.
		assertEquals(IAdManager.SHOW_AD_REQUEST, started.requestCode);
		assertEquals(AdActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent.getStringExtra(AdActivity.EXTRA_VIEW);
	}

	/**
	 * Supplies an email and a country that the manager accepts as valid registration data. Later
	 * tests use this to stop registration prompts.
	 */
	private void register() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("email", "jo@example.com");
		data.put("country", "US");
		assertTrue(manager.setRegistrationData(data));
	}

	@Test
	public void showAdUsesWhatItIsGivenElseWhatItHolds() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		RecordingListener listener = new RecordingListener();
		IAdConfig multiOffer = AdConfigFactory.createInstance();
		multiOffer.setWithSingleOffer(false);

		// showAd with a config keeps that config as the manager's own and remembers the activity,
		// so later calls without them reuse both.
		manager.showAd(multiOffer, activity, listener);
		assertEquals("multioffer", startedView(activity));
		assertSame(multiOffer, manager.getAdConfig());

		// Given only an activity, showAd starts from the new activity but still uses the held
		// multi-offer config.
		manager.showAd(other);
		assertEquals("multioffer", startedView(other));
		// A fresh config defaults to single offer. showAd() with no arguments then reuses both
		// that config and the other activity.
		manager.showAd(AdConfigFactory.createInstance());
		assertEquals("singleoffer", startedView(other));
		manager.showAd();
		assertEquals("singleoffer", startedView(other));

		// The last started intent is built into a real AdActivity so its lifecycle reaches the
		// listener.
		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class,
				shadowOf(other).peekNextStartedActivity()).setup().get();
		// Setting up the screen reports present, and finishing it reports dismiss, both to the
		// listener given to the first showAd.
		assertEquals("present", listener.heard.get(0));
		adActivity.finish();
		assertEquals("dismiss", listener.heard.get(1));
	}

	@Test
	public void registrationAndMultiOfferScreens() {
		// Each screen method works either with an explicit activity or without one, in which case
		// it starts from the activity given earlier.
		manager.startRegistrationActivity(activity);
		assertEquals("registration", startedView(activity));
		manager.startMultiOfferActivity();
		assertEquals("multioffer", startedView(activity));
		manager.startRegistrationActivity();
		// The intent is peeked before startedView takes it, so the registration screen can be
		// built from it afterwards.
		Intent started = shadowOf(activity).peekNextStartedActivity();
		assertEquals("registration", startedView(activity));
		manager.startMultiOfferActivity(activity);
		assertEquals("multioffer", startedView(activity));

		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(TestSupport.page(webView).contains("options.view=\"registration\""));
	}

	@Test
	public void registrationDataIsKeptAndValidated() throws Exception {
		assertFalse(manager.hasValidRegistrationData());
		register();
		assertTrue(manager.hasValidRegistrationData());
		// setRegistrationData stores even a value that fails validation and still returns true;
		// validity is checked separately.
		assertTrue(manager.setRegistrationData("email", "not an email"));
		assertFalse(manager.hasValidRegistrationData());
		manager.setRegistrationData("email", "jo@example.com");

		// A manager made after the correction still finds the good email, so registration data is
		// persisted. clearRegistrationStorage then removes every field, not only email.
		IAdManager restarted = TestSupport.newManager(app);
		assertEquals("jo@example.com", restarted.getRegistrationData("email"));
		assertTrue(restarted.hasValidRegistrationData());
		restarted.clearRegistrationStorage();
		assertNull(restarted.getRegistrationData("country"));
		assertFalse(restarted.hasValidRegistrationData());
	}

	@Test
	public void registrationAtLaunchStartsOnlyWithoutValidData() throws Exception {
		// With no valid data yet, RegistrationAtLaunch opens the registration screen at once.
		manager.setRegistrationMode(RegistrationMode.RegistrationAtLaunch, activity);
		assertEquals("registration", startedView(activity));

		register();
		manager.setRegistrationMode(RegistrationMode.RegistrationAtLaunch, activity);
		// Once valid data is held, the same mode starts nothing.
		assertNull(startedView(activity));
	}

	@Test
	public void registrationAfterIntervalStartsEveryNthLaunch() throws Exception {
		// With an interval of 2, the first launch starts nothing and the second shows
		// registration. The second launch runs in a restarted manager, so both the interval and
		// the launch count carry across managers. The third launch again starts nothing.
		manager.setRegistrationInterval(2);
		manager.setRegistrationMode(RegistrationMode.RegistrationAfterIntervalInLaunches, activity);
		assertNull(startedView(activity));

		IAdManager restarted = TestSupport.newManager(app);
		assertEquals(2, restarted.getRegistrationInterval());
		restarted.setRegistrationMode(RegistrationMode.RegistrationAfterIntervalInLaunches, activity);
		assertEquals("registration", startedView(activity));
		restarted.setRegistrationMode(RegistrationMode.RegistrationAfterIntervalInLaunches, activity);
		assertNull(startedView(activity));
	}

	@Test
	public void registrationAdHocOnlyWhenShowAdNeedsIt() {
		// Ad hoc mode starts nothing on its own.
		manager.setRegistrationMode(RegistrationMode.RegistrationAdHoc, activity);
		assertNull(startedView(activity));

		// With registration required and no valid data, showAd opens registration instead of the
		// ad. After register(), the same call shows the single-offer ad.
		manager.setRegistrationRequired(true);
		manager.showAd(activity);
		assertEquals("registration", startedView(activity));
		register();
		manager.showAd(activity);
		assertEquals("singleoffer", startedView(activity));
	}

	@Test
	public void configIsSavedAndRestoredByANewManager() throws Exception {
		assertTrue(manager.isInitialized());
		assertEquals("1", manager.getSdkVersionCode());
		assertEquals("1.0.0", manager.getSdkVersionName());
		IAdConfig config = AdConfigFactory.createInstance();
		config.setThemeName("dark");
		// Settings made through the manager and through its config are all expected back from a
		// restarted manager.
		manager.setAdConfig(config, activity);
		manager.setRegistrationRequired(true);
		manager.setAllowReadDeviceData(false);
		manager.setDefaultLocale("fr_FR");
		manager.setShowingMultiAdView(true);
		manager.setRegistrationMode(RegistrationMode.RegistrationAfterIntervalInLaunches);
		// The refused locale must not overwrite fr_FR, as the restored value below confirms.
		try {
			manager.setDefaultLocale("xx_YY");
			fail("a bad locale is refused");
		} catch (IllegalArgumentException expected) {
		}

		IAdManager restarted = TestSupport.newManager(app);
		IAdConfig restored = restarted.getAdConfig();
		assertEquals("dark", restored.getThemeName());
		assertTrue(restarted.isRegistrationRequired());
		assertFalse(restored.isAllowReadDeviceData());
		assertEquals("fr_FR", restored.getDefaultLocale());
		assertTrue(restarted.isShowingMultiAdView());
		assertEquals(RegistrationMode.RegistrationAfterIntervalInLaunches, restarted.getRegistrationMode());
	}
}
