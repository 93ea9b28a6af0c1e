/*
 * Wraps the app's AppInfo.json asset as a JSONObject. It reads the registration fields from its
 * "fields" object, where each field maps to an object of validations.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings for the SDK, read from its asset AppInfo.json: the ads URL (pflexadsUrl), the
 * placement id (pid), the name of the country field (countryFieldName) and the registration
 * fields with their validations (fields).
 */
public class AppInfo extends JSONObject {

	public static final String FILE_NAME = "AppInfo.json";

	public AppInfo() {
		super();
	}

	public AppInfo(String json) throws JSONException {
		super(json);
	}

	/**
	 * Reads the app's AppInfo.json asset.
	 */
	public static AppInfo fromAssets(Context context) throws IOException, JSONException {
		// A missing asset throws IOException and bad JSON throws JSONException; AdManager catches
		// both.
		InputStream in = context.getAssets().open(FILE_NAME);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The bytes are
			// gathered whole before decoding, so a multi-byte UTF-8 character split across reads
			// stays intact.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return new AppInfo(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}

	/**
	 * @return the name of the registration field that holds the country, or null
	 */
	public String getCountryFieldName() {
		return optString("countryFieldName", null);
	}

	/**
	 * @return the registration fields' names, in no set order
	 */
	public List<String> getFieldNames() {
		// An absent "fields" object gives an empty list, which hasValidRegistrationData treats as
		// all valid.
		List<String> names = new ArrayList<String>();
		JSONObject fields = optJSONObject("fields");
		if (fields != null) {
			for (Iterator<String> it = fields.keys(); it.hasNext();) {
				names.add(it.next());
			}
		}
		return names;
	}

	/**
	 * @return the validations of the named field, e.g. {"required": true, "email": true}, or null
	 *         when the field has none
	 */
	public JSONObject getValidationsForFieldNamed(String name) {
		JSONObject fields = optJSONObject("fields");
		// Also null when the field's entry is not a JSON object.
		return fields == null ? null : fields.optJSONObject(name);
	}
}
