/*
 * Keeps the SDK's state for one Application and starts the ad screens. Settings pass through to
 * the config object, which is saved to SharedPreferences after each change; the launch count and
 * the multi-ad flag go straight into the same preferences. Registration fields come from
 * AppInfo.json and their values from RegistrationStorage. showAd and the start methods check
 * these, then start AdActivity for a result, remembering the activity and listener so later calls
 * without them reuse the last ones.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.belmetix.mobile.webview.listener.IPflexAdListener;
import com.belmetix.mobile.webview.utilities.FieldValidator;
import com.belmetix.mobile.webview.utilities.PflexBannerAdUtil;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;

import java.util.Collections;
import java.util.Map;

/**
 * The application's one ad manager. It holds the ad config (kept in SharedPreferences), the app's
 * AppInfo.json, the registration data and the last activity and listener handed to it.
 */
public class AdManager implements IAdManager {

	public static final String SDK_VERSION_CODE = "1";
	public static final String SDK_VERSION_NAME = "1.0.0";

	private static final String TAG = "Belmetix SDK";
	private static final String PREFS_NAME = "BelmetixAdConfig";
	private static final String KEY_LAUNCH_COUNT = "LaunchCount";
	private static final String KEY_SHOWING_MULTI_AD_VIEW = "ShowingMultiAdView";

	/**
	 * The one shared manager; it is replaced when a different Application asks, and the new one
	 * starts again from the stored config.
	 */
	private static AdManager instance;

	private final Application application;
	private final SharedPreferences prefs;
	private final RegistrationStorage registrationStorage;
	private AppInfo appInfo;
	private boolean initialized;
	private IAdConfig adConfig;
	private Activity activity;
	private IPflexAdListener adListener;

	/**
	 * Returns the manager of the given application, making it on first use.
	 */
	public static synchronized AdManager getAdManagerInstance(Application application) {
		// Compared by identity, so a new Application object gets a fresh manager, losing the
		// remembered activity and listener but rereading config and registration data from
		// storage.
		if (instance == null || instance.application != application) {
			instance = new AdManager(application);
		}
		return instance;
	}

	private AdManager(Application application) {
		this.application = application;
		this.prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A new config is filled from the preferences, so saved settings come back after a
		// restart.
		this.adConfig = AdConfigFactory.createInstance();
		this.adConfig.setFromSharedPreferences(prefs, prefs.edit());
		this.registrationStorage = new RegistrationStorage(application);
		try {
			this.appInfo = AppInfo.fromAssets(application);
			this.initialized = true;
		} catch (Exception e) {
			Log.e(TAG, "Not able to read " + AppInfo.FILE_NAME, e);
			this.appInfo = new AppInfo();
		}
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public RegistrationStorage getRegistrationStorage() {
		return registrationStorage;
	}

	IPflexAdListener getAdListener() {
		return adListener;
	}

	/**
	 * Writes the whole current config; every setter below calls it after changing one value.
	 */
	private void saveAdConfig() {
		adConfig.saveToSharedPreferences(prefs.edit());
	}

	@Override
	public void setRegistrationMode(RegistrationMode registrationMode) {
		adConfig.setRegistrationMode(registrationMode);
		saveAdConfig();
	}

	@Override
	public RegistrationMode getRegistrationMode() {
		return adConfig.getRegistrationMode();
	}

	/**
	 * Call at each launch: counts the launch and, with no valid registration data, starts the
	 * registration screen at launch (RegistrationAtLaunch) or every nth launch
	 * (RegistrationAfterIntervalInLaunches).
	 */
	@Override
	public void setRegistrationMode(RegistrationMode registrationMode, Activity activity) {
		setRegistrationMode(registrationMode);
		// With no activity the mode is saved, but the launch is neither counted nor checked.
		if (activity == null) {
			return;
		}
		this.activity = activity;
		// Example with interval 3: launches 1 and 2 are not due, launch 3 is, then 6. An interval
		// of 0 or less is never due, which also keeps the modulo from dividing by zero.
		int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		// commit writes synchronously, so the count is on disk before the registration screen may
		// start.
		prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).commit();
		int interval = getRegistrationInterval();
		boolean due = registrationMode == RegistrationMode.RegistrationAtLaunch
				|| (registrationMode == RegistrationMode.RegistrationAfterIntervalInLaunches
						&& interval > 0 && launches % interval == 0);
		if (due && !hasValidRegistrationData()) {
			startRegistrationActivity(activity);
		}
	}

	@Override
	public void setRegistrationInterval(int interval) {
		adConfig.setLaunchInterval(interval);
		saveAdConfig();
	}

	@Override
	public int getRegistrationInterval() {
		return adConfig.getLaunchInterval();
	}

	@Override
	public void setRegistrationRequired(boolean registrationRequired) {
		adConfig.setRegistrationRequired(registrationRequired);
		saveAdConfig();
	}

	@Override
	public boolean isRegistrationRequired() {
		return adConfig.isRegistrationRequired();
	}

	@Override
	public void setShowingMultiAdView(boolean multiAdView) {
		prefs.edit().putBoolean(KEY_SHOWING_MULTI_AD_VIEW, multiAdView).commit();
	}

	@Override
	public boolean isShowingMultiAdView() {
		return prefs.getBoolean(KEY_SHOWING_MULTI_AD_VIEW, false);
	}

	@Override
	public boolean setRegistrationData(Map<String, String> data) {
		return registrationStorage.putAll(data);
	}

	@Override
	public boolean setRegistrationData(String strKey, String strValue) {
		// Routed through putAll, so a null value removes the stored field.
		return setRegistrationData(Collections.singletonMap(strKey, strValue));
	}

	@Override
	public String getRegistrationData(String key) {
		return registrationStorage.get(key);
	}

	@Override
	public void clearRegistrationStorage() {
		registrationStorage.clear();
	}

	/**
	 * @return whether each field AppInfo.json names has a stored value passing its validations
	 */
	@Override
	public boolean hasValidRegistrationData() {
		// Stops at the first field that fails, without collecting failures, hence the null list.
		for (String field : appInfo.getFieldNames()) {
			if (!FieldValidator.validate(field, registrationStorage.get(field),
					appInfo.getValidationsForFieldNamed(field), null, application)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void startRegistrationActivity() {
		// Uses the activity last remembered; if none was ever given, startAdActivity logs and
		// starts nothing.
		startRegistrationActivity(activity);
	}

	@Override
	public void startMultiOfferActivity() {
		startMultiOfferActivity(activity);
	}

	@Override
	public void startRegistrationActivity(Activity activity) {
		startAdActivity(activity, "registration");
	}

	@Override
	public void startMultiOfferActivity(Activity activity) {
		startAdActivity(activity, "multioffer");
	}

	/**
	 * Starts the ad screen with the given page view from the activity, for a result.
	 */
	private void startAdActivity(Activity activity, String view) {
		if (activity == null) {
			Log.e(TAG, "No activity to show the " + view + " screen from");
			return;
		}
		// Remembered so the no-argument showAd and start methods can reuse it.
		this.activity = activity;
		Intent intent = new Intent(activity, AdActivity.class);
		intent.putExtra(AdActivity.EXTRA_VIEW, view);
		activity.startActivityForResult(intent, SHOW_AD_REQUEST);
	}

	@Override
	public void showAd() {
		// Each shorter overload fills its missing arguments with the remembered config, activity
		// and listener, then calls the three-argument form.
		showAd(adConfig, activity, adListener);
	}

	@Override
	public void showAd(Activity activity) {
		showAd(adConfig, activity, adListener);
	}

	@Override
	public void showAd(IAdConfig adConfig) {
		showAd(adConfig, activity, adListener);
	}

	@Override
	public void showAd(IAdConfig adConfig, Activity activity) {
		showAd(adConfig, activity, adListener);
	}

	@Override
	public void showAd(IAdConfig adConfig, IPflexAdListener adListener) {
		showAd(adConfig, activity, adListener);
	}

	/**
	 * Shows the registration screen when registration is required and the data is not valid, else
	 * the page view the config names.
	 */
	@Override
	public void showAd(IAdConfig adConfig, Activity activity, IPflexAdListener adListener) {
		// The listener is replaced even when null, and AdActivity then falls back to a default
		// one.
		this.adListener = adListener;
		// A null config keeps the current one, so showAd(null, ...) shows with the saved settings.
		setAdConfig(adConfig);
		if (this.adConfig.isRegistrationRequired() && !hasValidRegistrationData()) {
			startRegistrationActivity(activity);
		} else {
			// VersionBaseHelper picks the page view, the same way AdActivity does when no view is
			// passed.
			startAdActivity(activity, VersionBaseHelper.getInstance(application).getViewName(application));
		}
	}

	@Override
	public View getBannerAdView(IAdConfig adConfig, Activity activity, IPflexAdListener adListener) {
		return new PflexBannerAdUtil().getBannerAdView(adConfig, activity, adListener);
	}

	/**
	 * @return whether the app's AppInfo.json was read
	 */
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void setAdConfig(IAdConfig adConfig) {
		// Null is ignored, leaving the current config in place and unsaved.
		if (adConfig != null) {
			this.adConfig = adConfig;
			saveAdConfig();
		}
	}

	@Override
	public void setAdConfig(IAdConfig adConfig, Activity activity) {
		// The activity is stored even when the config is null and ignored.
		this.activity = activity;
		setAdConfig(adConfig);
	}

	@Override
	public IAdConfig getAdConfig() {
		return adConfig;
	}

	@Override
	public void setAllowReadDeviceData(boolean allowReadDeviceData) {
		adConfig.setAllowReadDeviceData(allowReadDeviceData);
		saveAdConfig();
	}

	public boolean isAllowReadDeviceData() {
		return adConfig.isAllowReadDeviceData();
	}

	@Override
	public void setDefaultLocale(String defaultLocale) {
		adConfig.setDefaultLocale(defaultLocale);
		saveAdConfig();
	}

	public String getDefaultLocale() {
		return adConfig.getDefaultLocale();
	}

	@Override
	public String getSdkVersionCode() {
		return SDK_VERSION_CODE;
	}

	@Override
	public String getSdkVersionName() {
		return SDK_VERSION_NAME;
	}
}
