package com.belmetix.mobile.webview.listener;

/**
 * Reasons passed to IPflexAdListener.onFailedToReceiveAd.
 */
public enum PflexAdErrorCode {
	/** The SDK could not build or send the request, e.g. no placement id or a failed call. */
	INTERNAL_ERROR,
	/** The ad page had no offer to show. */
	NO_FILL
}
