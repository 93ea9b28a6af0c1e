package com.belmetix.mobile.webview.listener;

/**
 * Listener for interstitial ads requested through PflexMediation.requestInterstitialAd.
 */
public interface IPflexInterstitialListener extends IPflexAdListener {
}
