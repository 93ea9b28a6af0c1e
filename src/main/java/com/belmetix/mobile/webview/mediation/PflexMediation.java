package com.belmetix.mobile.webview.mediation;

import android.util.Log;
import android.view.View;

import com.belmetix.mobile.webview.listener.IPflexAdListener;
import com.belmetix.mobile.webview.listener.IPflexBannerListener;
import com.belmetix.mobile.webview.listener.IPflexInterstitialListener;
import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;

import java.util.List;
import java.util.Map;

/**
 * The <CODE>PflexMediation</CODE> class is used for facilitate on some of the mediation functionality of the ad SDK :
 * Request Banner Ad and Return Banner view to the application 
 * Preparing ad parameters for the ad network 
 */
public class PflexMediation {
	
	private PflexAdRequest pflexAdRequest;
	private IPflexAdListener pflexListener;
	
	private IAdManager adManager;
	private IAdConfig adConfig;
	private View bannerAdView;
	
	
	// Request for Banner Ad
	/**
	 * This method allows to request a banner Ad 
	 *       
	 * @param pflexAdRequest
	 *            The request object to use to create the banner ad.
	 * @param pflexListener
	 *            A listener for the success/failure of the request. 
	 *            Also available is full screen AdListener.
	 */
	public void requestBannerAd (PflexAdRequest pflexAdRequest, IPflexBannerListener pflexListener) {
		try{
			this.pflexAdRequest = pflexAdRequest;
			this.pflexListener = pflexListener;
			
			// A null request or activity throws here and is reported as INTERNAL_ERROR through the
			// listener; a null listener would make that report throw in turn.
			adManager = AdManagerFactory.createInstance(pflexAdRequest.getActivity().getApplication());

			adConfig = adManager.getAdConfig();
			
			// The config must be filled in before the banner view is built, because that view is
			// created from the config.
			convertPflexAdRequestToAdConfig(pflexAdRequest, adConfig);
			
			bannerAdView = adManager.getBannerAdView(adConfig, this.pflexAdRequest.getActivity(), this.pflexListener);
			// Success is reported straight after the view is built, with no network wait inside
			// this method.
			pflexListener.onReceivedAd();
		}catch(Throwable t){
			Log.e(PFLEX_SDK_TAG, "Error during request for banner Ad " + t.getMessage());
			pflexListener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
		}		 
	}
	
	/**
	 * This method allows to get a banner view after request a banner Ad
	 *       
	 * @return View 
	 */
	public View getBannerView(){
		return bannerAdView;
	}
	
	// Request for Interstitial Ad	
	public void requestInterstitialAd (PflexAdRequest pflexAdRequest, IPflexInterstitialListener pflexListener) {
		try{
			this.pflexAdRequest = pflexAdRequest;
			this.pflexListener = pflexListener;

			adManager = AdManagerFactory.createInstance(pflexAdRequest.getActivity().getApplication());

			adConfig = adManager.getAdConfig();
			
			convertPflexAdRequestToAdConfig(pflexAdRequest, adConfig);
			
			// Only the config is prepared here; the ad itself is shown later by showInterstitialAd
			// using the stored request and listener.
			pflexListener.onReceivedAd();
			
		}catch(Throwable t){
			Log.e(PFLEX_SDK_TAG, "Error during request for interstitial Ad " + t.getMessage());
			pflexListener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
		}
		
	}
	
	// Request for showing an interstitial Ad
	public void showInterstitialAd(){
		try{
			// Needs an earlier request call; otherwise the null manager throws and the failure
			// goes to the listener, which is itself null in that case.
			adManager.showAd(adConfig, pflexAdRequest.getActivity(), pflexListener);
		}catch(Throwable t){
			Log.e(PFLEX_SDK_TAG, "Error during show of interstitial Ad " + t.getMessage());
			pflexListener.onFailedToReceiveAd(PflexAdErrorCode.INTERNAL_ERROR);
		}
		
	}
	
	/*
	 * This method transform PflexAdRequest to an IAdconfig object 
	 */
	private void convertPflexAdRequestToAdConfig (PflexAdRequest pflexAdRequest, IAdConfig adConfig){
		if (pflexAdRequest == null || adConfig == null){
			return;
		}
		/*
		 * Ad request -> Ad config conversion
		 */
		Map<String, String> registrationData = pflexAdRequest.getRegistrationData();
		if (registrationData != null){
			// Registration data goes to the manager, not the config, and a null map is skipped.
			adManager.setRegistrationData(registrationData);
		}

		if (pflexAdRequest.getAppName() != null && !"".equals(pflexAdRequest.getAppName())) {
			adConfig.setAppName(pflexAdRequest.getAppName());
		}
	
		if (pflexAdRequest.getDefaultLocale() != null && !"".equals(pflexAdRequest.getDefaultLocale())) {
			adConfig.setDefaultLocale(pflexAdRequest.getDefaultLocale());
		}
	
		if (pflexAdRequest.getLocation() != null) {
			adConfig.setLocation(pflexAdRequest.getLocation());
		}
	
		if (pflexAdRequest.getThemeName() != null && !"".equals(pflexAdRequest.getThemeName())) {
			adConfig.setThemeName(pflexAdRequest.getThemeName());
		}
		
		List<Map<String, String>> stylesList = pflexAdRequest.getStyles();
		if (stylesList != null){
			for (Map<String, String> style : stylesList) {
				adConfig.addStyle(style);
			}
		}
		// Primitive settings are always copied, so a zero placement id or false flags overwrite
		// whatever the config held.
		adConfig.setPlacementId(pflexAdRequest.getPlacementId());
		adConfig.setAllowReadDeviceData(pflexAdRequest.isAllowReadDeviceData());
		adConfig.setShowAdAfterRegistration(pflexAdRequest.isShowAdAfterRegistration());
		adConfig.setUseSdkLocationService(pflexAdRequest.isUseSdkLocationService());
		adConfig.setUseUDIDTracking(pflexAdRequest.isUseUDIDTracking());
		
		PflexAdSize adSize = pflexAdRequest.getAdSize();
		
		// Each banner size turns off registration and single-offer and switches on its own banner
		// flag.
		if (adSize == PflexAdSize.BANNER_300x50){
			adConfig.setWithRegistration(false);
			adConfig.setWithSingleOffer(false);
			adConfig.setWith300x50Banner(true);
		}else if (adSize == PflexAdSize.BANNER_320x50){
			adConfig.setWithRegistration(false);
			adConfig.setWithSingleOffer(false);
			adConfig.setWith320x50Banner(true);
		}else if (adSize == PflexAdSize.BANNER_300x250){
			adConfig.setWithRegistration(false);
			adConfig.setWithSingleOffer(false);
			adConfig.setWith300x250Banner(true);
		}else if (adSize == PflexAdSize.INTERSTITIAL){
			// Interstitial, and any size not listed including null, turns on single-offer with no
			// banner flag.
			adConfig.setWithRegistration(false);
			adConfig.setWithSingleOffer(true);
		}else{
			// default is interstitial
			adConfig.setWithRegistration(false);
			adConfig.setWithSingleOffer(true);
		}
	}
	
	private static final String PFLEX_SDK_TAG = "Belmetix SDK";

		
}
