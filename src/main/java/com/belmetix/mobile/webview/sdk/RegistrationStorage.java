/*
 * Stores registration values as strings in a preferences file of its own, separate from the ad
 * config, so clear removes only registration values.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user's registration data, kept in SharedPreferences so that it outlives the process.
 */
public class RegistrationStorage {

	private static final String PREFS_NAME = "BelmetixRegistration";

	private final SharedPreferences prefs;

	public RegistrationStorage(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored keys, sorted
	 */
	public Set<String> keys() {
		// Copied into a TreeSet, so callers get a sorted snapshot that later writes do not change.
		return new TreeSet<String>(prefs.getAll().keySet());
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Stores every entry; a null value removes its key.
	 *
	 * @return whether the data was written
	 */
	public boolean putAll(Map<String, String> data) {
		// All entries go into one editor and one commit, so they are written together.
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		return editor.commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
