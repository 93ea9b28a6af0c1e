/*
 * Gives each ad callback declared here an empty body, so a subclass overrides only the events it
 * needs and ignores the rest.
 */
package com.belmetix.mobile.webview.listener;

/**
 * Default implementation of the IPflexBannerListener 
 * and IPflexInterstitialListener interface
 *
 */
public class PflexDefaultAdListener implements IPflexBannerListener, IPflexInterstitialListener {

	/**
	 * Failures are dropped here, including the INTERNAL_ERROR that PflexMediation reports when a
	 * request throws.
	 */
	@Override
	public void onFailedToReceiveAd(PflexAdErrorCode errCode) {
	}

	@Override
	public void onReceivedAd() {
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onLeaveApplication() {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onConversion() {
	}

}
