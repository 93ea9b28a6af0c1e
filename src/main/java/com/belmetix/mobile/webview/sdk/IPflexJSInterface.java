/*
 * The calls an ad page can make into native code; AdActivity's inner class implements them.
 */
package com.belmetix.mobile.webview.sdk;

/**
 * Bridge the ad page reaches as <code>nativeLayer</code>. Implementations annotate each method with
 * {@link android.webkit.JavascriptInterface}, since the WebView hides unannotated methods.
 */
public interface IPflexJSInterface {

	/**
	 * Closes the ad screen.
	 */
	public void nativeFinishActivity();

	public void onClick();

	public void onConversion();

	public void onNoOffers();
}
