/*
 * Holds the ad SDK's launch, registration, locale, style and banner settings as one mutable
 * object, with most values starting from the class's Default constants. Settings change through
 * plain setters, and only setDefaultLocale checks its input, using parseLocale for the syntax and
 * isValid for the ISO codes. saveToSharedPreferences writes the fields under fixed keys and
 * commits, and setFromSharedPreferences reads those same keys back, using the defaults for keys
 * that are absent. Styles cross that boundary as a JSON array string, built by getStylesJson and
 * read back by populateStyles. Location, placementId and useSdkLocationService are not among the
 * stored keys, so a restore leaves them as they are.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements IAdConfig {
	
	public static final int DefaultRegistrationInterval = 0;
	/**
	 * Unlike the other defaults this one is not final: each new instance reads it in its field
	 * initializer, and each restore without a stored mode reads it too, so reassigning it changes
	 * both.
	 */
	public static IAdManager.RegistrationMode DefaultRegistrationMode = IAdManager.RegistrationMode.RegistrationAdHoc; 
	public static final boolean DefaultRegistrationRequired = false;
	public static final boolean DefaultShowAdAfterRegistration = true;
	public static final boolean DefaultAllowReadDeviceData = true;
	public static final String DefautlDefaultLocale = "en_US";			//Default locale
	public static final boolean DefaultWithRegistration = false;		//Default withRegistration
	public static final boolean DefaultWithSingleOffer = true;			//Default withSingleOffer
	public static final boolean DefaultShowOnFirstLaunch = true;		//Default showOnFirstLaunch
	public static final boolean DefaultShowNotificationforCpi = false;	//Default showNotificationforCpi;
	public static final boolean DefaultUseUDIDTracking = true;
	public static final boolean DefaultWith300x50Banner = false;
	public static final boolean DefaultWith320x50Banner = false;
	public static final boolean DefaultWith300x250Banner = false;
	public static final boolean DefaultUseSdkLocationService = true;
	
	
	/**
	 * Initial field values are the Default constants above, so a fresh instance and a restore
	 * from empty preferences agree.
	 */
	private int launchInterval       = DefaultRegistrationInterval;
    private boolean withRegistration = DefaultWithRegistration;
    private boolean withSingleOffer  = DefaultWithSingleOffer;
    private boolean showOnFirstLaunch = DefaultShowOnFirstLaunch;
    private boolean allowReadDeviceData = DefaultAllowReadDeviceData;
    private String defaultLocale = DefautlDefaultLocale;
    private boolean registrationRequired = DefaultRegistrationRequired;
    private boolean showAdAfterRegistration = DefaultShowAdAfterRegistration;
    private IAdManager.RegistrationMode registrationMode = DefaultRegistrationMode;
    private boolean showNotificationforCpi = DefaultShowNotificationforCpi;
    private boolean useUDIDTracking = DefaultUseUDIDTracking;
    private String appName = null; 
    private String themeName = null;
    private List<Map<String,String>> styles = new ArrayList<Map<String,String>>();
    /**
     * Null until setLocation is called, and never saved or restored.
     */
    private Location location;
    private boolean with300x50Banner = DefaultWith300x50Banner; 
	private boolean with320x50Banner = DefaultWith320x50Banner; 
	private boolean with300x250Banner = DefaultWith300x250Banner; 
	/**
	 * Stays at Java's default of 0 until setPlacementId is called.
	 */
	private int placementId;
	private boolean useSdkLocationService = DefaultUseSdkLocationService;

	/**
	 * Each call returns a new instance with every setting at its starting value.
	 */
	public static IAdConfig createInstance(){
        return new AdConfig();
    }
	
	public int getLaunchInterval() {
        return this.launchInterval;
    }
	
	public void setLaunchInterval(int launchInterval){
		this.launchInterval = launchInterval;
    }

	public boolean isWithRegistration() {
        return this.withRegistration;
    }

	public void setWithRegistration(boolean withRegistration){
		this.withRegistration = withRegistration;
	}
	
	public boolean isShowOnFirstLaunch() {
        return this.showOnFirstLaunch;
    }

	public void setShowOnFirstLaunch(boolean showOnFirstLaunch){
		this.showOnFirstLaunch = showOnFirstLaunch;
	}
	
	public boolean isAllowReadDeviceData() {
		return allowReadDeviceData;
	}

	public void setAllowReadDeviceData(boolean allowReadDeviceData) {
		this.allowReadDeviceData = allowReadDeviceData;
	}
	
	public String getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Set the default locale.
	 * 
	 * If an invalid string is passed in, an exception will be thrown.
	 * <p>
	 * <b>Example:</b><br /> 
	 * <code>setDefaultLocale("en_US");</code><br />
	 * 
	 * @param defaultLocale acceptable format must be language_country, e.g. "en_US", "zh_CN"
	 */
	public void setDefaultLocale(String defaultLocale) {
		// Null is rejected here, before split in parseLocale would throw a NullPointerException
		// instead.
		if (defaultLocale == null) {
			throw new IllegalArgumentException("Not able to set default locale as input locale is null");
		}
		
		Locale lo = parseLocale(defaultLocale);					// may throw IllegalArgumentException
		if (!isValid(lo)) {		
			// parseLocale only checks syntax, by calling isValid() to validate the locale
			throw new IllegalArgumentException("Not able to set default locale as input locale is not valid : " 
					+ defaultLocale);
		}
		
		// The caller's string is stored as given, not the normalized Locale. For "en_us", the
		// Locale constructor uppercases the country to "US", so the check passes, but "en_us" is
		// what gets stored and later saved.
		this.defaultLocale = defaultLocale;
	}
	
	/**
	 * Parses a {@code Locale} instance from a String.
	 *
	 * @param locale  a String representing the locale - supports stuff
	 *   like "en_US" and "es" - may not be null
	 * @return a {@code Locale} instance corresponding to the given String
	 * @throws IllegalArgumentException if an error occurred parsing the String
	 */
	private Locale parseLocale(String locale) {
		// Splitting on "_" gives the language, then the country, then the variant. "zh_CN" yields
		// ["zh","CN"] and so Locale("zh","CN"), while "a_b_c_d" has four parts and falls to the
		// exception below.
		String[] parts = locale.split("_");
		switch (parts.length) {
			case 1:
				return new Locale(parts[0]);
			case 2:
				return new Locale(parts[0], parts[1]);
			case 3:
				return new Locale(parts[0], parts[1], parts[2]);
			default:
				throw new IllegalArgumentException("Invalid locale: " + locale);
		}
	}	
	
	  /**
	   * Ensures a locale is valid (known ISO language code and known ISO country code).
	   */
	  private boolean isValid(Locale locale) {
		  if (locale == null) {
			  return false;
		  }
		  
		  if (locale.getCountry() == null || locale.getLanguage() == null) {
			  return false;
		  }
		  
		  try {
			// Both codes must appear in the JDK's ISO lists. A language-only value such as "es"
			// has no country and is rejected even though parseLocale accepts it, so
			// setDefaultLocale needs at least language_country.
			return Arrays.asList(Locale.getISOCountries()).contains(locale.getCountry()) &&
			Arrays.asList(Locale.getISOLanguages()).contains(locale.getLanguage());
		  } catch (MissingResourceException e) {
			  return false;
		  }
	  }
	
	public String getThemeName() {
		return this.themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns the live list, so any changes made through it or through addStyle are what
	 * getStylesJson later serializes.
	 */
	public List<Map<String,String>> getStyles() {
		return this.styles;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy. A null list makes getStylesJson
	 * return null, but it makes addStyle throw a NullPointerException.
	 */
	public void setStyles(List<Map<String,String>> styles) {
		this.styles = styles;
	}
	
	public boolean isRegistrationRequired() {
		return this.registrationRequired;
	}

	public void setRegistrationRequired(boolean registrationRequired) {
		this.registrationRequired = registrationRequired;
	}

	public boolean isShowAdAfterRegistration() {
		return this.showAdAfterRegistration;
	}
	
	public void setShowAdAfterRegistration(boolean showAdAfterRegistration) {
		this.showAdAfterRegistration = showAdAfterRegistration;
	}

	public IAdManager.RegistrationMode getRegistrationMode() {
		return this.registrationMode;
	}
	
	public void setRegistrationMode(IAdManager.RegistrationMode registrationMode) {
		this.registrationMode = registrationMode;
	}

	public boolean isWithSingleOffer() {
		return this.withSingleOffer;
	}

	public void setWithSingleOffer(boolean withSingleOffer) {
		this.withSingleOffer = withSingleOffer;
	}

	public boolean isShowNotificationforCpi() {
		return this.showNotificationforCpi;
	}
	
	public void setShowNotificationforCpi(boolean showNotificationforCpi) {
		this.showNotificationforCpi = showNotificationforCpi;
	}
	
	public boolean getUseUDIDTracking() {
		return useUDIDTracking;
	}

	public void setUseUDIDTracking(boolean useUDIDTracking) {
		this.useUDIDTracking = useUDIDTracking;
	}
	
	/**
	 * Appends even when an equal map is already in the list, since ArrayList allows duplicates and
	 * its add always returns true.
	 */
	public boolean addStyle(Map<String,String> style){
		return this.styles.add(style);
	}	
	
	/**
	 * Restores each stored key into its field, using the matching Default constant when the key is
	 * absent. The locale is taken as stored, without the parseLocale and isValid checks that
	 * setDefaultLocale applies. The editor may be null.
	 */
	public void setFromSharedPreferences(SharedPreferences prefs, SharedPreferences.Editor editor) {
		this.allowReadDeviceData = prefs.getBoolean("AllowReadDeviceData", DefaultAllowReadDeviceData);	
		this.registrationRequired = prefs.getBoolean("RegistrationRequired", DefaultRegistrationRequired);
		this.showAdAfterRegistration = prefs.getBoolean("ShowAdAfterRegistration", DefaultShowAdAfterRegistration);
		this.defaultLocale = prefs.getString("DefaultLocale", DefautlDefaultLocale);
		String registrationModeStr = prefs.getString("RegistrationMode", DefaultRegistrationMode.toString());
		// The mode string is written back and committed before it is parsed, even when it is the
		// fallback default. When an editor is given, the key is therefore present after the first
		// restore.
		if (editor != null) {
			editor.putString("RegistrationMode", registrationModeStr);
			editor.commit();
		}
		// valueOf throws IllegalArgumentException if the stored text is not the exact name of a
		// RegistrationMode constant, and every field restored after this line then keeps its old
		// value.
		this.registrationMode = IAdManager.RegistrationMode.valueOf(registrationModeStr);
		this.launchInterval = prefs.getInt("LaunchInterval", DefaultRegistrationInterval);
		this.withRegistration = prefs.getBoolean("WithRegistration", DefaultWithRegistration);
		this.withSingleOffer = prefs.getBoolean("WithSingleOffer", DefaultWithSingleOffer);
		this.showOnFirstLaunch = prefs.getBoolean("ShowOnFirstLaunch", DefaultShowOnFirstLaunch);
		this.useUDIDTracking = prefs.getBoolean("UseUDIDTracking", DefaultUseUDIDTracking);
		// There is no default theme or app name, so a missing key yields null, which matches the
		// initial field value.
		this.themeName = prefs.getString("ThemeName", null);
		this.appName = prefs.getString("AppName", null);
		
		//Retrieve styles
		String stylesJsonStr = prefs.getString("Styles", null);		
		// The stored styles replace the current list, so restoring twice does not duplicate them.
		this.styles = new ArrayList<Map<String,String>>();
		if(stylesJsonStr != null){
			populateStyles(stylesJsonStr);
		}		
		
		this.showNotificationforCpi = prefs.getBoolean("ShowNotificationforCpi", DefaultShowNotificationforCpi);
		
		this.with300x50Banner = prefs.getBoolean("With300x50Banner", DefaultWith300x50Banner);
		this.with320x50Banner = prefs.getBoolean("With320x50Banner", DefaultWith320x50Banner);
		this.with300x250Banner = prefs.getBoolean("With300x250Banner", DefaultWith300x250Banner);
	}
	
	/**
	 * Writes every persisted field under the keys that setFromSharedPreferences reads, then
	 * commits once. With a null editor nothing is written.
	 */
	public void saveToSharedPreferences(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.putBoolean("AllowReadDeviceData", this.allowReadDeviceData);
			editor.putBoolean("RegistrationRequired", this.registrationRequired);
			editor.putBoolean("ShowAdAfterRegistration", this.showAdAfterRegistration);
			editor.putString("DefaultLocale", this.defaultLocale);		
			editor.putString("RegistrationMode", String.valueOf(this.registrationMode));			
			editor.putInt("LaunchInterval", this.launchInterval);
			editor.putBoolean("WithRegistration", this.withRegistration);
			editor.putBoolean("WithSingleOffer", this.withSingleOffer);
			editor.putBoolean("ShowOnFirstLaunch", this.showOnFirstLaunch);
			editor.putBoolean("UseUDIDTracking", this.useUDIDTracking);
			// A null name is skipped rather than removed, so a name saved earlier stays stored and
			// comes back on the next restore.
			if(this.themeName != null){
				editor.putString("ThemeName", this.themeName);
			}
			if(this.appName != null){
				editor.putString("AppName", this.appName);
			}
			
			//Save Styles to sharedPreferences
			JSONArray stylesJson = this.getStylesJson();
			// An empty style list yields null and removes the old "Styles" entry.
			if(stylesJson != null){
				editor.putString("Styles", stylesJson.toString());
			} else {
				// This branch also runs when getStylesJson hits a JSONException, so that failure
				// removes the stored styles as well.
				editor.remove("Styles");
			}
			
			editor.putBoolean("ShowNotificationforCpi", this.showNotificationforCpi);
			
			editor.putBoolean("With300x50Banner", this.with300x50Banner);
			editor.putBoolean("With320x50Banner", this.with320x50Banner);
			editor.putBoolean("With300x250Banner", this.with300x250Banner);
			editor.commit();
		}		
	}
	
	/**
	 * Turns each style map into one JSON object with the same string keys and values, keeping list
	 * order. Two styles {color=red} and {size=12} give [{"color":"red"},{"size":"12"}]. A
	 * JSONException is logged and also yields null.
	 */
	public JSONArray getStylesJson(){
		if(this.styles == null || this.styles.isEmpty()){
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj;
			Map<String,String> style;
			for(int i=0; i<this.styles.size(); i++){
				style = this.styles.get(i);
				jsonObj = new JSONObject();
				for(String key: style.keySet()){
					jsonObj.put(key, style.get(key));
				}

				jsonArray.put(jsonObj);
			}
			return jsonArray;
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error while creating json object for styles");
			return null;
		}
	}

	/**
	 * Appends one HashMap per array element to the styles list, which the caller has just replaced
	 * with an empty one. A malformed string, or an element that is not an object, stops parsing
	 * there with a logged error, and the styles added before that point are kept.
	 */
	private void populateStyles(String stylesJsonStr){
		JSONArray jsonArray;
		try {
			 
			jsonArray = new JSONArray(stylesJsonStr);
			
			JSONObject jsonObj;
			Map<String,String> style;
			JSONArray keys;
			String key;
			for(int i=0; i<jsonArray.length(); i++){
				jsonObj = jsonArray.getJSONObject(i);
				style = new HashMap<String,String>();
				// names() returns null for an empty object, which gives an empty style.
				keys = jsonObj.names();
				for(int j=0; keys != null && j<keys.length(); j++){
					key = keys.getString(j);
					style.put(key, jsonObj.getString(key));
				}
				
				this.styles.add(style);
			}
			 
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error while creating json object for styles");
		}

	}

	public Location getLocation() {
		return this.location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	@Override
	public boolean isWith300x50Banner() {
		return this.with300x50Banner;
	}
	@Override
	public void setWith300x50Banner(boolean with300x50Banner) {
		this.with300x50Banner = with300x50Banner;		
	}
	@Override
	public boolean isWith320x50Banner() {
		return this.with320x50Banner;
	}
	@Override
	public void setWith320x50Banner(boolean with320x50Banner) {
		this.with320x50Banner = with320x50Banner;		
	}
	@Override
	public boolean isWith300x250Banner() {
		return this.with300x250Banner;
	}
	@Override
	public void setWith300x250Banner(boolean with300x250Banner) {
		this.with300x250Banner = with300x250Banner;		
	}

	public int getPlacementId() {
		return placementId;
	}

	public void setPlacementId(int placementId) {
		this.placementId = placementId;
	}
	
	@Override
	public boolean isUseSdkLocationService() {
		return this.useSdkLocationService;
	}
	@Override
	public void setUseSdkLocationService(boolean useSdkLocationService) {
		this.useSdkLocationService = useSdkLocationService;
	}	
}
