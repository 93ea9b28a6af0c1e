package com.belmetix.mobile.webview.sdk;

import android.app.Activity;
import android.view.View;

import com.belmetix.mobile.webview.listener.IPflexAdListener;

import java.util.Map;

/**
 * Entry point for showing ads, managing registration data and configuration.
 */
public interface IAdManager {
	/**
	 * Constant names are stored as strings in preferences and read back with valueOf, so renaming
	 * one breaks restoring saved settings.
	 */
	public enum RegistrationMode {
		RegistrationAtLaunch,
		RegistrationAfterIntervalInLaunches,
		RegistrationAdHoc
	}
	
	/**
	 * Request code used when starting ad activities for a result.
	 */
	public static final int SHOW_AD_REQUEST = 1;
	
	/**
	 * Get/Set method for Registration Mode. Valid values for setting registration mode are:
	 	    RegistrationMode.RegistrationAtLaunch:
	 		Get the ad registration info at app launch
	 		
	 	    RegistrationMode.RegistrationAfterIntervalInLaunches:
	 		Get the ad registration info every nth launch. 
	 		n is configured by setRegistrationInterval()
	 		
	 	    RegistrationMode.RegistrationAdHoc:
	 		Only get registration info when user tries to load an ad
	 
	 * If the registration mode is not set explicitly, it defaults to
	 * RegistrationAdHoc.
	  */
	public void setRegistrationMode(RegistrationMode registrationMode);
	public RegistrationMode getRegistrationMode();
	
	/**
	 * Defines the registration mode.
	 * 
	 * @param registrationMode - RegistrationMode enumeration specifying registration mode
	 * @param activity - Parent activity the registration activity will start from.
	 */
	public void setRegistrationMode(RegistrationMode registrationMode, Activity activity);
	
	/**
	 * Define launch intervals for RegistrationAfterIntervalInLaunches mode.
	 * @param interval: launch interval
	 */
	public void setRegistrationInterval(int interval);
	public int getRegistrationInterval();
	
	/**
	 * Sets whether registration is required for this app.
	 * 
	 * @param registrationRequired 
	 */
	public void setRegistrationRequired(boolean registrationRequired);
	public boolean isRegistrationRequired();

	/**
	 * To set true if you have banner and interstitial in same screen.
	 * 
	 * @param multiAdView 
	 */
	public void setShowingMultiAdView(boolean multiAdView);
	public boolean isShowingMultiAdView();
	/**
	 * Sets the user's registration data.
	 */
	public boolean setRegistrationData(Map<String, String> data);
	public boolean setRegistrationData(String strKey, String strValue);
	public String getRegistrationData(String key);
	public void clearRegistrationStorage();
	public boolean hasValidRegistrationData();
	
	public void startRegistrationActivity();
	public void startMultiOfferActivity();
	public void startRegistrationActivity(Activity activity);
	public void startMultiOfferActivity(Activity activity);
	
	
	public void showAd();
	public void showAd(Activity activity);
	/**
	 * Overloads without an activity or listener use whatever the implementation already holds.
	 */
	public void showAd(IAdConfig adConfig);
	public void showAd(IAdConfig adConfig, Activity activity);
	public void showAd(IAdConfig adConfig, IPflexAdListener adListener);
	public void showAd(IAdConfig adConfig, Activity activity, IPflexAdListener adListener);
	/**
	 * Get banner view
	 * @param adConfig
	 * @param activity
	 * @param adListener
	 * @return banner view
	 */
	public View getBannerAdView(IAdConfig adConfig, Activity activity, IPflexAdListener adListener);
	
	public boolean isInitialized();
	
	public void setAdConfig(IAdConfig adConfig);
	public void setAdConfig(IAdConfig adConfig, Activity activity);
	public IAdConfig getAdConfig();
	
	public void setAllowReadDeviceData(boolean allowReadDeviceData);
	public void setDefaultLocale(String defaultLocale);

	
	/**
	 * Gets short code version of SDK
	 * 
	 * @return version code
	 */
	public String getSdkVersionCode();
	
	/**
	 * Gets custom version name of SDK
	 * 
	 * @return version name
	 */
	public String getSdkVersionName();
}
