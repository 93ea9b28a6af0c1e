/*
 * Hands out the per-Application AdManager singleton typed as IAdManager; repeated calls with one
 * Application return the same object.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class AdManagerFactory {

	/**
	 * Returns the application's one manager, so callers depend on the IAdManager type.
	 */
	public static IAdManager createInstance(Application application){
		return AdManager.getAdManagerInstance(application);
	}
}
