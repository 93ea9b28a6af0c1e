package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <CODE>PflexAnalyticsUtils</CODE> is a CPI helper class,
 * provides helper methods to track external CPI statistics.
 *
 */
public class PflexAnalyticsUtils {

	/**
	 * This method will track install event and will send CPI statistics to the stats servers
	 * Note : This method should be fire only once on main Activity class, when App is launched firstly 
	 * Note 2 : This method will send CPI statistics to the production stats servers 
	 *       
	 * @param rawParms Raw query string parameters passed to the receiver (Ex : "utm_source=blah-blah&utm_content=ab34&utm_term=3a5f&utm_medium=cpc&utm_campaign=belmetix").
	 * @param context Application context
	 * @throws JSONException 
	 */
	public void trackInstall(String rawParms, Context context) throws JSONException {
		trackInstallWithEnv(rawParms, context, PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}

	/**
	 * This method will track install event and will send CPI statistics to the stats servers
	 * of the given environment
	 * Note : This method should be fire only once on main Activity class, when App is launched firstly 
	 *       
	 * @param environment Environment to use (see {@link PflexCPIManager.PflxEnvironment} for details).
	 * @param rawParms Raw query string parameters passed to the receiver (Ex : "utm_source=blah-blah&utm_content=ab34&utm_term=3a5f&utm_medium=cpc&utm_campaign=belmetix").
	 * @param context Application context
	 * @throws JSONException 
	 */
	public void trackInstallWithEnv(String rawParms, Context context, PflexCPIManager.PflxEnvironment environment) throws JSONException {
		// The raw string is logged to the referrer endpoint before any parsing, so a referrer that
		// later fails the utm_source or JSON checks is still reported.
		logReferrerString(rawParms, context, environment);
		// Each key and value is decoded after splitting, so an encoded "&" or "=" stays inside its
		// value; for "utm_source=%7B%22ref%22%3A1%7D" the map gets utm_source = {"ref":1}.
		Map<String, String> parmMap = parseURLParameters(rawParms);
		String pflexRefStr = parmMap.get("utm_source");
		// A missing key and a key with no "=" both map to null, so either case, like an empty
		// value, ends here without firing an install call.
		if(pflexRefStr == null || "".equals(pflexRefStr)){
			Log.i(MSG_SOURCE_TAG, "utm_source string is empty");
			return;
		}
		// utm_source must itself hold a JSON object; anything else throws JSONException out of
		// this method, after the referrer call has already been fired.
		JSONObject referrerObj = new JSONObject(pflexRefStr);
		// A missing "ref" throws JSONException; a number or other value is read as its text.
		String ref = referrerObj.getString("ref");
		// Only a "ref" of belmetix, in any case, leads to an install call; every other source is
		// only logged.
		if( "belmetix".equalsIgnoreCase( ref ) ) {
			String botInstallUrl = getStatsUrlWithEnv(referrerObj, context, environment);
			fireCpiStatsUrl(botInstallUrl, getHeaders(context));
		}

	}
	
	/**
	 * This method will track referer string
	 */	
	private void logReferrerString(String rawParms, Context context, PflexCPIManager.PflxEnvironment environment) {
		// Null or empty input sends no referrer call, but trackInstallWithEnv still goes on to
		// parse it.
		if (rawParms == null || "".equals(rawParms) ) {
			return;
		}
		String appUrl = getEnvUrl(environment);
		String urlWithReferrer = appUrl + "/event/referrer/" + urlEncode(rawParms);
		fireCpiStatsUrl(urlWithReferrer, getHeaders(context));
	}

	/**
	 * This method will return CPI statistics url 
	 * Note : This method will create CPI URL pointing to the production stats servers.
	 * 
	 * @return CPI url
	 */
	public String getStatsUrl(JSONObject referrerObject, Context context) throws JSONException{
		return getStatsUrlWithEnv(referrerObject, context, PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}

	/**
	 * This method will return CPI statistics url 
	 *       
	 * @param environment Environment to use (see {@link PflexCPIManager.PflxEnvironment} for details).
	 * 
	 * @return CPI url
	 */
	public String getStatsUrlWithEnv(JSONObject referrerObject, Context context, PflexCPIManager.PflxEnvironment environment) throws JSONException {
		String appUrl = getEnvUrl(environment);
		String offerUid = getJsonString( referrerObject, "uuid" );
		String srcId = "";
		// A non-empty uuid selects the query-string install URL; otherwise the path-segment form
		// built from srcid is used.
		if( offerUid != null && !"".equals(offerUid) ) {
			// The uuid and package name go in unencoded, unlike the JSON path segments below.
			appUrl = appUrl + "/event/ins?uuid=" + offerUid + "&network=belmetix&appid=" + context.getPackageName();
			
			VersionBaseHelper vh = VersionBaseHelper.getInstance(context);
			String openUID = vh.getOpenUDID(context);
			String odin = vh.getOdin(context);
			String imei = vh.getImei(context);
			String androidId = vh.getAndroidId(context);
			
			
			// Each device id is appended only when non-empty, so the URL may hold any subset of
			// them, in this fixed order.
			if(openUID != null && !"".equals(openUID)) {
				appUrl = appUrl + "&openudid=" + openUID;
			}
			if(odin != null && !"".equals(odin)) {
				appUrl = appUrl + "&odin=" + odin;
			}
			if(imei != null && !"".equals(imei)) {
				appUrl = appUrl + "&imei=" + imei;
			}
			if(androidId != null && !"".equals(androidId)) {
				appUrl = appUrl + "&androidid=" + androidId;
			}
			return appUrl;
		} else {
			// optString yields "" rather than null for a missing key, so srcId, srcType and ssid
			// are never null here.
			srcId = getJsonString( referrerObject, "srcid" );
			String srcType = getJsonString( referrerObject, "srctype" );
			String ssid = getJsonString( referrerObject, "ssid" );
			JSONObject etypeVal = new JSONObject();
			etypeVal.put("etype", "ins");
			etypeVal.put("srctype", srcType);
			etypeVal.put("appid", context.getPackageName());
			etypeVal.put("eparent", "install");
			
			// With optString this test always passes, so an empty ssid is still written.
			if(ssid != null) {
				etypeVal.put("ssid", ssid);
			}
			
			// For appymail sources the pid, displayedoffers and oid overrides are all skipped and
			// only srcid is used.
			if( !"appymail".equalsIgnoreCase( srcType ) ) {
				String pid = getJsonString( referrerObject, "pid" );
				if(pid != null) {
					etypeVal.put("pid", pid);
				}
			}
			
			JSONArray displayedOffer = new JSONArray();
			JSONObject oidVal = new JSONObject();
			oidVal.put("oid", srcId);
			displayedOffer.put( oidVal );
			
			// The default list holds one object {"oid": srcId}; a displayedoffers value that is
			// not a JSONArray throws ClassCastException here.
			if( !"appymail".equalsIgnoreCase( srcType ) && getJsonValue( referrerObject, "displayedoffers" ) != null ) {
				displayedOffer = (JSONArray) getJsonValue( referrerObject, "displayedoffers" );
			}
			
			JSONArray selectedOffer = new JSONArray();
			selectedOffer.put( srcId );
				
			// getJsonString never returns null, so outside appymail the selected oid always
			// replaces srcId, even with "".
			if( !"appymail".equalsIgnoreCase( srcType ) && getJsonString( referrerObject, "oid" ) != null ) {
				selectedOffer = new JSONArray();
				selectedOffer.put( getJsonString( referrerObject, "oid" ) );
			}
			
			JSONObject selectVal = new JSONObject();
			selectVal.put("oids", selectedOffer);
			
			// Each JSON part is URL-encoded on its own so its slashes and braces stay inside one
			// path segment, e.g. {"etype":"ins"} becomes %7B%22etype%22%3A%22ins%22%7D.
			appUrl = appUrl + "/event/ins/" + urlEncode(etypeVal.toString()) + "/" + urlEncode(displayedOffer.toString())  + "/" + urlEncode(selectVal.toString());

			return appUrl;
		}
	}

	/**
	 * Parses a url query string into a map of key/value pairs.
	 * This function will never return a null map. 
	 * If the query string is null a map with 0 elements is returned.
	 * 
	 * @param paramString query string
	 * @return Map representation of query string key/value pairs. Guaranteed to be not null.
	 */
	private Map<String, String> parseURLParameters(String paramString) {
		Map<String, String> map = new HashMap<String, String>();
		if (paramString == null) {
			return map;
		}
		// Only the first "=" counts: "a=b=c" keeps b and drops c, because split yields three parts
		// and only parts[1] is stored.
		String keyValuePairs[] = paramString.split("&");
		for (String keyValuePair : keyValuePairs) {
			String parts[] = keyValuePair.split("=");
			// A pair with no "=" is kept with a null value; an empty pair from "&&" becomes the
			// key "" with null. Later duplicates overwrite earlier ones.
			if (parts.length > 1) {
				map.put(urlDecode(parts[0]), urlDecode(parts[1]));
			} else if (parts.length == 1){
				map.put(urlDecode(parts[0]), null);
			}
		}
		return map;
	}

	/**
	 * This method will return the stats server url based on given environment
	 * @param environment Environment to use (see {@link PflexCPIManager.PflxEnvironment} for details).
	 * @return stats server URL
	 */
	public String getEnvUrl(PflexCPIManager.PflxEnvironment environment) {
		// A new manager is built per call, so the URL depends only on the environment passed in.
		PflexCPIManager man = new PflexCPIManager();
		man.setEnvironment(environment);
		return man.getCPIStatsUrl();
	}

	/**
	 * Build and return a map of HTTP headers based on given context.
	 * Currently this method sets following HTTP headers:
	 * <ul>
	 * <li>X-Pflex-Referer : Application URI</li>
	 * <li>X-Pflex-Agent : SDK user-agent string for the app</li>
	 * <li>User-Agent : WebView user-agent string for the mobile device </li>
	 * </ul>
	 * @param context App context
	 * @return Map of HTTP headers
	 */
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headerMap = new HashMap<String, String>();
		VersionBaseHelper vh = VersionBaseHelper.getInstance(context);
		headerMap.put("X-Pflex-Referer", vh.getAppUri(context));
		headerMap.put("X-Pflex-Agent", vh.getUserAgent(context));
		
		// Creating a WebView must happen on the UI thread, so this method and its callers need to
		// run there.
		WebView web = new WebView(context);
		String uaStr = web.getSettings().getUserAgentString();
		web.destroy();
		headerMap.put("User-Agent", uaStr);
		
		return headerMap;
	}

	/**
	 * Fires an asynchronous request to the given url passing given HTTP headers along.
	 * @param urlStr CPI stats url
	 * @param headerMap Map of HTTP headers
	 */
	public void fireCpiStatsUrl(String urlStr, Map<String, String> headerMap) {
		try {
			HttpAsyncTask task = new HttpAsyncTask(null);
			Object[] params = {urlStr, true, headerMap };
			// The fixed order url, flag, headers is what HttpAsyncTask receives as its parameters.
			task.execute(params);
		} catch (RejectedExecutionException ex) {
			// task rejected by the executor; the stats call is dropped
		}
	}
	
	/**
	 * Generic UTF-8 URL encode that checks for null and catches the UnsupportedEncodingException.
	 * @param urlStr URL
	 * @return Encoded URL. Will return null if <code>urlStr</code> is null, or <code>urlStr</code> unchanged if UTF-8 encoding not supported on device
	 */
	public String urlEncode(String urlStr){
		if (urlStr != null) {
			try {
				// The UTF-8 charset is always available on Android, so the catch path only logs
				// and returns the input unchanged.
				urlStr = URLEncoder.encode(urlStr, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Log.e(MSG_SOURCE_TAG, "UTF-8 encoding not supported on device");
			}
		}
		return urlStr;
	}

	/**
	 * Generic UTF-8 URL decode that checks for null and catches the UnsupportedEncodingException.
	 * @param urlStr URL
	 * @return Decoded URL. Will return null if <code>urlStr</code> is null, or <code>urlStr</code> unchanged if UTF-8 encoding not supported on device
	 */
	protected String urlDecode(String urlStr){
		if (urlStr != null) {
			try {
				urlStr = URLDecoder.decode(urlStr, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Log.e(MSG_SOURCE_TAG, "UTF-8 encoding not supported on device");
			}
		}
		return urlStr;
	}

	/**
	 * Returns the value for the given key, or null if the key is missing.
	 */
	protected Object getJsonValue( JSONObject jsonObj, String key ) {
		try {
			// Unlike getJsonString, a missing key gives null here, which is what lets callers tell
			// absence apart.
			return jsonObj.get(key);
		} catch (JSONException e) {
			Log.e(MSG_SOURCE_TAG, "Not able to found key in json object. Key : " + key);
		}
		return null;
	}
	
	/**
	 * Returns the string for the given key, or an empty string if the key is missing.
	 */
	protected String getJsonString( JSONObject jsonObj, String key ) {
		return jsonObj.optString(key);
	}

	// Constants
	private static final String MSG_SOURCE_TAG = "Belmetix SDK";

}
