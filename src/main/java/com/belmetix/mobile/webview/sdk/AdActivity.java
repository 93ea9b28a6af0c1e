/*
 * Shows one ad page full screen. onCreate takes the manager's last listener, or a default one,
 * picks the page view from the intent or else the config, builds the HTML and loads it into a
 * WebView bridged to the page as nativeLayer. presented pairs onPresentScreen with exactly one
 * later onDismissScreen, however the screen closes.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmetix.mobile.webview.listener.IPflexAdListener;
import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.listener.PflexDefaultAdListener;
import com.belmetix.mobile.webview.utilities.PflexBannerAdUtil;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;

/**
 * Full-screen ad: a WebView showing the singleoffer, multioffer or registration page. The manager
 * starts it for a result (IAdManager.SHOW_AD_REQUEST); its listener hears onPresentScreen when it is
 * shown and onDismissScreen when it closes.
 */
public class AdActivity extends Activity {

	/** The page view to show; without it, the view the ad config names. */
	public static final String EXTRA_VIEW = "com.belmetix.mobile.webview.VIEW";

	private IPflexAdListener listener;
	private boolean presented;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, which is why it runs straight
		// after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AdManager adManager = AdManager.getAdManagerInstance(getApplication());
		listener = adManager.getAdListener();
		if (listener == null) {
			listener = new PflexDefaultAdListener();
		}
		String view = getIntent().getStringExtra(EXTRA_VIEW);
		if (view == null) {
			view = VersionBaseHelper.getInstance(this).getViewName(this);
		}

		PflexBannerAdUtil adUtil = new PflexBannerAdUtil();
		String html = adUtil.prepareHtmlcontent(adManager.getAdConfig(), this, view);
		// With no HTML the screen closes before presented is set, so the listener hears the
		// failure but neither present nor dismiss.
		if (html == null) {
			listener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
			finish();
			return;
		}
		WebView webView = adUtil.setUpWebview(this, listener);
		webView.addJavascriptInterface(new AdJSInterface(), "nativeLayer");
		adUtil.loadHtml(webView, html);
		setContentView(webView);
		presented = true;
		listener.onPresentScreen();
	}

	@Override
	public void finish() {
		// The flag is cleared before the callback, so a second finish call, for example when the
		// page closes again, sends no second onDismissScreen.
		if (presented) {
			presented = false;
			listener.onDismissScreen();
		}
		super.finish();
	}

	/**
	 * The page's nativeLayer; the page calls it off the UI thread.
	 */
	final class AdJSInterface implements IPflexJSInterface {

		@JavascriptInterface
		public void nativeFinishActivity() {
			// Posted to the UI thread, since the page calls in on another thread.
			runOnUiThread(AdActivity.this::finish);
		}

		@JavascriptInterface
		public void onClick() {
			// Forwarded on the page's calling thread, not the UI thread; the same holds for
			// onConversion and the failure in onNoOffers.
			listener.onClick();
		}

		@JavascriptInterface
		public void onConversion() {
			listener.onConversion();
		}

		@JavascriptInterface
		public void onNoOffers() {
			listener.onFailedToReceiveAd(PflexAdErrorCode.NO_FILL);
			nativeFinishActivity();
		}
	}
}
