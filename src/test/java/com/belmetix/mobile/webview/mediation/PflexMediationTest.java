/*
 * Drives PflexMediation under Robolectric through banner and interstitial requests. It checks both
 * the HTML page loaded into the ad's WebView and the event names the RecordingListener collects in
 * its heard list. Banner tests take the view straight from getBannerView, then hand URLs to the
 * WebView client and call the nativeLayer bridge directly. Interstitial tests go through
 * showInterstitialAd, build the AdActivity from the intent it started, and find its WebView as the
 * first child of the content view. Every test gets a fresh activity, listener and mediation from
 * setUp.
 */
package com.belmetix.mobile.webview.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belmetix.mobile.webview.TestSupport.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmetix.mobile.webview.TestSupport.RecordingListener;
import com.belmetix.mobile.webview.sdk.AdActivity;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PflexMediationTest {

	private Activity activity;
	private RecordingListener listener;
	private PflexMediation mediation;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can host views and
		// start other activities.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listener = new RecordingListener();
		mediation = new PflexMediation();
	}

	@Test
	public void bannerLoadsTheAdPageAndReportsIt() {
		PflexAdRequest request = new PflexAdRequest(activity, PflexAdSize.BANNER_320x50);
		// Registration data keys reach the page with a user_ prefix, as in options["user_email"].
		request.getRegistrationData().put("email", "jo@example.com");
		request.setThemeName("dark");
		// The note holds # and %, and the assertion below expects them inside the quoted option
		// exactly as written.
		request.getRegistrationData().put("note", "#1 at 100%");

		mediation.requestBannerAd(request, listener);

		String page = page((WebView) mediation.getBannerView());
		// Loading a banner must report received and nothing else.
		assertEquals(Arrays.asList("received"), listener.heard);
		// The request sets no placement id here, yet the page carries pid 1. The next test shows
		// that removing pid from the manager's app info leaves no id at all.
		for (String part : new String[] { "belmetix_ad = {pid:1,", "options.view=\"320x50\"",
				"options.appName=\"Belmetix SDK\"", "options.locale=\"en_US\"", "options.AndroidID=",
				"options[\"user_email\"]=\"jo@example.com\"", "options[\"user_note\"]=\"#1 at 100%\"", "options.themeName=\"dark\"",
				"src=\"https://ads.belmetix.example/html-sdk/mobilewebAds.js\"" }) {
			assertTrue(part, page.contains(part));
		}
	}

	@Test
	public void bannerWithoutAnyPlacementIdFails() {
		// With pid gone from the app info of the application's manager, neither the request nor
		// the app supplies a placement id.
		AdManager.getAdManagerInstance(activity.getApplication()).getAppInfo().remove("pid");

		mediation.requestBannerAd(new PflexAdRequest(activity, PflexAdSize.BANNER_300x50), listener);

		assertNull(mediation.getBannerView());
		// A missing placement id is reported as INTERNAL_ERROR rather than NO_FILL, and no banner
		// view is kept.
		assertEquals("failed INTERNAL_ERROR", listener.heard.get(0));
	}

	@Test
	public void bannerLinksAndBridgeReachTheListener() throws Exception {
		PflexAdRequest request = new PflexAdRequest(activity, PflexAdSize.BANNER_300x250);
		request.setPlacementId(42);
		mediation.requestBannerAd(request, listener);
		WebView webView = (WebView) mediation.getBannerView();
		assertTrue(page(webView).contains("{pid:42,"));
		// Clearing the load events leaves heard holding only what the link and bridge calls below
		// produce.
		listener.heard.clear();

		// The two shop URLs leave the app through ACTION_VIEW intents, each reported as present
		// then leave. The ad host's URL is loaded by the WebView itself, as getLastLoadedUrl shows
		// below.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/offer#new");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/next?pflex_new=true");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ads.belmetix.example/more");
		IPflexJSInterface bridge = (IPflexJSInterface) shadowOf(webView).getJavascriptInterface("nativeLayer");
		// a WebView hands script only the annotated methods
		for (Method method : IPflexJSInterface.class.getMethods()) {
			// getMethod with no parameter types finds only no-argument methods. So every bridge
			// method must take no arguments and also carry @JavascriptInterface.
			assertTrue(method.getName(), bridge.getClass().getMethod(method.getName()).isAnnotationPresent(JavascriptInterface.class));
		}
		bridge.onClick();
		bridge.onConversion();
		bridge.onNoOffers();

		// The pflex_new URL is expected first and the #new one second. The null that follows shows
		// the ad host's URL started no activity.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://shop.example/next?pflex_new=true", browser.getDataString());
		assertEquals("https://shop.example/offer#new", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://ads.belmetix.example/more", shadowOf(webView).getLastLoadedUrl());
		// On a banner, onNoOffers reports failed NO_FILL and no dismiss follows, unlike the
		// interstitial case below.
		assertEquals(Arrays.asList("present", "leave", "present", "leave", "click", "conversion",
				"failed NO_FILL"), listener.heard);
	}

	/**
	 * Requests and shows an interstitial and checks it was started for result with
	 * SHOW_AD_REQUEST. It then builds the AdActivity from that same intent, so the test drives the
	 * real screen.
	 */
	private AdActivity showInterstitial() {
		mediation.requestInterstitialAd(new PflexAdRequest(activity, PflexAdSize.INTERSTITIAL), listener);
		mediation.showInterstitialAd();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IAdManager.SHOW_AD_REQUEST, started.requestCode);
		return Robolectric.buildActivity(AdActivity.class, started.intent).setup().get();
	}

	/**
	 * Relies on the AdActivity placing its WebView as the first child of the content frame.
	 */
	private static WebView webViewOf(Activity adActivity) {
		ViewGroup content = adActivity.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}

	@Test
	public void interstitialShowsTheSingleOfferScreenUntilThePageClosesIt() {
		AdActivity adActivity = showInterstitial();
		WebView webView = webViewOf(adActivity);
		assertTrue(page(webView).contains("options.view=\"singleoffer\""));
		// received comes from the request, and present is added once the AdActivity has been set
		// up.
		assertEquals(Arrays.asList("received", "present"), listener.heard);

		((IPflexJSInterface) shadowOf(webView).getJavascriptInterface("nativeLayer")).nativeFinishActivity();

		// nativeFinishActivity finishes the hosting activity, and finishing it reports dismiss.
		assertTrue(adActivity.isFinishing());
		assertEquals(Arrays.asList("received", "present", "dismiss"), listener.heard);
	}

	@Test
	public void interstitialWithNoOffersFailsAndCloses() {
		AdActivity adActivity = showInterstitial();

		((IPflexJSInterface) shadowOf(webViewOf(adActivity)).getJavascriptInterface("nativeLayer")).onNoOffers();

		assertTrue(adActivity.isFinishing());
		// failed NO_FILL is reported before the screen closes, so dismiss comes last.
		assertEquals(Arrays.asList("received", "present", "failed NO_FILL", "dismiss"), listener.heard);
	}
}
