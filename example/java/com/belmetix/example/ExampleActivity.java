/*
 * Drives the SDK from one screen's onCreate. It fetches the application's manager and stores two
 * registration fields, requests a banner and adds its view when there is one, then requests and
 * shows an interstitial. Last it reports the install with the static referrer. PrintingListener
 * tags each callback with the ad it belongs to, so the two ads' output can be told apart.
 */
package com.belmetix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.belmetix.mobile.webview.cpi.PflexAnalyticsUtils;
import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.listener.PflexDefaultAdListener;
import com.belmetix.mobile.webview.mediation.PflexAdRequest;
import com.belmetix.mobile.webview.mediation.PflexAdSize;
import com.belmetix.mobile.webview.mediation.PflexMediation;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdManager;

/**
 * An app's screen using the SDK the way an app does: registration data, a banner, an interstitial
 * and install tracking.
 */
public class ExampleActivity extends Activity {

	/** The referrer the app hands to trackInstall. */
	public static String referrer;

	/**
	 * The two ads get separate PflexMediation objects, public so a runner can read the banner view
	 * after onCreate.
	 */
	public final PflexMediation banner = new PflexMediation();
	public final PflexMediation interstitial = new PflexMediation();

	/** Prints what the SDK tells the app. */
	static class PrintingListener extends PflexDefaultAdListener {
		private final String ad;

		PrintingListener(String ad) {
			this.ad = ad;
		}

		@Override
		public void onReceivedAd() {
			System.out.println(ad + " listener: onReceivedAd");
		}

		@Override
		public void onFailedToReceiveAd(PflexAdErrorCode errCode) {
			System.out.println(ad + " listener: onFailedToReceiveAd " + errCode);
		}

		@Override
		public void onPresentScreen() {
			System.out.println(ad + " listener: onPresentScreen");
		}

		@Override
		public void onDismissScreen() {
			System.out.println(ad + " listener: onDismissScreen");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		// Each setRegistrationData call here commits one field on its own, through a single-entry
		// map.
		IAdManager adManager = AdManagerFactory.createInstance(getApplication());
		adManager.setRegistrationData("email", "jo@example.com");
		adManager.setRegistrationData("country", "US");

		banner.requestBannerAd(new PflexAdRequest(this, PflexAdSize.BANNER_320x50), new PrintingListener("banner"));
		if (banner.getBannerView() != null) {
			layout.addView(banner.getBannerView());
		}

		interstitial.requestInterstitialAd(new PflexAdRequest(this, PflexAdSize.INTERSTITIAL),
				new PrintingListener("interstitial"));
		interstitial.showInterstitialAd();

		// Any exception from trackInstall is printed rather than thrown, so a bad or missing
		// referrer cannot stop onCreate and the screen still appears.
		try {
			new PflexAnalyticsUtils().trackInstall(referrer, this);
		} catch (Exception e) {
			System.out.println("trackInstall failed: " + e);
		}
	}
}
