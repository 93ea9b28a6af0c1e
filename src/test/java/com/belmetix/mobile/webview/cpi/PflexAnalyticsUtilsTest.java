/*
 * Starts a local HTTP server, routes the JVM's plain http traffic to it as a proxy and records
 * each request's URI and three headers in a queue. The tests call PflexAnalyticsUtils or
 * HttpAsyncTask, then read the queue with a timeout. They check which stats calls are made, in
 * what order, and how their URLs and headers are built.
 */
package com.belmetix.mobile.webview.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.belmetix.mobile.webview.listener.PflexAdErrorCode;
import com.belmetix.mobile.webview.listener.PflexDefaultAdListener;
import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Install tracking against a stats server of the test's own, reached through the JVM's HTTP proxy
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PflexAnalyticsUtilsTest {

	private static final String STATS_URL = "http://stats.belmetix.example";

	/**
	 * Filled on the server's thread and drained by the test thread, hence a blocking queue.
	 */
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
	private HttpServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line holds the absolute URL, so the recorded URI
			// includes scheme and host and can be compared with the stats base URL.
			requests.add(new String[] { exchange.getRequestURI().toString(),
					exchange.getRequestHeaders().getFirst("X-Pflex-Referer"),
					exchange.getRequestHeaders().getFirst("X-Pflex-Agent"),
					exchange.getRequestHeaders().getFirst("User-Agent") });
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		app = RuntimeEnvironment.getApplication();
		// The install call reports this ANDROID_ID, checked as androidid=abc123 below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
	}

	@After
	public void stopServer() {
		// Cleared so later tests are not routed to the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private String[] nextRequest() throws InterruptedException {
		// Returns null after 10 s with no request, so the test fails instead of hanging.
		return requests.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void trackInstallSendsReferrerAndUuidInstallCalls() throws Exception {
		String raw = "utm_source=" + URLEncoder.encode("{\"ref\":\"Belmetix\",\"uuid\":\"u-1\"}", "UTF-8")
				+ "&utm_medium=cpc";

		new PflexAnalyticsUtils().trackInstall(raw, app);

		// The calls are expected in this order: referrer first, then install.
		String[] referrer = nextRequest();
		String[] install = nextRequest();
		assertEquals(STATS_URL + "/event/referrer/" + URLEncoder.encode(raw, "UTF-8"), referrer[0]);
		// The install call carries the uuid from utm_source and the ref in lower case as network;
		// the checks skip the openudid value between the two halves.
		assertTrue(install[0], install[0].startsWith(STATS_URL + "/event/ins?uuid=u-1&network=belmetix&appid="
				+ app.getPackageName() + "&openudid="));
		assertTrue(install[0], install[0].endsWith("&odin=" + "6367c48dd193d56ea7b0baad25b19455e529f5ee"
				+ "&androidid=abc123"));
		for (String[] request : new String[][] { referrer, install }) {
			assertEquals("app://Belmetix+SDK/1/1.0.0", request[1]);
			assertTrue(request[2], request[2].startsWith("os=Android ") && request[2].endsWith("; view=singleoffer"));
			assertTrue(request[3] != null && !request[3].isEmpty());
		}
	}

	@Test
	public void otherSourcesAndEmptyUtmSourceSendOnlyTheReferrerCall() throws Exception {
		PflexAnalyticsUtils utils = new PflexAnalyticsUtils();
		utils.trackInstall("utm_source=&utm_medium=cpc", app);
		utils.trackInstall("utm_source=" + URLEncoder.encode("{\"ref\":\"other\"}", "UTF-8"), app);

		assertTrue(nextRequest()[0].startsWith(STATS_URL + "/event/referrer/"));
		assertTrue(nextRequest()[0].startsWith(STATS_URL + "/event/referrer/"));
		// No third request within a second shows that neither referrer produced an install call.
		assertNull(requests.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void statsUrlWithoutUuidUsesPathSegments() throws Exception {
		PflexAnalyticsUtils utils = new PflexAnalyticsUtils();
		String url = utils.getStatsUrl(new JSONObject(
				"{\"ref\":\"belmetix\",\"srcid\":\"7\",\"srctype\":\"web\",\"ssid\":\"s\",\"pid\":\"3\","
						+ "\"displayedoffers\":[{\"oid\":\"8\"}],\"oid\":\"9\"}"), app);
		String appymail = utils.getStatsUrl(new JSONObject(
				"{\"srcid\":\"7\",\"srctype\":\"appymail\",\"pid\":\"3\",\"oid\":\"9\"}"), app);

		String prefix = STATS_URL + "/event/ins/";
		// URL encoding turns any slash inside a segment into %2F, so splitting on / yields the
		// three encoded JSON segments.
		String[] parts = url.substring(prefix.length()).split("/");
		JSONObject etype = new JSONObject(utils.urlDecode(parts[0]));
		assertEquals("ins", etype.getString("etype"));
		assertEquals("web", etype.getString("srctype"));
		assertEquals("s", etype.getString("ssid"));
		assertEquals("3", etype.getString("pid"));
		assertEquals("[{\"oid\":\"8\"}]", utils.urlDecode(parts[1]));
		assertEquals("{\"oids\":[\"9\"]}", utils.urlDecode(parts[2]));

		// With srctype appymail, pid is left out and srcid stands in for the offer id in both
		// offer segments.
		String[] mailParts = appymail.substring(prefix.length()).split("/");
		assertTrue(!new JSONObject(utils.urlDecode(mailParts[0])).has("pid"));
		assertEquals("[{\"oid\":\"7\"}]", utils.urlDecode(mailParts[1]));
		assertEquals("{\"oids\":[\"7\"]}", utils.urlDecode(mailParts[2]));
	}

	@Test
	public void failedRequestTellsTheListener() throws Exception {
		// A one-element array, so the anonymous listener can write a result the test reads.
		PflexAdErrorCode[] heard = new PflexAdErrorCode[1];
		HttpAsyncTask task = new HttpAsyncTask(new PflexDefaultAdListener() {
			@Override
			public void onFailedToReceiveAd(PflexAdErrorCode errCode) {
				heard[0] = errCode;
			}
		});
		// Stopping the server first makes the connection through the proxy fail, so doInBackground
		// returns -1.
		server.stop(0);

		task.execute(STATS_URL + "/event/referrer/x", true, Collections.emptyMap());
		task.get(10, TimeUnit.SECONDS);
		// get only waits for doInBackground; onPostExecute is posted to the main looper, which
		// must be idled before the listener is called.
		ShadowLooper.idleMainLooper();

		assertEquals(PflexAdErrorCode.INTERNAL_ERROR, heard[0]);
	}
}
