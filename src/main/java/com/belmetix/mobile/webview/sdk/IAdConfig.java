package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.location.Location;

import java.util.Map;

import org.json.JSONArray;

/**
 * Ad display settings passed to IAdManager.showAd and setAdConfig; the stated defaults match those
 * in AdConfig.
 */
public interface IAdConfig {
	
	/**
	 * Launch interval for auto launch - default 0
	 */
	public int getLaunchInterval();
	public void setLaunchInterval(int launchInterval);
	
	/**
	 * Show ad with registration page - default false
	 */
	public boolean isWithRegistration();
	public void setWithRegistration(boolean withRegistration);
	
	/**
	 * Show ad with single offer - default true
	 */
	public boolean isWithSingleOffer();
	public void setWithSingleOffer(boolean withSingleOffer);	
	
	/**
	 * Show ad on first launch including auto launch - default true
	 */
	public boolean isShowOnFirstLaunch();
	public void setShowOnFirstLaunch(boolean showOnFirstLaunch);
	
	/**
	 * Allow read device data - default true
	 */
	public boolean isAllowReadDeviceData();
	public void setAllowReadDeviceData(boolean allowReadDeviceData);
	
	/**
	 * Set default locale for ad - default en_US
	 */
	public String getDefaultLocale();
	/**
	 * Throws IllegalArgumentException for null or a string that is not a known ISO language and
	 * country pair.
	 */
	public void setDefaultLocale(String defaultLocale);
	
	public String getThemeName();
	public void setThemeName(String themeName);
		
	public String getAppName();
	public void setAppName(String appName);
	
	/**
	 * Adds a style that should be applied at launch.
	 */
	public boolean addStyle(Map<String,String> style);
	
	
	/**
	 * Explicitly setting whether registration is required for a device for this app - default false
	 */
	public boolean isRegistrationRequired();
	public void setRegistrationRequired(boolean registrationRequired);	
	
	/**
	 * Explicitly setting whether to show ad after the device successfully registers - default true
	 */
	public boolean isShowAdAfterRegistration();
	public void setShowAdAfterRegistration(boolean showAdAfterRegistration);	
	
	/**
	 * RegistrationMode - 
	 * Specifies when the device should try to load the user's registration info - default RegistrationAdHoc
	 */
	public IAdManager.RegistrationMode getRegistrationMode();
	public void setRegistrationMode(IAdManager.RegistrationMode registrationMode);	
	
	/**
	 * Showing notification area for CPI download - default false 
	 */
	public boolean isShowNotificationforCpi();
	public void setShowNotificationforCpi(boolean showNotificationforCpi);
	
	/**
	 * UDID Tracking - default true
	 */
	public boolean getUseUDIDTracking();
	public void setUseUDIDTracking(boolean useUDIDTracking);
	
	/**
	 * To use banner ad feature or not - default false
	 */
	public boolean isWith300x50Banner();
	public void setWith300x50Banner(boolean with300x50Banner);	
	
	/**
	 * To use banner ad feature or not - default false
	 */
	public boolean isWith320x50Banner();
	public void setWith320x50Banner(boolean with320x50Banner);		
	
	/**
	 * To use banner ad feature or not - default false
	 */
	public boolean isWith300x250Banner();
	public void setWith300x250Banner(boolean with300x250Banner);	
	
	/**
	 * Used when showAd with placement_id. 
	 */
	public int getPlacementId();
	public void setPlacementId(int placementId);
	
	/**
	 * Whether the SDK's own location service is used instead of the app provided location - default true
	 */
	public boolean isUseSdkLocationService();
	public void setUseSdkLocationService(boolean useSdkLocationService);
	
	public Location getLocation();
	
	public void setLocation(Location location);
	
	/**
	 * A null editor makes this a no-op.
	 */
	public void saveToSharedPreferences(SharedPreferences.Editor editor);

	/**
	 * Replaces every field with stored values or defaults; editor may be null, in which case the
	 * resolved registration mode is not written back.
	 */
	public void setFromSharedPreferences(SharedPreferences prefs, SharedPreferences.Editor editor);

	/**
	 * Returns null when there are no styles rather than an empty array.
	 */
	public JSONArray getStylesJson();
}
