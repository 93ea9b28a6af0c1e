/*
 * Walks every validation of one field and records each failure rather than stopping at the first,
 * so a caller passing a list sees all reasons at once.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Checks a registration field's value against the validations AppInfo.json gives for it, e.g.
 * <code>{"required": true, "email": true, "pattern": "[A-Z]{2}"}</code>.
 */
public class FieldValidator {

	/**
	 * @param field name of the field, for the log
	 * @param value value to check; null counts as empty
	 * @param validations the field's validations; null means there is nothing to check
	 * @param failures if not null, receives the name of each validation the value fails
	 * @param context app context
	 * @return true when the value passes every validation. An empty value passes all but
	 *         "required"; an unknown validation fails.
	 */
	public static boolean validate(String field, String value, JSONObject validations,
			List<String> failures, Context context) {
		if (validations == null) {
			return true;
		}
		// Whitespace alone counts as empty, though email and pattern check the untrimmed value.
		boolean empty = value == null || "".equals(value.trim());
		boolean valid = true;
		Iterator<String> names = validations.keys();
		while (names.hasNext()) {
			String name = names.next();
			boolean passed;
			if ("required".equals(name)) {
				// Example: {"required": true, "email": true} with "" fails required and skips
				// email, giving ["required"]; with "abc", required passes and email fails.
				passed = !empty || !validations.optBoolean(name);
			} else if (empty) {
				passed = true;
			} else if ("email".equals(name)) {
				passed = !validations.optBoolean(name) || Patterns.EMAIL_ADDRESS.matcher(value).matches();
			} else if ("pattern".equals(name)) {
				// String.matches needs the whole value to match, so [A-Z]{2} accepts US but not
				// USA; a malformed pattern throws PatternSyntaxException.
				passed = value.matches(validations.optString(name));
			} else {
				Log.w("Belmetix SDK", "Unknown validation " + name + " for field " + field);
				passed = false;
			}
			if (!passed) {
				valid = false;
				if (failures != null) {
					failures.add(name);
				}
			}
		}
		return valid;
	}
}
