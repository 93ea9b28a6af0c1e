/*
 * Three banner sizes named by their dimensions, and one interstitial size.
 */
package com.belmetix.mobile.webview.mediation;

/**
 * Ad sizes a PflexAdRequest can ask for.
 */
public enum PflexAdSize {
	BANNER_300x50,
	BANNER_320x50,
	BANNER_300x250,
	INTERSTITIAL
}
