/*
 * Gathers helpers the screens share, most of them built on values kept by PreferenceUtil. The
 * session is the saved sid and userkey: isLogined tests the sid, getCommonParams puts both plus
 * the language into a request, getToken signs the finished map, and logoutToLogin clears them. The
 * language comes from the saved choice or the phone's locale; it is sent with requests and applied
 * to resources. The rest are independent helpers for the package, process, screen, keyboard,
 * location, phone numbers, number parsing and yyyy-MM-dd dates.
 */
package com.meltatec.ibms.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meltatec.ibms.BaseApplication;
import com.meltatec.ibms.Login_Activity;
import com.meltatec.ibms.constant.SPConstant;
import com.meltatec.ibms.constant.SPKeyGlobal;
import com.meltatec.ibms.constant.URLConstant;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;

/**
 * Session, language, request signing, screen and date helpers that every screen uses.
 */
public class CommonUtils {

    /**
     * The day format shared by getCurrDay, compareDates and getPreviousDayThree.
     */
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    // -------------------- session --------------------

    public static boolean isLogined() {
        // Logged in means only that a sid is saved; logoutToLogin sets it to empty.
        return !StringUtil.isEmpty(PreferenceUtil.getString(SPKeyGlobal.KEY_USER_SID, ""));
    }

    /**
     * A new map, for the caller to add to: sid, userkey and lang.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sid", PreferenceUtil.getString(SPKeyGlobal.KEY_USER_SID, ""));
        params.put("userkey", PreferenceUtil.getString(SPKeyGlobal.KEY_USER_USERKEY, ""));
        // Sent in the form getLanguage returns, so a request follows the language the app shows.
        params.put("lang", getLanguage());
        return params;
    }

    /**
     * The request's signature: lower-case hex MD5 of every "key=value" but token's, sorted by key
     * and joined with "&".
     */
    public static String getToken(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by String.compareTo, which is case-sensitive. The token key is
        // skipped, so a map that already holds a token signs the same as one without it.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("token".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value signs as "key=", the same as an empty one; e.g. {sid=a, lang=en_US}
            // signs the text lang=en_US&sid=a.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return HexUtil.byte2HexStrNoSpace(digest).toLowerCase(Locale.US);
        } catch (Exception e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * This install's id, made once and kept.
     */
    public static String getCellphoneKey() {
        // Made on the first call and stored, so later calls and launches return the same value
        // while it stays stored.
        String key = PreferenceUtil.getString(SPKeyGlobal.USER_DEVICE_UUID, "");
        if (StringUtil.isEmpty(key)) {
            // 32 hex characters: a random UUID without its dashes.
            key = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.commitString(SPKeyGlobal.USER_DEVICE_UUID, key);
        }
        return key;
    }

    /**
     * Tells the platform to stop pushing to this phone; the answer is only logged.
     */
    public static void postPushUnbind() {
        Map<String, String> params = new HashMap<>();
        params.putAll(getCommonParams());
        // Computed last, over the complete map; any parameter added after this point would not be
        // covered by the signature.
        params.put("token", getToken(params));
        OkhttpUtil.okHttpPost(URLConstant.PUSH_UNBIND, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("CommonUtils", "push/unbind failed: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("CommonUtils", "push/unbind: " + response);
            }
        });
    }

    /**
     * Ends the session, closes the open screens and opens the login screen.
     */
    public static void logoutToLogin(Activity activity) {
        // The sid is cleared first, so isLogined is already false before any screen closes.
        PreferenceUtil.commitString(SPKeyGlobal.KEY_USER_SID, "");
        PreferenceUtil.commitString(SPKeyGlobal.KEY_USER_USERKEY, "");
        LoadingDialog.gone();
        BaseApplication.instance.finishActivities();
        Context context = activity != null ? activity : BaseApplication.instance.getContext();
        // Without an activity, the application context starts the login screen, which needs
        // FLAG_ACTIVITY_NEW_TASK because that context has no task of its own.
        Intent intent = new Intent(context, Login_Activity.class);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (activity != null) {
            // The activity is finished only after startActivity, so it can still launch the login
            // screen.
            activity.finish();
        }
    }

    // -------------------- language --------------------

    /**
     * The saved language ("zh_CN" or "en_US"); with none saved, the phone's.
     */
    public static String getLanguage() {
        String lang = PreferenceUtil.getString(SPConstant.KEY_APP_LANGUAGE, "");
        if (!StringUtil.isEmpty(lang)) {
            return lang;
        }
        // Any phone language other than Chinese maps to en_US; e.g. a French phone gets en_US and
        // a zh-TW phone gets zh_CN.
        return "zh".equals(Locale.getDefault().getLanguage()) ? "zh_CN" : "en_US";
    }

    public static boolean isZH_CN() {
        return "zh_CN".equals(getLanguage());
    }

    public static void saveLanguage(String language) {
        // Takes effect only at the next switchLanguage; the resources keep the old locale until
        // then.
        PreferenceUtil.commitString(SPConstant.KEY_APP_LANGUAGE, language);
    }

    /**
     * Applies the saved language to the context's resources and the application's.
     */
    public static void switchLanguage(Context context) {
        // Only two locales are applied: any saved value other than zh_CN shows in US English.
        Locale locale = isZH_CN() ? Locale.SIMPLIFIED_CHINESE : Locale.US;
        if (context != null) {
            applyLocale(context.getResources(), locale);
        }
        // The application's resources are updated as well, so text loaded through the application
        // context follows the choice.
        applyLocale(BaseApplication.instance.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration is deprecated but changes these Resources in place.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // -------------------- app and phone --------------------

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Never returns null: a missing name or a failed lookup gives an empty string.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null; the loop finds this process by matching its pid.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Fallback: on Android 9 and later, the platform's own process name; before that, the
        // package name, which is the default process name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : context.getPackageName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(int dp, Context context) {
        // DensityUtil rounds the result to the nearest pixel.
        return DensityUtil.dip2px(context, dp);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view's window token is used, which still targets this
        // window's keyboard.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        // Before Android 9, location counts as on when either the GPS or the network provider is
        // on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobile(String phone) {
        // matches needs the whole string to fit, so spaces, a country prefix, or a number starting
        // 10, 11 or 12 all fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    // -------------------- numbers and dates --------------------

    public static double getDouble(String value) {
        try {
            // Null, empty or non-numeric text gives 0, so a real 0 cannot be told apart from a
            // failure.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(String value) {
        try {
            // Text outside the int range also gives 0, as does a decimal such as 1.5.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getCurDate(String pattern) {
        // Locale.US keeps the digits Latin whatever the phone's language. A new format is made on
        // each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrDay() {
        return getCurDate(DAY_PATTERN);
    }

    /**
     * date (written in pattern) in milliseconds since 1970; 0 when it does not parse.
     */
    public static long getTimeStamp(String date, String pattern) {
        try {
            // Read in the phone's time zone; a null or unparseable date gives 0.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * -1, 0 or 1 as day1 (yyyy-MM-dd) is before, on or after day2.
     */
    public static int compareDates(String day1, String day2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
            // signum turns Date.compareTo's result into -1, 0 or 1.
            return Integer.signum(format.parse(day1).compareTo(format.parse(day2)));
        } catch (ParseException e) {
            // Text that does not parse falls back to comparing the strings, which orders
            // zero-padded yyyy-MM-dd days correctly.
            return Integer.signum(day1.compareTo(day2));
        }
    }

    /**
     * The first day (yyyy-MM-dd) of the three days that end on endDay.
     */
    public static String getPreviousDayThree(String endDay) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // On text that does not parse, the calendar keeps the current time, so the result
            // counts back from today.
            calendar.setTime(format.parse(endDay));
        } catch (ParseException e) {
            LogUtil.e("CommonUtils", "getPreviousDayThree: " + endDay);
        }
        // Going back two days covers three days including endDay, e.g. the 10th gives the 8th;
        // Calendar carries the count across month ends.
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        return format.format(calendar.getTime());
    }
}
