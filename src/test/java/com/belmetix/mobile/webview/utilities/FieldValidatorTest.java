/*
 * Checks FieldValidator.validate, which takes a field name, a value, a JSON object of named rules
 * and an optional list for failing rule names. It passes only when every rule holds.
 */
package com.belmetix.mobile.webview.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FieldValidatorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Passes null for the failure list, so only the overall result is checked.
	 */
	private boolean validate(String value, String validations) throws Exception {
		return FieldValidator.validate("field", value, new JSONObject(validations), null, context);
	}

	@Test
	public void valueMustPassEveryValidation() throws Exception {
		assertTrue(validate("jo@example.com", "{\"required\":true,\"email\":true}"));
		assertFalse(validate("jo@", "{\"required\":true,\"email\":true}"));
		// required treats a blank value as missing.
		assertFalse(validate(" ", "{\"required\":true}"));
		// Without required, a null value passes even the email and pattern rules.
		assertTrue(validate(null, "{\"email\":true,\"pattern\":\"[A-Z]{2}\"}"));
		assertTrue(validate("US", "{\"pattern\":\"[A-Z]{2}\"}"));
		// The pattern must match the whole value, so USA fails [A-Z]{2}.
		assertFalse(validate("USA", "{\"pattern\":\"[A-Z]{2}\"}"));
		// A null rule object leaves nothing to check.
		assertTrue(FieldValidator.validate("field", "", null, null, context));
	}

	@Test
	public void failuresAreNamedAndUnknownValidationsFail() throws Exception {
		List<String> failures = new ArrayList<String>();

		assertFalse(FieldValidator.validate("field", "x", new JSONObject("{\"email\":true,\"minLength\":3}"),
				failures, context));

		// Failures are sorted before comparing so their order does not matter. Both names appear,
		// so every failing rule is collected rather than only the first.
		failures.sort(null);
		assertEquals(Arrays.asList("email", "minLength"), failures);
	}
}
