/*
 * Helpers the Robolectric tests share. RecordingListener keeps callbacks as short strings in
 * arrival order for assertions, and page reads back the HTML a WebView was given. grant makes
 * permission checks pass, and newManager clears the static AdManager so the next manager reloads
 * stored config and registration data, as after a restart.
 */
package com.belmetix.mobile.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.webkit.WebView;

import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.listener.PflexDefaultAdListener;
import com.belmetix.mobile.webview.sdk.AdManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the tests share: a listener that records what it hears, the page a WebView got, permission
 * grants and a fresh manager for the same application, as after a restart.
 */
public class TestSupport {

	public static class RecordingListener extends PflexDefaultAdListener {
		/**
		 * Entries are appended in call order, for example present then dismiss for a screen shown
		 * and closed.
		 */
		public final List<String> heard = new ArrayList<String>();

		@Override
		public void onFailedToReceiveAd(PflexAdErrorCode errCode) {
			heard.add("failed " + errCode);
		}

		@Override
		public void onReceivedAd() {
			heard.add("received");
		}

		@Override
		public void onPresentScreen() {
			heard.add("present");
		}

		@Override
		public void onLeaveApplication() {
			heard.add("leave");
		}

		@Override
		public void onDismissScreen() {
			heard.add("dismiss");
		}

		@Override
		public void onClick() {
			heard.add("click");
		}

		@Override
		public void onConversion() {
			heard.add("conversion");
		}
	}

	/**
	 * The page last loaded into the WebView, read back from its base64 data.
	 */
	public static String page(WebView webView) {
		// The last loaded data is base64, so it is decoded before being read as UTF-8.
		return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT),
				StandardCharsets.UTF_8);
	}

	/**
	 * Grants the permissions both to the package, as PackageManager.checkPermission sees them, and
	 * at run time.
	 */
	public static void grant(Application app, String... permissions) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// This replaces the package's requested permissions, so each call grants only the list it
		// is given at package level.
		info.requestedPermissions = permissions;
		info.requestedPermissionsFlags = new int[permissions.length];
		Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
		shadowOf(app).grantPermissions(permissions);
	}

	/**
	 * Drops the application's manager, so the next call makes a new one from what was stored.
	 */
	public static AdManager newManager(Application app) throws Exception {
		Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field to null makes getAdManagerInstance build a new manager even for
		// the same Application.
		instance.set(null, null);
		return AdManager.getAdManagerInstance(app);
	}
}
