package com.belmetix.mobile.webview.mediation;

import android.app.Activity;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A <CODE>PflexAdRequest</CODE> provides a model to aid in ad request creation.
 *
 */
public class PflexAdRequest {

	private Activity activity;
	private PflexAdSize adSize;
	private int placementId;
	private Location location;
	/**
	 * Starts as an empty map rather than null; callers may still set null, which the mediation
	 * conversion tolerates.
	 */
	private Map<String, String> registrationData = new HashMap<String, String>();
	/**
	 * Device-data reading, showing ads after registration, UDID tracking and the SDK location
	 * service all default to on until turned off.
	 */
	private boolean allowReadDeviceData = true;
	/**
	 * Used as the locale unless replaced; an empty or null value leaves the ad config locale
	 * untouched during conversion.
	 */
	private String defaultLocale = "en_US";
	private boolean showAdAfterRegistration = true;
	private boolean useUDIDTracking = true;
	private String appName = null;
	private String themeName = null;
	/**
	 * Starts empty; each map is added to the ad config as a separate style in list order.
	 */
	private List<Map<String, String>> styles = new ArrayList<Map<String, String>>();
	private boolean useSdkLocationService = true;

	/**
	 * default c'tor for ad request 
	 */
	public PflexAdRequest() {
		// no-op
	}

	/**
	 * c'tor for ad request used for ad request creation 
	 *
	 * @param activity	the current Activity 
	 * @param adSize	the requested ad size 			
	 */
	public PflexAdRequest(Activity activity, PflexAdSize adSize) {
		// The activity is required before a request is made, since mediation calls
		// getActivity().getApplication() on it.
		super();
		this.activity = activity;
		this.adSize = adSize;
	}

	/**
	 * This method gets the Activity Context
	 *
	 * @return Activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * This method sets the Activity Context
	 *
	 * @param activity 
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This method gets the ad size
	 *
	 * @return PflexAdSize
	 */
	public PflexAdSize getAdSize() {
		return adSize;
	}

	/**
	 * This method sets the ad size
	 *
	 * @param adSize
	 */
	public void setAdSize(PflexAdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * This method gets the placement id
	 *
	 * @return placement id
	 */
	public int getPlacementId() {
		return placementId;
	}

	/**
	 * This method sets the placement id
	 *
	 * @param placementId
	 */
	public void setPlacementId(int placementId) {
		this.placementId = placementId;
	}

	/**
	 * This method gets the Location of the current user
	 *
	 * @return Location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * This method sets the Location of the current user
	 *
	 * @param location 
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 *  This method gets a map containing registration data
	 *
	 * @return registration data. Optional
	 */
	public Map<String, String> getRegistrationData() {
		// The live map is returned, not a copy, so changes by the caller reach this request.
		return registrationData;
	}

	/**
	 * This method sets additional data that can be prefilled in a user request.
	 *
	 * @param registrationData
	 */
	public void setRegistrationData(Map<String, String> registrationData) {
		// The map is stored by reference; null is allowed and is skipped when building the ad
		// config.
		this.registrationData = registrationData;
	}

	/**
	 * This method gets to check if Device Data could be read.
	 *
	 * @return boolean flag
	 */
	public boolean isAllowReadDeviceData() {
		return allowReadDeviceData;
	}

	/**
	 * This method sets the flags if Device Data could be read. 
	 *
	 * @param allowReadDeviceData 
	 */
	public void setAllowReadDeviceData(boolean allowReadDeviceData) {
		this.allowReadDeviceData = allowReadDeviceData;
	}

	/**
	 * This method gets the current default locale
	 *
	 * @return current default locale
	 */
	public String getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * This method sets the current default locale
	 *
	 * @param defaultLocale
	 */
	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	/**
	 * This method gets the boolean for showing ad after user registration
	 *
	 * @return boolean for ad showing
	 */
	public boolean isShowAdAfterRegistration() {
		return showAdAfterRegistration;
	}

	/**
	 * This method sets the boolean for showing ad after user registration
	 *
	 * @param showAdAfterRegistration
	 */
	public void setShowAdAfterRegistration(boolean showAdAfterRegistration) {
		this.showAdAfterRegistration = showAdAfterRegistration;
	}

	/**
	 * @return whether UDID tracking is used
	 */
	public boolean isUseUDIDTracking() {
		return useUDIDTracking;
	}

	/**
	 * @param useUDIDTracking whether UDID tracking is used
	 */
	public void setUseUDIDTracking(boolean useUDIDTracking) {
		this.useUDIDTracking = useUDIDTracking;
	}

	/**
	 * @return app name
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName app name
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return theme name
	 */
	public String getThemeName() {
		return themeName;
	}

	/**
	 * @param themeName theme name
	 */
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	/**
	 * @return list of style maps
	 */
	public List<Map<String, String>> getStyles() {
		// The live list is returned, so styles added through it are included in later conversions.
		return styles;
	}

	/**
	 * @param styles list of style maps
	 */
	public void setStyles(List<Map<String, String>> styles) {
		this.styles = styles;
	}

	/**
	 * @return whether the SDK location service is used
	 */
	public boolean isUseSdkLocationService() {
		return useSdkLocationService;
	}

	/**
	 * @param useSdkLocationService whether the SDK location service is used
	 */
	public void setUseSdkLocationService(boolean useSdkLocationService) {
		this.useSdkLocationService = useSdkLocationService;
	}

}
