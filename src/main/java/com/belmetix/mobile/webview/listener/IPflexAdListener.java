package com.belmetix.mobile.webview.listener;

/**
 * Interface definition for a callback to be invoked when an ad action is performed,
 * when ad become active, inactive or when a custom event happen.
 *
 */
public interface IPflexAdListener {

	/**
	 * Called when an ad request fails
	 * @see com.belmetix.mobile.webview.mediation.PflexAdRequest
	 */
	public void onFailedToReceiveAd(PflexAdErrorCode errCode);
	
	/**
	 * Sent when an ad request successfully loads an ad
	 * This references the interstitial and banner ads. 
	 * @see com.belmetix.mobile.webview.mediation.PflexAdRequest
	 */
	public void onReceivedAd();

	/**
	 * Called when the user has clicked on an ad.
	 */
	public void onClick();

	/**
	 * Called when a conversion happens.
	 */
	public void onConversion();
	
	/**
	 * Called when an Activity is created in front off the app. e.g. Interstitial webview, full-screen size.
	 */
	public void onPresentScreen();
	
	/**
	 * Called after user has requested to leave your activity via clicking an ad. e.g. user is redirected to a landing page.
	 */
	public void onLeaveApplication();

	/**
	 * Called when ad is closed - user is returning to the app.
	 */
	public void onDismissScreen();

	
}
