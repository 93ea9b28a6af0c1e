/*
 * Creates settings objects by delegating to AdConfig.createInstance, one per call.
 */
package com.belmetix.mobile.webview.sdk;

public class AdConfigFactory {
	
	public static IAdConfig createInstance(){
		return AdConfig.createInstance();
	}
}
