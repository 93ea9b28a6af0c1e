package com.belmetix.mobile.webview.listener;

/**
 * Listener for banner ads requested through PflexMediation.requestBannerAd.
 */
public interface IPflexBannerListener extends IPflexAdListener {
}
