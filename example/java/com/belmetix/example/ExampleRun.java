/*
 * Starts ExampleActivity under Robolectric with a referrer and a set ANDROID_ID, then prints the
 * banner page. It takes the activity started for a result during onCreate, builds that AdActivity
 * from the same intent, prints its page and closes it. Last it waits for the background stats
 * calls and runs the main looper, so their results are delivered before the test ends.
 */
package com.belmetix.example;

import static com.belmetix.mobile.webview.TestSupport.page;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs ExampleActivity under Robolectric, standing in for the device, and prints what the SDK did.
 * It asserts nothing. The referrer comes from the property "referrer".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// The default referrer has the same shape the stats tests use: a URL-encoded JSON
		// utm_source carrying ref and uuid, then utm_medium.
		ExampleActivity.referrer = System.getProperty("referrer",
				"utm_source=%7B%22ref%22%3A%22belmetix%22%2C%22uuid%22%3A%22example-uuid%22%7D&utm_medium=cpc");
		// a device has an ANDROID_ID; Robolectric's has none until one is set
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		System.out.println("== The app starts, referrer " + ExampleActivity.referrer);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		WebView bannerView = (WebView) activity.banner.getBannerView();
		System.out.println("== Banner page:\n" + (bannerView == null ? null : page(bannerView)));

		// Robolectric records activities started for a result instead of starting them, so the ad
		// screen is built by hand below from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("== Started for result (request code " + started.requestCode + "): "
				+ started.intent.getComponent().getClassName() + ", view "
				+ started.intent.getStringExtra(AdActivity.EXTRA_VIEW));
		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, started.intent).setup().get();
		// setContentView put the WebView under android.R.id.content, so it is that container's
		// first child.
		WebView adView = (WebView) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("== Ad activity page:\n" + page(adView));
		adActivity.finish();

		// the stats calls run one after another on AsyncTask's serial executor: wait for them
		CountDownLatch sent = new CountDownLatch(1);
		// Because it queues behind the stats calls, this countDown runs only once they have
		// finished; await gives up after 20 s either way.
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		System.out.println("== Stats calls " + (sent.await(20, TimeUnit.SECONDS) ? "sent" : "still pending after 20 s"));
		ShadowLooper.idleMainLooper();
	}
}
