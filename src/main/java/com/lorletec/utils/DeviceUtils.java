/*
 * Static helpers that read screen size, build and OS details, device identifiers, network and
 * carrier codes, orientation and host-app info, and gather them into a JSON payload that
 * buildRequestUrl URL-encodes into an ad request URL. buildRequestJson calls most of the getters
 * in turn. getDeviceId, isDaysElapsed and isNativeDaysElapsed share PrefsStore, which each of them
 * initialises with a context before reading. Nearly every method catches its own exceptions and
 * returns a default such as 0, "", false or null. The remaining helpers substitute template
 * placeholders, query installed packages, open URLs, convert dp to px and decode a base-36 encoded
 * string.
 */
package com.lorletec.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorletec.LorletecController;
import com.lorletec.network.okhttp3.PrefsStore;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DeviceUtils {

    /**
     * SDK directory on external storage
     */
    public final static String lorletecDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lorletec";

    /**
     * Get screen width
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException,
        // which is caught and leaves the result at 0; a null context also yields 0.
        int w = 0;
        try {
            if (context != null) {
                Activity activity = (Activity) context;
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                w = metrics.widthPixels;
            }
        } catch (Exception e) {
        }
        return w;
    }

    /**
     * Get screen height
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        // Same rules as getScreenWidth: 0 for a null or non-Activity context, otherwise the
        // default display's height in pixels.
        int h = 0;
        try {
            if (context != null) {
                Activity activity = (Activity) context;
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                h = metrics.heightPixels;
            }
        } catch (Exception e) {
        }
        return h;
    }


    /**
     * Get manufacture
     */
    public static String getManufacturer() {
        // The fallback text is returned only if reading Build.MANUFACTURER throws.
        String manufacturer = "sdk-aphone";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
        }
        return manufacturer;
    }

    /**
     * Get product model
     */
    public static String getModel() {
        // As in getManufacturer, the fallback survives only if reading Build.MODEL throws.
        String model = "sdk-aphone";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Replace template placeholders in string.
     */
    public static String replacePlaceholders(String string,
                                             Map<String, String> variables) {
        // An empty template, or a null or empty map, yields "" rather than the input string.
        String result = "";

        if (TextUtils.isEmpty(string) || variables == null || variables.isEmpty()) {
            return result;
        }

        result = string;

        try {
            // Matches one or more '{' followed by letters and a closing '}'; "{{os}" matches as a
            // whole, does not equal the key "{os}" and is therefore removed. Map keys must include
            // the braces, as buildTemplateVariables provides.
            String pattern = "\\{+[a-zA-Z]+\\}";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(string);

            // Matching scans the original string, while String.replace swaps every occurrence in
            // result, so a repeated placeholder is fully replaced on its first match. Example:
            // "os={os}&x={x}" with {os}=android becomes "os=android&x=".
            while (m.find()) {
                String match = m.group();

                if (variables.containsKey(match)) {
                    String value = variables.get(match);
                    // A null map value makes replace throw NullPointerException, so the whole
                    // result falls to "" in the catch block.
                    result = result.replace(match, value);
                } else {
                    result = result.replace(match, "");
                }
            }

        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Build map with template variables used to replace placeholders.
     */
    public static Map<String, String> buildTemplateVariables(Context context) {
        // Keys carry the braces that replacePlaceholders matches on. Puts run in order, so if
        // creating the WebView throws, {wua} and every later key are missing from the returned
        // map.
        Map<String, String> vars = new HashMap<>();

        try {
            vars.put("{dua}", System.getProperty("http.agent"));
            vars.put("{wua}", new WebView(context).getSettings().getUserAgentString());
            vars.put("{os}", "android");
            vars.put("{osv}", getOsVersion());
            vars.put("{vendor}", getManufacturer());
            vars.put("{model}", getModel());
        } catch (Exception e) {
        }

        return vars;
    }


    /**
     * Get OS version
     */
    public static String getOsVersion() {
        String osv = "";
        try {
            osv = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return osv;
    }

	/* Device fingerprint parameters */

    /**
     * Get device id (IMEI, or Android ID when it cannot be read)
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        // Three paths: a null context, or API 23+ without READ_PHONE_STATE, returns the Android
        // ID; API 23+ with the permission reads the IMEI once and caches it in PrefsStore; below
        // API 23 it reads the IMEI directly each time. Any exception falls back to the Android ID.
        String imei = "";
        try {
            // check permission
            if (context == null) {
                Log.e("sdk-ads", "need context but find null");
                // getAndroidId with a null context catches its own NullPointerException, so this
                // path returns "".
                return getAndroidId(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("sdk-ads", "request permission READ_PHONE_STATE failed");

                    // request permission for SDK>=23
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                    // Requires an Activity; any other context throws ClassCastException here,
                    // which the outer catch turns into the Android ID.
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> permissionList = new ArrayList<String>();

                        // The array holds one permission, so only index 0 is checked. The request
                        // uses request code 0, and its outcome reaches the activity later, so this
                        // call still returns the Android ID.
                        int len = permissions.length;

                        if (len > 0) {
                            String permission = permissions[0];
                            int permissionResult = ContextCompat
                                    .checkSelfPermission(activity,
                                            permission);
                            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(permission);
                            }

                        }

                        if (!permissionList.isEmpty()) {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    permissionList
                                            .toArray(new String[permissionList
                                                    .size()]), 0);
                        }
                    }

                    return getAndroidId(context);
                } else {

                    // PrefsStore must be initialised before the get and put calls below.
                    PrefsStore.init(context);
                    if (TextUtils.isEmpty(PrefsStore.get("lorletec-device-id"))) {
                        TelephonyManager tm = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // On the first call the IMEI is stored. Later calls return the stored
                        // value without asking TelephonyManager again, even if the permission is
                        // revoked afterwards.
                        PrefsStore.put("lorletec-device-id", tm.getDeviceId());
                        return tm.getDeviceId();
                    }
                    return PrefsStore.get("lorletec-device-id");
                }
            } else {
                // For API < 23
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // A null TelephonyManager falls back to the Android ID instead of throwing.
                if (tm == null) {
                    return getAndroidId(context);
                }
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.e("sdk-ads", e.getMessage());
            return getAndroidId(context);
        }
        return imei;
    }

    /**
     * Get android ID
     */
    private static String getAndroidId(Context context) {
        // A null context throws inside the try block, so the result stays "".
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("sdk-ads", e.getMessage());
        }
        return androidId;
    }

    /**
     * Get user-agent
     */
    private static String getUserAgent(Context context) {
        // The WebView fallback runs only if reading the system property throws. A null property
        // value is returned as it is.
        String ua = "";
        try {
            ua = System.getProperty("http.agent");
        } catch (Exception e) {
            WebView wv = new WebView(context);
            ua = wv.getSettings().getUserAgentString();
        }
        return ua;
    }

    /**
     * Get network type:<br>
     * 1: wifi<br>
     * 2: 2G<br>
     * 3: 3G<br>
     * 4: 4G
     */
    public static int getNetworkType(Context context) {
        // Returns 1 for Wi-Fi, defers to getMobileNetworkType for mobile data, and returns 0 for
        // no active network, any other transport, or any exception.
        int networkType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			/*
			 * Android official doc: This method requires the call to hold the
			 * permission android.Manifest.permission.ACCESS_NETWORK_STATE.
			 */
            if (info != null) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = getMobileNetworkType(context);
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                }
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * Get mobile network type
     */
    private static int getMobileNetworkType(Context context) {
        // Needs READ_PHONE_STATE; without it the result is 0. Radio types are grouped into 2, 3
        // and 4, and unknown or unlisted types give 0. Example: NETWORK_TYPE_HSPAP reaches the
        // third case group and gives 3.
        int type = 0;
        try {
            int permission = context
                    .checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (PackageManager.PERMISSION_GRANTED == permission) {

                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = 2;
                    break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = 3;
                    break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    type = 3;
                    break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    type = 4;
                    break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        type = 0;
                        break;
                    default:

                        type = 0;
                        break;
                }


            } else {
                Log.e("sdk-ads", "request permission READ_PHONE_STATE failed");
                type = 0;
            }
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Check if network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo is called twice, so the null check and the isAvailable call can see
        // different objects if the network changes between them. Any exception yields false.
        boolean flag = false;
        try {
            // Get connect manager
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			/*
			 * Android offical doc:This method requires the caller to hold the
			 * permission android.Manifest.permission.ACCESS_NETWORK_STATE.
			 */
            flag = (mgr.getActiveNetworkInfo() != null) ? mgr
                    .getActiveNetworkInfo().isAvailable() : false;
        } catch (Exception e) {
        }
        return flag;

    }

    /**
     * Get carrier type:<br>
     * 1: cmcc<br>
     * 2: unicom <br>
     * 3: telecom; 0: Unknown
     */
    public static int getCarrierType(Context context) {
        // Compares the SIM operator code (country code plus network code) with a fixed set of
        // codes. Any other code, an empty code, a missing permission or an exception gives 0.
        int carrier = 0;// unknown
        try {
            int permission = context.checkCallingOrSelfPermission(
                    Manifest.permission.READ_PHONE_STATE
            );

            if (PackageManager.PERMISSION_GRANTED == permission) {

                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // sim operator (46000,46002,46007:cmcc;46001:unicom;46003:telecom)
                String operator = manager.getSimOperator();
                if (operator != null) {
                    if (operator.equals("46000") || operator.equals("46002")
                            || operator.equals("46007")) {
                        carrier = 1;
                    } else if (operator.equals("46001")) {
                        carrier = 2;
                    } else if (operator.equals("46003")) {
                        carrier = 3;
                    }
                }
            } else {
                Log.e("sdk-ads", "request permission READ_PHONE_STATE failed");
                carrier = 0;
            }
        } catch (Exception e) {
        }
        return carrier;

    }


    /**
     * Get oreintation degree
     * @return 90 for portrait, otherwise 180
     */
    public static int getRotation(Context context) {
        // Returns codes rather than measured angles: 90 for portrait, 180 for any other
        // configuration, including landscape and undefined, and 0 for a null context or an error.
        int orientation = 0;
        try {
            if (context != null) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = 90;
                } else {
                    orientation = 180;
                }
            }
        } catch (Exception ignore) {
        }
        return orientation;
    }

    /**
     * get version info of host app
     * @return vName:5.8.0;vCode:158
     */
    private static String getAppVersionInfo(Context context) {
        // Builds "vName:<name>;vCode:<code>". A null versionName is appended as the text "null".
        // Any failure returns "".
        String packageInfo = "";
        try {
            StringBuilder buffer = new StringBuilder();
            PackageManager manager = context.getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            int vCode = pInfo.versionCode;
            String vName = pInfo.versionName;
            buffer.append("vName").append(":").append(vName).append(";");
            buffer.append("vCode").append(":").append(vCode);
            packageInfo = buffer.toString();
        } catch (Exception ignore) {
        }

        return packageInfo;
    }
    /**
     *get package name of host app
     * @return eg:com.example.app
     */
    private static String getPackageName(Context context) {
        // Reads the package name back from this app's own PackageInfo; "" if the lookup fails.
        String packageName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (Exception ignore) {
        }
        return packageName;
    }

    /**
     * build request json
     */
    private static String buildRequestJson(Context context,String aid) {
        // requestJson is assigned before anything that can throw, so if a later put fails, the
        // fields added so far are still returned.
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            requestJson.put("version", "3.0");
            if (!TextUtils.isEmpty(aid)){
                requestJson.put("aid", aid);
            }
            // App info is nested under "app" as its own JSON object, built from this map.
            HashMap<String, Object> appMaps = new HashMap<String, Object>();
            appMaps.put("version", getAppVersionInfo(context));
            appMaps.put("package_name", getPackageName(context));
            requestJson.put("app", new JSONObject(appMaps));

            // The device object mixes live values with fixed codes: "os" and "type" are always
            // "1", and "identify_type" is always "imei", even when udid holds an Android ID.
            HashMap<String, Object> deviceMaps = new HashMap<String, Object>();
            deviceMaps.put("physical_width", Integer.valueOf(getScreenWidth(context)));
            deviceMaps.put("physical_height", Integer.valueOf(getScreenHeight(context)));
            // On API 23+ without the permission, this call can prompt for READ_PHONE_STATE as a
            // side effect of building the payload.
            deviceMaps.put("udid", getDeviceId(context));//imei
            deviceMaps.put("vendor", getManufacturer());//Manufacture
            deviceMaps.put("model", getModel());
            deviceMaps.put("os_version", getOsVersion());
            deviceMaps.put("os", "1");
            deviceMaps.put("android_id", getAndroidId(context));
            deviceMaps.put("ua", getUserAgent(context));
            deviceMaps.put("identify_type", "imei");
            deviceMaps.put("type", "1");
            // The numeric codes come from getNetworkType (0 to 4), getCarrierType (0 to 3) and
            // getRotation (0, 90 or 180).
            deviceMaps.put("network", Integer.valueOf(getNetworkType(context)));//Wifi/2g/3g/4g
            deviceMaps.put("operator", Integer.valueOf(getCarrierType(context)));
            deviceMaps.put("oreintation", Integer.valueOf(getRotation(context)));
            requestJson.put("device", new JSONObject(deviceMaps));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null check only matters if the first assignment above fails; otherwise the JSON text
        // is always returned.
        String json = "";
        if (requestJson != null) {
            json = requestJson.toString();
        }
        return json;
    }

    /**
     * build url for ad request
     */
    public static String buildRequestUrl(String slotId, Context context,String aid) {
        // Returns null if anything throws, so callers must handle a null URL.
        String requestUrl = null;
        try {
            final String GAEA_ENV = "g.ads.example";
            final String GAEA_ENV_SHOWTEST = "sx.g.ads.example";
            String url = "";
            // LorletecController.getEnvironment() returning true selects the test host; false
            // selects the normal host.
            if (LorletecController.getEnvironment()){
                url = "https://" + GAEA_ENV_SHOWTEST + "/ga?slotid=";
            } else {
                url = "https://" + GAEA_ENV + "/ga?slotid=";
            }
            // slotId is appended unencoded, while the JSON is passed through the one-argument
            // URLEncoder.encode, which uses the platform default charset. Example: slotId "12"
            // gives "...slotid=12&jdata=%7B%22version%22..." after the chosen host and path.
            requestUrl = url + slotId + "&jdata=" + URLEncoder.encode(buildRequestJson(context,aid));
        } catch (Exception e) {
        }
        return requestUrl;
    }

    /**
     * Get installed package name list.
     */
    public static ArrayList<String> getInstalledPackageNames(Context context, boolean includeSystemApp) {
        // A null context returns null rather than an empty list.
        if (context == null) {
            return null;
        }
        ArrayList<String> packageNames = new ArrayList<String>();
        try {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); ++i) {
                PackageInfo packageInfo = packageInfos.get(i);

                // Packages with a null versionName are skipped. System apps are kept only when
                // includeSystemApp is true. An exception partway through returns the names
                // collected so far.
                boolean systemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (packageInfo.versionName != null && (includeSystemApp || !systemApp)) {
                    packageNames.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
        }
        return packageNames;
    }


    /**
     * Whether at least the given number of days have passed since the stored time.
     */
    public static Boolean isDaysElapsed(Activity ctx, int days) {
        // No stored time returns true, and a stored time that fails to parse also returns true. A
        // failure outside the inner try, such as in PrefsStore, returns false.
        boolean result;
        try {
            PrefsStore.init(ctx);
            String old = PrefsStore.getTime();
            if (TextUtils.isEmpty(old)){//First init.
                return true;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // We use only second
            try {
                // Formatting and then reparsing the current time drops the milliseconds, so both
                // times are compared at whole-second precision.
                Date t1 = sdf.parse(sdf.format(new Date()));
                Date t2 = sdf.parse(old);
                long diff = Math.abs(t1.getTime() - t2.getTime());

                // Integer division counts only whole days. Example: a 47-hour gap is 169,200,000
                // ms, which gives 1, so days=1 passes and days=2 fails. Math.abs means a stored
                // time in the future is counted the same way, and days <= 0 always passes.
                long  diffDays = diff / (24 * 60 * 60 * 1000);
                result = diffDays >= days ?  true : false;
            } catch (Exception e) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Whether at least the given number of days have passed since the stored native time.
     */
    public static Boolean isNativeDaysElapsed(Activity ctx, int days) {
        // Same test as isDaysElapsed but reads the "t_time_native" key. Here there is a single
        // catch block, so a stored time that fails to parse returns false instead of true.
        boolean result;
        try {
            PrefsStore.init(ctx);
            String old = PrefsStore.get("t_time_native");
            if (TextUtils.isEmpty(old)){//First init.
                return true;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date t1 = sdf.parse(sdf.format(new Date()));
            Date t2 = sdf.parse(old);
            long diff = Math.abs(t1.getTime() - t2.getTime());

            long  diffDays = diff / (24 * 60 * 60 * 1000);
            result = diffDays >= days ?  true : false;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Check if fullscreen setted for activity
     */
    public static boolean isFullscreen(Activity activity) {
        // True only when the FLAG_FULLSCREEN bit is set in the window's current layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Convert dp value to px
     */
    public static int dpToPx(Activity activity, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Check if given package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A missing package makes getPackageInfo throw NameNotFoundException, which is caught and
        // leaves the result false.
        boolean res = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return res;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.getPackageInfo(packageName, 0) != null) {
                res = true;
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Open url by default browser
     */
    public static boolean openUrl(String url, Context context) {
        // Returns true only after an activity was found and started. No handler, a null context,
        // an empty URL or an exception all return false.
        boolean res = false;
        if (context == null || TextUtils.isEmpty(url)) {
            return res;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (i.resolveActivity(context.getPackageManager()) != null) {

                context.startActivity(i);
                res = true;
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Decodes a string in which each character is a base-36 number
     * (length set by an optional prefix), with alternating offsets.
     */
    public static String decodeString(String instr) {
        // Input is lowercased, so base-36 digits parse regardless of case. Each token is 2
        // characters by default; a leading '=', '+' or '/' is consumed and sets the width to 1, 3
        // or 4. Each token's base-36 value, minus 1 or minus 3, becomes one char. Malformed or
        // truncated input throws out of the method.
        String s = instr.toLowerCase();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        int j = 0;
        while (i < s.length()) {
            int tag = 2;
            switch (s.charAt(i)) {
                case '=':
                    i += 1;
                    tag = 1;
                    break;
                case '+':
                    i += 1;
                    tag = 3;
                    break;
                case '/':
                    i += 1;
                    tag = 4;
            }
            int offset = i;
            int num = Integer.parseInt(s.substring(offset, offset + tag), 36);
            i = offset + tag;
            // j alternates starting at 1, so the first, third and later odd tokens subtract 1, and
            // even tokens subtract 3. Example: a token worth 84 gives char code 83 in first
            // position and 81 in second.
            j = j == 0 ? 1 : 0;
            stringBuilder.append((char) (num - (j != 0 ? 1 : 3)));
        }
        return stringBuilder.toString();
    }
}
