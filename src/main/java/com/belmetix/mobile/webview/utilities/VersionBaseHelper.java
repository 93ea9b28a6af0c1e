/*
 * Gathers app and device details for an ad SDK's requests, mostly as URL-encoded strings: app
 * label, version, icon file, OS and device model, locale, user agent, identifiers and a last known
 * location. Several getters read the shared ad config from the application's AdManager, which can
 * override the app name, choose the view name, turn UDID tracking on and supply a location. One
 * lazily created shared instance is returned by both factories, and it keeps no state of its own,
 * so each getter works from the arguments it is given. getAppUri and getUserAgent compose the
 * smaller getters into single strings.
 */
package com.belmetix.mobile.webview.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;
import org.OpenUDID.OpenUDID_service;
import org.odinmobile.android.ODIN;

public class VersionBaseHelper {

    /**
     * The single shared instance, set by the first call of either factory and never reset, so a
     * Context passed to later calls is ignored.
     */
    private static VersionBaseHelper instance;

    public static VersionBaseHelper getInstance(Context context)
    {
        if (instance == null) { instance = createInstance(context); }
        if (instance == null) { throw new IllegalStateException(); }
        return instance;
    }

    public static VersionBaseHelper createInstance(Context context)
    {
        // Builds the helper only when none exists, so createInstance and getInstance always hand
        // out the same object.
        if (instance == null) { instance = new VersionBaseHelper(context); }
        return instance;
    }

    /**
     * The Context is accepted but not stored; every getter takes its own.
     */
    protected VersionBaseHelper(Context context) { }

    public String getAppName(Context context)
    {
        if (context == null) { throw new IllegalArgumentException(); }
        AdManager adMgr = AdManager.getAdManagerInstance((Application) context.getApplicationContext());
        IAdConfig adConfig = adMgr.getAdConfig();
        String appName = adConfig.getAppName();
        // A non-empty app name in the ad config wins; a null or empty one falls through to the
        // package label.
        if (appName != null && !appName.equals("")) { return appName; }

        CharSequence result = null;
        try
        {
            // Looks up this package's own ApplicationInfo with no flags and asks the package
            // manager for its label.
            result = context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            0));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("Belmetix SDK", "Not able to found application name", e);
        }
        // Stays null if the lookup failed; the label is returned unencoded, unlike the version
        // name.
        return result == null ? null : result.toString();
    }

    public int getAppVersionCode(Context context)
    {
        if (context == null) { throw new IllegalArgumentException(); }
        // -1 is returned when the package lookup fails.
        int result = -1;
        try
        {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("Belmetix SDK", "Application Version Code not found", e);
        }
        return result;
    }

    public String getAppVersionName(Context context)
    {
        if (context == null) { throw new IllegalArgumentException(); }
        String result = null;
        try
        {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("Belmetix SDK", "Application Version Name not found", e);
        }
        // The version name is already URL-encoded here, so getAppUri must not encode it again;
        // null stays null.
        return urlEncode(result);
    }

    public String getAppUri(Context context)
    {
        if (context == null) { throw new IllegalArgumentException(); }
        String appName = getAppName(context);
        return String.format(
                "app://%s/%s/%s",
                appName == null ? null : urlEncode(appName),
                getAppVersionCode(context),
                getAppVersionName(context));
    }

    public String getUserAgent(Context context) {
        // Values taken from Build are URL-encoded, so their own spaces or semicolons cannot split
        // a field; locale and view name are inserted as they are.
        return String.format("os=Android %s; device=%s; carrier=%s; language=%s; sdk=android; view=%s",
                getAndroidOsVersion(),
                getDeviceModel(),
                getDeviceCarrier(),
                getLocale(context),
                getViewName(context));
    }

    public String getAndroidOsVersion() {
        return urlEncode(Build.VERSION.RELEASE);
    }

    public String getAndroidOsSdkVersionCode()
    {
        int sdkInt = -1;
        try
        {
            Field field = Build.VERSION.class.getField("SDK_INT");
            // SDK_INT is static, so the object argument to getInt is ignored; a missing field only
            // logs and keeps -1.
            sdkInt = field.getInt(Build.VERSION.class);
        }
        catch (NoSuchFieldException e)
        {
            Log.i("Belmetix SDK", "Current version of android doesn't support " +
                    "android.os.Build.VERSION.SDK_INT ", e);
        }
        catch (IllegalAccessException e)
        {
            Log.e("Belmetix SDK", "Current version of android doesn't support " +
                    "android.os.Build.VERSION.SDK_INT ", e);
        }
        // Falls back to the older string field Build.VERSION.SDK when the integer could not be
        // read.
        return sdkInt != -1 ? Integer.toString(sdkInt) : Build.VERSION.SDK;
    }

    public String getDeviceModel() {
        // A null model becomes an empty string rather than the null that urlEncode would pass
        // through.
        return Build.MODEL != null ? urlEncode(Build.MODEL) : "";
    }

    public String getDeviceCarrier() {
        // The carrier value is taken from Build.BRAND; null gives an empty string.
        return Build.BRAND != null ? urlEncode(Build.BRAND) : "";
    }

    public String getLocale(Context context) {
        if (context == null) { throw new IllegalArgumentException("context is null"); }
        Locale deviceLocale = context.getResources().getConfiguration().locale;
        // Locale.toString gives forms such as en_US, or just en when no country is set.
        return deviceLocale.toString();
    }

    public String getViewName(Context context) {
        if (context == null) { throw new IllegalArgumentException("context is null"); }
        AdManager adMgr = AdManager.getAdManagerInstance((Application) context.getApplicationContext());
        IAdConfig adConfig = adMgr.getAdConfig();
        // Registration takes precedence over single offer; with neither flag set the view is
        // multioffer.
        if (adConfig.isWithRegistration()) { return "registration"; }
        else if (adConfig.isWithSingleOffer()) { return "singleoffer"; }
        else { return "multioffer"; }
    }

    protected String urlEncode(String str) {
        if (str != null)
        {
            try
            {
                // Form encoding in UTF-8 turns spaces into + and characters such as ; / : into
                // percent escapes; on failure the input is returned unchanged.
                str = URLEncoder.encode(str, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                Log.d("Belmetix SDK", "UTF-8 encoding not supported on device");
            }
        }
        return str;
    }

    public String getAppIconPath(Context context)
    {
        if (context == null) { throw new IllegalArgumentException(); }
        String result = null;
        try
        {
            // The icon is cached in app-private storage under a fixed name; once that file exists,
            // later calls skip the drawing and only return its path.
            File fs = new File(context.getFilesDir(), "PflxAppIcon.png");
            if (!fs.exists())
            {
                Drawable iconDwg = context.getPackageManager().getApplicationIcon(
                        context.getPackageManager().getApplicationInfo(
                                context.getPackageName(),
                                0));
                // A BitmapDrawable icon is used as it is; any other Drawable type, such as an
                // adaptive or vector icon, is drawn into a bitmap of its own size.
                Bitmap bitmap;
                if (iconDwg instanceof BitmapDrawable)
                {
                    bitmap = ((BitmapDrawable) iconDwg).getBitmap();
                }
                else
                {
                    // Drawables without an intrinsic size report -1, so each side is clamped to at
                    // least 1 pixel, since createBitmap rejects zero or negative sizes.
                    bitmap = Bitmap.createBitmap(Math.max(1, iconDwg.getIntrinsicWidth()),
                            Math.max(1, iconDwg.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    iconDwg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    iconDwg.draw(canvas);
                }
                FileOutputStream fos = new FileOutputStream(fs);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            // Reached both when the file was just written and when it already existed.
            result = fs.getAbsolutePath();
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("Belmetix SDK", "Not able to found application icon", e);
        }
        catch(IOException e)
        {
            Log.e("Belmetix SDK", "Not able to found application icon", e);
        }
        return result == null ? null : "file://" + result;
    }

    public String getOpenUDID(Context context)
    {
        AdManager adMgr = AdManager.getAdManagerInstance((Application) context.getApplicationContext());
        IAdConfig adConfig = adMgr.getAdConfig();
        String deviceUDID = null;
        // Only when the ad config turns on UDID tracking; otherwise the result is null.
        if (adConfig.getUseUDIDTracking()) {

            // Starts the OpenUDID service and syncs before reading; the ID is taken only when the
            // manager reports it is initialized, otherwise null is returned.
            context.startService(new Intent(context, OpenUDID_service.class));
            OpenUDID_manager.sync(context);
            if (OpenUDID_manager.isInitialized()) {
                deviceUDID = OpenUDID_manager.getOpenUDID();
            }
        }
        return deviceUDID;
    }

    public String getImei(Context context){

        int permissionStatus = context.getPackageManager()
                .checkPermission(android.Manifest.permission.READ_PHONE_STATE,
                        context.getPackageName());

        // The telephony device ID is read only when READ_PHONE_STATE is already granted to this
        // package; otherwise null is returned without requesting it.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telMgr.getDeviceId();
        } else {
            return null;
        }
    }

    public String getOdin(Context context) {
        // Returned as the library gives it, not URL-encoded, like the IMEI and Android ID.
        return ODIN.getODIN1(context);
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the ad config's location, else, with the SDK location service on and a location
     * permission granted, the newest last known location of the enabled providers, as "lat,lng";
     * null when there is none.
     */
    public String getCachedLocation(Context context)
    {
        AdManager adMgr = AdManager.getAdManagerInstance((Application) context.getApplicationContext());
        IAdConfig adConfig = adMgr.getAdConfig();
        Location location = adConfig.getLocation();
        PackageManager pm = context.getPackageManager();
        // A location from the ad config is used as it is; the device is queried only when that is
        // null, the SDK location service is on, and fine or coarse location is granted.
        if (location == null && adConfig.isUseSdkLocationService()
                && (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                || pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED))
        {
            LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only the enabled providers.
            for (String provider : locMgr.getProviders(true))
            {
                Location last = locMgr.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime; for example times 1000 from gps and 5000
                // from network pick the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) { location = last; }
            }
        }
        // Joins latitude and longitude with a comma using Double's default formatting, for example
        // 52.5,13.4.
        return location == null ? null : location.getLatitude() + "," + location.getLongitude();
    }
}
