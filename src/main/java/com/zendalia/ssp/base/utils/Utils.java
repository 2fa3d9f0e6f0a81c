/*
 * Static helpers shared across the SDK: init stores the application Context and creates a
 * main-looper Handler, and init must run first because getSp, getResources, dp2px, showToastSafe
 * and the post methods all read that shared state. Network helpers unwrap a compressed response
 * stream, read it into a string and decrypt it with decodeResult, while initModuleUpParam builds
 * the encrypted upload parameter string. Other helpers look up resource ids by name, check file
 * names and time windows, and report an ad install by passing a JSON string to a content provider
 * call.
 */
package com.zendalia.ssp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class Utils {

    /**
     * Preferences file name opened by getSp, so checkIntervalTime reads its timestamps from this
     * file.
     */
    public static final String SP_KEY_NAME = "nubia_ad_info";

    /**
     * Provider address that sendAdInstall calls with the method name "adinstall".
     */
    private static final Uri mUri = Uri
            .parse("content://cn.nubia.neopush.fanIconAck");

    /**
     * Set only by init; until then getContext returns null and every helper that calls a method on
     * it throws NullPointerException.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Keeps the application context rather than the caller's, so no Activity is held in a static
     * field. The Handler is created only on the first call, and later calls replace only the
     * context and the log level (debug true gives LEVEL_ERROR, false gives LEVEL_NONE).
     */
    public static synchronized void init(Context context, boolean debug) {
        mContext = context.getApplicationContext();
        if (mUiHandler == null) {
            mUiHandler = new Handler(mContext.getMainLooper());
        }
        LogUtils.setDeBugModel(
                debug ? LogUtils.LEVEL_ERROR : LogUtils.LEVEL_NONE);
    }

    public static SharedPreferences getSp() {
        return getContext().getSharedPreferences(SP_KEY_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Bound to the main looper; stays null until init, so post, postDelayed and removeCallbacks
     * throw if called before it.
     */
    private static Handler mUiHandler;

    public static synchronized Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * The runnable runs at once when the caller is already on the main thread; otherwise it is
     * queued, so callers can't rely on it having run when this returns.
     */
    public static void runInMainThread(Runnable runnable) {
        if (isRunInMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getUiHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getUiHandler().removeCallbacks(runnable);
    }


    /**
     * Decides this only by comparing the current thread's id with 1, with no Looper check.
     */
    public static boolean isRunInMainThread() {
        long id = Thread.currentThread().getId();
        return id == 1;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static void showToastSafe(final String str) {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Time of the last accepted click, shared by every caller of isFastDoubleClick.
     */
    private static long lastClickTime;

    /**
     * A call within 500 ms of the last accepted click returns true and doesn't move the timestamp,
     * so taps at 0, 300 and 600 ms give false, true, false. A gap of 0, or a negative gap after
     * the clock moves back, counts as a normal click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Does nothing for a null view, a view with no parent, or a parent that isn't a ViewGroup; any
     * exception from removeView is swallowed.
     */
    public static void removeSelf(View self) {
        LogUtils.i(" -----  removeSelf  -----");
        if (self == null) {
            return;
        }
        try {
            ViewParent parent = self.getParent();
            if (parent == null) {
                return;
            }
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(self);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Derived from this class's own name, so the result follows the package the class sits in;
     * returns an empty string if that fails.
     */
    public static String getPkgName() {
        try {
            Class<?> clazz = Utils.class;
            String name = clazz.getName();
            // Drops ".base" and everything after it: "com.zendalia.ssp.base.utils.Utils" becomes
            // "com.zendalia.ssp".
            return name.replaceAll("\\.base.+", "");
        } catch (Exception e) {
            LogUtils.w("获取SDK包名出错");
        }
        return "";
    }

    /**
     * Only reads the stored time; callers must write it themselves. With a stored 1000, a current
     * time of 4000 and a gapTime of 3000, the gap is 3000 and the result is true. defValue stands
     * in when the key is missing.
     */
    public static boolean checkIntervalTime(String key, long gapTime,
                                            long defValue) {
        long current = System.currentTimeMillis();
        long blank = current - getSp().getLong(key, defValue);
        return blank >= gapTime;
    }

    /**
     * Chooses the wrapper from the Content-Encoding value, ignoring case; an empty or unknown
     * value passes the stream through unchanged. The GZIPInputStream constructor reads the header
     * at once, so a body that isn't really gzip throws IOException here.
     */
    public static BufferedInputStream decodeInputStream(InputStream httpEntity, String contentEn) throws IOException {
        if (TextUtils.isEmpty(contentEn)) {
            return new BufferedInputStream(httpEntity);
        } else if (contentEn.toLowerCase().equals("gzip")) {
            return new BufferedInputStream(new GZIPInputStream(httpEntity));
        } else if (contentEn.toLowerCase().equals("deflate")) {
            return new BufferedInputStream(new InflaterInputStream(httpEntity));
        }
        return new BufferedInputStream(httpEntity);
    }

    /**
     * input转换成字符串
     *
     * @param stream
     * @return
     * @throws Exception
     */
    public static String parseInputString(BufferedInputStream stream)
            throws Exception {
        // A null stream gives null, not an empty string.
        String str = null;
        if (stream != null) {
            BufferedReader in = null;
            try {
                StringBuilder cache = new StringBuilder();
                in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                // readLine drops line terminators and they are not added back, so a body "a\nb"
                // becomes "ab"; each line is also logged.
                while ((line = in.readLine()) != null) {
                    LogUtils.i(line);
                    cache.append(line);
                }
                str = new String(cache);
            } finally {
                FileUtils.close(stream);
                FileUtils.close(in);
            }
        }
        return str;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getStyleId(Context context, String name) {
        // getIdentifier returns 0 when the context's package has no style with this name.
        return context.getResources().getIdentifier(name,
                "style", context.getPackageName());
    }

    /**
     * 获取布局文件Id
     * @param context
     * @param name
     * @return
     */
    public static int getLayoutId(Context context, String name) {
        // Gives 0 when no layout with this name exists in the context's package.
        return context.getResources().getIdentifier(name,
                "layout", context.getPackageName());
    }

    /**
     * 获取控件Id
     * @param context
     * @param name
     * @return
     */
    public static int getResourceId(Context context, String name) {
        // Gives 0 when no view id with this name exists in the context's package.
        return context.getResources().getIdentifier(name,
                "id", context.getPackageName());
    }

    public static String getApkName(String url) {
        try {
            String seg = "[\\w]+[\\.](" + "apk" + ")";
            Pattern pattern = Pattern.compile(seg);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String substring = matcher.group();
                LogUtils.i("substring:" + substring);
                return substring;
            }
        } catch (Exception e) {
        }
        return KeyUtil.getMD5(url) + ".apk";
    }

    public static boolean isValidityFileName(String fileName) {
        // The whole name must match: its first and last characters may not be whitespace or any of
        // \ / : * ? " < > |, the last may not be a dot, and only plain spaces are allowed inside.
        // The name needs at least two characters, so "a" fails. A null name throws inside the try,
        // and the method returns true.
        String isValidityFileNameRegex = "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";
        try {
            return fileName.matches(isValidityFileNameRegex);
        } catch (Exception e) {

        }
        return true;
    }

    public static String initModuleUpParam() {
        String param = "";
        try {
            // The map is passed to encodeParms with the auth key and token id, then turned into
            // key=value pairs without URL encoding. HashMap order is not fixed, so the order of
            // the pairs may vary. Any exception returns an empty string.
            FormatData formatDataUpload = new AesFormatDataImpl();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("version_code", 1);
            map.put("version_name", "1.01.0");
            map.put("check_sum", KeyUtil.getMD5("ad"));
            map.put("unique_key", SDKInfo.UNIQUE_KEY);
            //产品自定义配置相关节点
            String patch_value = getJsonPatchValue(Utils.getContext()) ;
            map.put("patch_value", patch_value);
            map.put("auth_token_id", SDKInfo.AUTH_TOKEN_ID);
            formatDataUpload.encodeParms(map, SDKInfo.AUTH_KEY, SDKInfo.AUTH_TOKEN_ID);
            param = genParmsString(false, map);
            return param;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 生成自定义配置相关信息的json节点：应用包名、rom 及机型
     *
     * @param context
     * @return
     */
    public static String getJsonPatchValue(Context context) {
        // Always returns a JSON string. If the reflective lookup fails, the result keeps "app" but
        // lacks "rom" and "mobile_type"; with a null context it lacks "app".
        JSONObject patchValues = new JSONObject();
        try {
            //获取应用包名
            if (context != null) {
                String app = context.getPackageName();
                patchValues.put("app", app);
                LogUtils.i("getJsonPatchValue app:" + app);
            }
            // android.os.SystemProperties is not public SDK API, so its get(String) is reached
            // through reflection.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String rom = (String) get.invoke(null, "ro.build.rom.internal.id");
            String mobileType = (String) get.invoke(null, "ro.product.model");
            patchValues.put("rom", rom);
            patchValues.put("mobile_type", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patchValues.toString();
    }


    /**
     * Pairs are joined with "&". A Collection or array value repeats the key for each element, so
     * {"k": [1, 2]} gives "k=1&k=2". An exception, such as from a null value at getClass, stops
     * the loop and returns the pairs built so far.
     */
    private static String genParmsString(boolean isEncoder, Map<String, Object> parms) {
        StringBuffer buf = new StringBuffer();
        if (parms != null) {
            try {
                Iterator<Map.Entry<String, Object>> iterator = parms.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof Collection) {
                        value = ((Collection) value).toArray();
                    }
                    boolean array = value.getClass().isArray();
                    if (array) {
                        Object[] objValues = (Object[]) value;
                        for (int i = 0; i < objValues.length; i++) {
                            String encV = objValues[i].toString();
                            if (isEncoder)
                                encV = URLEncoder.encode(encV, "utf-8");
                            buf.append(key).append("=").append(encV);
                            if (i + 1 < objValues.length) {
                                buf.append("&");
                            }
                        }
                    } else {
                        if (isEncoder)
                            value = URLEncoder.encode(value.toString(), "utf-8");
                        buf.append(key).append("=").append(value);
                    }
                    if (iterator.hasNext()) {
                        buf.append("&");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }

    /**
     * Null or empty input gives null; a failed decode gives an empty string, so callers can tell
     * the two cases apart.
     */
    public static String decodeResult(String result) {
        if (result != null && !TextUtils.isEmpty(result)) {
            FormatData formatDataUpload = new AesFormatDataImpl();
            String resultDecode = "";
            try {
                resultDecode = formatDataUpload.decodeOuput(result, SDKInfo.AUTH_KEY, SDKInfo.AUTH_TOKEN_ID);
            } catch (InterceptorClientException e) {
                e.printStackTrace();
            }
            return resultDecode;
        }
        return null;
    }

    //判断当前时间
    //检查更新时间
    public static boolean isUpdateTime() {
        Calendar startT = Calendar.getInstance();
        int hour = startT.get(Calendar.HOUR_OF_DAY);
        int minute = startT.get(Calendar.MINUTE);
        int minuteOfDay = hour * 60 + minute;
        int start = 23 * 60 + 50;//23:50
        int end = 10;//00:10
        int start1 = 11 * 60 + 50;//11:50
        int end1 = 12 * 60 + 10;//12:10
        LogUtils.i("minuteOfDay:" + minuteOfDay + ",start:" + start + ",end:" + end + ",start1:" + start1 + ",end1:" + end1);
        // Only the minute of the day is compared. The result is true strictly between 00:10 and
        // 11:50 or strictly between 12:10 and 23:50. So 09:00 (540) gives true, while 12:00 (720),
        // 00:05 (5) and the edge minute 11:50 (710) give false.
        if ((minuteOfDay < start && minuteOfDay > end1) || (minuteOfDay > end && minuteOfDay < start1)) {
            return true;
        }
        return false;
    }

    public static int randomSeed() {
        // A new Random is made on each call; nextInt(100) gives 0 to 99.
        Random random = new Random();
        int seed = random.nextInt(100);
        LogUtils.i("randomSeed seed:" + seed);
        return seed;
    }

    /**
     * Returns early without sending when context or adinfo is null. A non-empty adinfo.bundle
     * replaces the packageName argument in both the JSON and the provider call.
     */
    public static void sendAdInstall(Context context, Ad adinfo, String packageName, String adSource) {
        if(context == null){
            Log.e("adutils","sendAdInstall context is not null");
            return;
        }
        if(adinfo == null){
            Log.e("adutils","sendAdInstall adinfo is not null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", adinfo.request_id);
            jsonObject.put("ad_source_come", adSource);
            jsonObject.put("slot_id", adinfo.adSlotId);
            if(!TextUtils.isEmpty(adinfo.bundle)){
                packageName = adinfo.bundle;
            }
            jsonObject.put("package_name", packageName);
            if(adinfo.apk != null){
                if(!TextUtils.isEmpty(adinfo.apk.version_name)){
                    jsonObject.put("ver_name", adinfo.apk.version_name);
                }
                // ver_code is written whenever apk exists, even when version_name is empty and
                // skipped.
                jsonObject.put("ver_code", adinfo.apk.version_code);
            }
            jsonObject.put("source_app_pack_name", context.getPackageName());
            jsonObject.put("source_app_pack_ver_name", Config.getAppVersion());
            jsonObject.put("source_app_sdk_ver", "1.01.0");
            jsonObject.put("install_time", System.currentTimeMillis());
            // These keys are copied last, so a key such as request_id here overwrites the value
            // set above; a failure while copying still lets the report go out.
            if(adinfo.act_event_content != null){
                try{
                    Iterator<String> keys = adinfo.act_event_content.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        Object value = adinfo.act_event_content.get(key);
                        jsonObject.put(key, value);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            String jsonStr = jsonObject.toString();
            LogUtils.i("sendAdInstall jsonObject:" + jsonStr);
            sendAdInstall(context , jsonStr, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true in every case, including a null context and a failed provider call, whose
     * exception is swallowed, so the result says nothing about delivery.
     */
    public static boolean sendAdInstall(Context context, String content, String packageName) {
        if(context == null){
            Log.e("adutils","sendAdInstall context is not null");
            return true;
        }
        try{
            Bundle localBundle = new Bundle();
            localBundle.putString("content", content);
            localBundle.putString("pkgname", packageName);
            context.getContentResolver().call(mUri, "adinstall", "adinstall", localBundle);
        } catch (Exception e){
        }
        return true;
    }

    /**
     * The same version string that initModuleUpParam and sendAdInstall write in their own code.
     */
    public static String getSDKVer(){
        return "1.01.0";
    }
}
