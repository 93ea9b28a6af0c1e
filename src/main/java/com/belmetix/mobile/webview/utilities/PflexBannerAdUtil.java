/*
 * Builds a WebView that shows a banner ad by loading a generated HTML page. getBannerAdView first
 * configures the view through setUpWebview, which enables JavaScript, exposes a
 * PflexBannerJSInterface to page script as nativeLayer and installs the URL and console clients.
 * It then asks prepareHtmlcontent for the page. prepareHtmlcontent takes the ads URL and placement
 * id from the AdManager app info and picks a banner size, and getBannerHtmlContent writes an
 * inline script that fills a belmetix_ad options object and then loads the ad script from the ads
 * URL. All three inner classes share the caller's IPflexAdListener, which receives failure, click,
 * conversion and leave-application events.
 */
package com.belmetix.mobile.webview.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmetix.mobile.webview.listener.IPflexAdListener;
import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to create a view for banner ad.
 * 
 */
public class PflexBannerAdUtil {

	/**
	 * Returns banner ad view
	 * 
	 * @param adConfig
	 * @param baseActivity
	 * @param pflexListener
	 * @return
	 */
	public View getBannerAdView(IAdConfig adConfig, Activity baseActivity,
			IPflexAdListener pflexListener) {
		WebView innerWebView = setUpWebview(baseActivity, pflexListener);

		String html = prepareHtmlcontent(adConfig, baseActivity, null);

		// prepareHtmlcontent returns null when the ads URL or placement id is missing. In that
		// case the listener gets INTERNAL_ERROR and the caller gets null instead of a view, so
		// callers must check the result.
		if (html != null && !"".equals(html)) {
			loadHtml(innerWebView, html);
		} else {
			pflexListener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
			return null;
		}

		return innerWebView;
	}

	/**
	 * Loads the page as base64 data, so "#" and "%" in it reach the WebView as they are.
	 */
	public void loadHtml(WebView webView, String html) {
		// NO_WRAP keeps the encoded data free of line breaks, and the MIME type names UTF-8 to
		// match the bytes encoded here, so non-ASCII text survives.
		webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
				"text/html; charset=utf-8", "base64");
	}

	/**
	 * Prepared the Html content for banner size.
	 * 
	 * @param adConfig
	 * @param baseActivity
	 * @param view page view, or null for the banner size the config names
	 * @return
	 */
	public String prepareHtmlcontent(IAdConfig adConfig,
			Activity baseActivity, String view) {
		AdManager adManager = AdManager.getAdManagerInstance(baseActivity.getApplication());
		
		// Set up adsUrl
		String adsUrl = null;
		try {
			// A missing pflexadsUrl key is only logged; the null check below then makes the whole
			// result null.
			adsUrl = adManager.getAppInfo().getString("pflexadsUrl");
		} catch (JSONException e) {
			Log.e("Belmetix SDK","Not able to get adsUrl from AppInfo.json file");					
		}
				
		if(adsUrl==null || "".equals(adsUrl)){
			return null; 
		}
		
		// Set up placement id
		int placementId = adConfig.getPlacementId();
		
		// A positive id from the ad config wins; otherwise the app info "pid" is used, so a config
		// id of 0 with pid 42 gives 42. If both are absent or non-positive, the method returns
		// null.
		if (placementId <= 0)
		{
			try {
				placementId = adManager.getAppInfo().getInt("pid");
			} catch (JSONException e) {
				Log.e("Belmetix SDK","Not able to get placement id from AppInfo.json file");
			}
		}
		
		if(placementId <=0 ){		
			return null; 
		}
		
		// An explicit view is used as given. Otherwise each later check overrides the earlier
		// ones, so a config that enables both 320x50 and 300x250 gets "300x250", and one that
		// enables none gets "300x50".
		if (view == null) {
			view = "300x50";

			if (adConfig.isWith300x50Banner()) {
				view = "300x50";
			}

			if (adConfig.isWith320x50Banner()) {
				view = "320x50";
			}

			if (adConfig.isWith300x250Banner()) {
				view = "300x250";
			}
		}

		return getBannerHtmlContent(adsUrl, placementId, view, adConfig, baseActivity);
	}

	/**
	 * Configures WebView.
	 * 
	 * @param baseActivity
	 * @param pflexListener
	 * @return
	 */
	public WebView setUpWebview(Activity baseActivity,
			IPflexAdListener pflexListener) {
		WebView innerWebView = new WebView(baseActivity);

		innerWebView.getSettings().setJavaScriptEnabled(true);

		initializeWebSettings(innerWebView);

		// The interface is registered before any page loads, so the page's script can reach
		// nativeLayer from its first run.
		innerWebView.addJavascriptInterface(new PflexBannerJSInterface(
				baseActivity, innerWebView, pflexListener), "nativeLayer");

		innerWebView.setWebViewClient(new PflexBannerWebViewClient(
				baseActivity, pflexListener));
		innerWebView.setWebChromeClient(new PflexBannerWebChromeClient(
				baseActivity, pflexListener));

		// A transparent background lets the host layout show through around the ad content.
		innerWebView.setBackgroundColor(Color.TRANSPARENT);

		return innerWebView;
	}

	/**
	 * Set the specific webview parameters.
	 * 
	 * @param innerWebView
	 */
	public void initializeWebSettings(final WebView innerWebView) {

		WebSettings webSettings = innerWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

	}

	/**
	 * Set the specific webview parameters to enable the new APIs as
	 * per W3C.
	 * 
	 * @param innerWebView
	 */
	public void enableDomStorage(final WebView innerWebView) {
		WebSettings webSettings = innerWebView.getSettings();
		try {
			// Both setters are looked up by reflection with one boolean parameter. If
			// setDomStorageEnabled is absent, the catch is reached before setDatabaseEnabled is
			// tried.
			Class<?>[] setDomStorageEnabledSignature = { boolean.class };
			Method setDomStorageEnabled = webSettings.getClass().getMethod(
					"setDomStorageEnabled", setDomStorageEnabledSignature);
			setDomStorageEnabled.invoke(webSettings, true);

			Method setDatabaseEnabled = webSettings.getClass().getMethod(
					"setDatabaseEnabled", setDomStorageEnabledSignature);
			setDatabaseEnabled.invoke(webSettings, true);
		} catch (NoSuchMethodException ex) {
			Log.i("Belmetix SDK", "Dom storage not available.");
		} catch (InvocationTargetException ex) {
			Log.e("Belmetix SDK", "Not able to initialize dom storage", ex);
		} catch (IllegalAccessException ex) {
			Log.e("Belmetix SDK", "Not able to initialize dom storage", ex);
		}
	}

	/**
	 * Assembles the page in a fixed order. The inline script defines belmetix_ad and all its
	 * options before the external mobilewebAds.js tag, and scripts run in document order, so the
	 * ad script finds the object already filled.
	 */
	public String getBannerHtmlContent(String endPoint, int placementId,
			String view, IAdConfig adConfig, Activity activity) {

		VersionBaseHelper verHelper = VersionBaseHelper.getInstance(activity.getApplicationContext()); 
		
		StringBuffer sbf = new StringBuffer();
		sbf.append("<html>");
		sbf.append("<head>");
		sbf.append("<meta name=\"viewport\" content=\"user-scalable=no\" />");
		sbf.append("</head>");
		sbf.append("<body>");
		sbf.append("<script type=\"text/javascript\">");
		// pid is a Java int, so it is written bare as a JavaScript number.
		sbf.append("belmetix_ad = {pid:").append(placementId)
				.append(", options: {}};");
		sbf.append("belmetix_ad.options.view=\"").append(view).append("\";");
		
		String appName = "";
		// A non-empty app name from the config takes precedence over the one VersionBaseHelper
		// reports.
		if(adConfig.getAppName()!=null && !"".equals(adConfig.getAppName()))
		{
			appName = adConfig.getAppName();
		}
		else
		{
						
			appName = verHelper.getAppName(activity.getApplicationContext());
		}
		
		// jsString turns the value into a quoted JavaScript literal, so quotes or backslashes
		// inside a name stay part of the string.
		sbf.append("belmetix_ad.options.appName=").append(jsString(appName)).append(";");
		
		// The boolean is wrapped in quotes, so the script receives the string "true" or "false",
		// not a boolean.
		sbf.append("belmetix_ad.options.showMultiAd=\"").append(adConfig.isShowAdAfterRegistration()).append("\";");
		
		// Pass the locale, cached location and device identifiers
		
		String loc = verHelper.getLocale(activity.getApplicationContext()); 
		sbf.append("belmetix_ad.options.locale=").append(jsString(loc)).append(";");
		
		String location = verHelper.getCachedLocation(activity.getApplicationContext());
		// The location option is written only when a cached location exists; otherwise it stays
		// undefined in the script.
		if (location != null) {
			sbf.append("belmetix_ad.options.location=").append(jsString(location)).append(";");
		}

		sbf.append("belmetix_ad.options.OpenUDID=").append(jsString(verHelper.getOpenUDID(activity.getApplicationContext()))).append(";");
		sbf.append("belmetix_ad.options.IMEI=").append(jsString(verHelper.getImei(activity.getApplicationContext()))).append(";");
		sbf.append("belmetix_ad.options.ODIN=").append(jsString(verHelper.getOdin(activity.getApplicationContext()))).append(";");
		sbf.append("belmetix_ad.options.AndroidID=").append(jsString(verHelper.getAndroidId(activity.getApplicationContext()))).append(";");
		
		
		 // pass registration data as user_ options
        AdManager aMgr = AdManager.getAdManagerInstance(activity.getApplication());
        Set<String> keys = aMgr.getRegistrationStorage().keys();
        for (String key : keys) {
            String value = aMgr.getRegistrationData(key);
            // Each stored registration key becomes an option with a user_ prefix, so key "zip"
            // becomes belmetix_ad.options["user_zip"]. Bracket syntax lets keys that aren't valid
            // identifiers still work.
            sbf.append("belmetix_ad.options[").append(jsString("user_" + key)).append("]=").append(jsString(value)).append(";");
        }
		
		
		if (adConfig.getThemeName() != null
				&& !"".equals(adConfig.getThemeName())) {
			sbf.append("belmetix_ad.options.themeName=")
					.append(jsString(adConfig.getThemeName())).append(";");
		}
		// The styles JSON is turned into text and quoted, so the script receives it as a string,
		// not an object.
		if (adConfig.getStylesJson() != null) {
			sbf.append("belmetix_ad.options.styles=")
					.append(jsString(adConfig.getStylesJson().toString())).append(";");
		}

		sbf.append("</script>");
		// The script path is appended directly to the ads URL from the app info.
		sbf.append("<script type=\"text/javascript\" src=\"")
				.append(endPoint).append("/html-sdk/mobilewebAds.js\"></script>");

		sbf.append("</body>");
		sbf.append("</html>");

		return sbf.toString();
	}

	/**
	 * Returns the value as a quoted JavaScript string literal.
	 */
	private static String jsString(Object value) {
		// JSONObject.quote adds the surrounding double quotes and escapes quotes, backslashes and
		// control characters. String.valueOf turns a null value into the text "null".
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Inner class of PflexBannerAdUtil class.
	 * 
	 */
	final class PflexBannerWebViewClient extends WebViewClient {
		Activity baseActivity = null;
		IPflexAdListener pflexListener;

		public PflexBannerWebViewClient(Activity baseActivity,
				IPflexAdListener pflexListener) {
			this.baseActivity = baseActivity;
			this.pflexListener = pflexListener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Matching uses the lower-cased URL, so "#NEW" counts too. A #new marker,
			// pflex_new=true, or an encoded "pflex_new":true (colon plain or as %3a) opens the URL
			// through an ACTION_VIEW activity. The listener then gets onPresentScreen followed by
			// onLeaveApplication. Any other URL loads inside this WebView.
			if (url != null && url.toLowerCase().contains("#new")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				pflexListener.onPresentScreen();
				pflexListener.onLeaveApplication();
			} else if (url != null
					&& (url.toLowerCase().contains("%22pflex_new%22:true") || url
							.toLowerCase().contains("pflex_new=true"))) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				pflexListener.onPresentScreen();
				pflexListener.onLeaveApplication();
			} else if (url != null
					&& (url.toLowerCase().contains("%22pflex_new%22%3atrue") || url
							.toLowerCase().contains("pflex_new=true"))) { // encoded ':' as %3a
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				pflexListener.onPresentScreen();
				pflexListener.onLeaveApplication();
			} 
			else {
				view.loadUrl(url);
			}

			// Returning true for every URL stops the WebView from loading on its own, so the else
			// branch above is the only in-place load.
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("Belmetix SDK", "Webview error is " + description);
			// Every reported load error becomes INTERNAL_ERROR for the listener; the description
			// is only logged at debug level.
			pflexListener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);

		}

	}

	final class PflexBannerWebChromeClient extends WebChromeClient {
		Activity baseActivity = null;
		IPflexAdListener pflexListener = null;

		public PflexBannerWebChromeClient(Activity baseActivity,
				IPflexAdListener pflexListener) {
			this.baseActivity = baseActivity;
			this.pflexListener = pflexListener;
		}

		public void onProgressChanged(WebView view, int progress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * Logs console messages of the web view.
		 */
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			
			// Console output is logged under the WebView tag, not the SDK tag, with its source
			// line and file.
			Log.d("WebView", message + " -- From line "
					+ lineNumber + " of "
					+ sourceID);
		}
	}

	final class PflexBannerJSInterface implements IPflexJSInterface {
		private Activity baseActivity;
		private WebView innerWebView;
		private IPflexAdListener pflexListener;

		protected PflexBannerJSInterface(final Activity activity,
				final WebView webview, IPflexAdListener pflexListener) {
			this.baseActivity = activity;
			this.innerWebView = webview;
			this.pflexListener = pflexListener;

		}

		@JavascriptInterface
		public void nativeFinishActivity() {
			
		}
		
		/**
		 * Called from javascript to call the registered listener via JS Interface
		 * onClick event.
		 */
		@JavascriptInterface
		public void onClick() {
			// Each callback checks for a null listener first; without a listener, script events
			// are ignored.
			if(pflexListener!=null){
				pflexListener.onClick();
			}
		}
		
		/**
		 * Called from javascript to call the registered listener via JS Interface
		 * onConversion event.
		 */
		@JavascriptInterface
		public void onConversion() {
			if(pflexListener!=null){
				pflexListener.onConversion();
			}
		}
		
		/**
		 * Called from javascript to call the registered listener via JS Interface
		 * onNoOffers event.
		 */
		
		@JavascriptInterface
		public void onNoOffers() {
			if(pflexListener!=null){
				// A no-offers signal from the script is reported as NO_FILL, which keeps it apart
				// from the INTERNAL_ERROR used for setup and page-load failures.
				pflexListener.onFailedToReceiveAd(PflexAdErrorCode.NO_FILL);
			}
		}
	}
}
