/*
 * Static helpers for the account UI: hiding the soft keyboard, storing the chosen phone country
 * and dialing code, building a full-screen loading dialog that cannot be cancelled, checking email
 * syntax, deciding whether the device language is right-to-left, and reading the app version name.
 * The country getters and setters share the private "device" preferences file and its key names. A
 * value written by a setter is what the matching getter returns next, and until a value is written
 * the getters fall back to fixed defaults.
 */
package com.transsion.tudcui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.transsion.tudcui.R;

public final class TudUtils {
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the input method attached to the activity's window, using the decor view's
            // window token, so whichever view in that window has focus does not matter. Flags 0
            // adds no extra conditions.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static String getPhoneCountry(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Returns "Nigeria" when no country has been stored yet. getPhoneCountryCode likewise
        // falls back to "234".
        return prefs.getString("phoneCountry", "Nigeria");
    }

    public static void setPhoneCountry(Context mContext, String countryName) {
        SharedPreferences prefs = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phoneCountry", countryName);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A getter called right afterwards sees the new value, but the write can be lost if the
        // process dies before the disk write completes.
        editor.apply();
    }

    public static String getPhoneCountryCode(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        return prefs.getString("phoneCountryCode", "234");
    }

    public static void setPhoneCountryCode(Context mContext, String countryCode) {
        SharedPreferences prefs = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phoneCountryCode", countryCode);
        editor.apply();
    }

    public static boolean isCountryChanged(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Reads a flag stored under "CountryChanged" in the same file and returns false when the
        // key is absent.
        return prefs.getBoolean("CountryChanged", false);
    }

    /***
     * show loading dialog
     */
    public static Dialog createLoadingDialog(Context context, String loadingMsg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        Dialog dialog = new Dialog(context, R.style.MDialog_loading);
        View v = inflater.inflate(R.layout.dialog_item, null);// 得到加载view
        TextView notice =(TextView) v.findViewById(R.id.dialog_notice);
        notice.setText(loadingMsg);
        Window window = dialog.getWindow();
        dialog.setContentView(v);
        // Neither the back key nor a touch outside closes the dialog. It is returned without being
        // shown, so the caller must call show() and later dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The context must be an Activity, because it is cast to one to read the display size; any
        // other Context throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The window is sized to the full display height and width, so it covers the whole screen
        // and the inflated layout decides where the notice appears.
        p.height = (int) (d.getHeight() * 1);
        p.width = d.getWidth();
        window.setAttributes(p);

        return dialog;
    }

    public static Boolean isValidEmail(String str)
    {
        String pattern = "^[A-Za-z\\d]+([-_.+][A-Za-z\\d]+)*@([A-Za-z\\d]+[-_.])+[A-Za-z\\d]{2,}$";

        return str.matches(pattern);
    }
    
    public static boolean isRtlLanguage(Context context){
        // Compares the normalised code with four right-to-left codes and calls getLanguageCode
        // again for each comparison. Hebrew is checked under the legacy Java code "iw".
        return "ar".equals(getLanguageCode(context)) || "ur".equals(getLanguageCode(context)) || "fa".equals(getLanguageCode(context)) || "iw".equals(getLanguageCode(context));
    }
    
    private static String getLanguageCode(Context context) {
        String code = "en";
        Resources res = context.getResources();
        // Without resources, the default "en" is returned.
        if (res != null) {
            java.util.Locale l = res.getConfiguration().locale;
            String lan = l.getLanguage();
            // Each branch tests substring containment, in order, and the first hit wins. A
            // language string that contains none of the listed codes, such as "de", keeps the
            // default "en".
            if (lan.contains("zh")){
                code = "zh";
            }else if (lan.contains("ar")){
                code = "ar";
            }else if (lan.contains("en")){
                code = "en";
            }else if (lan.contains("sw")){
                code = "sw";
            }else if (lan.contains("ur")){
                code = "ur";
            }else if (lan.contains("in")){
                code = "in";
            }else if (lan.contains("th")){
                code = "th";
            }else if (lan.contains("fr")){
                code = "fr";
            }else if (lan.contains("fa")){
                code = "fa";
            }else if (lan.contains("pa")){
                code = "pa";
            }else if (lan.contains("hi")){
                code = "hi";
            }else if (lan.contains("bn")){
                code = "bn";
            }else if (lan.contains("mr")){
                code = "mr";
            }else if (lan.contains("gu")){
                code = "gu";
            }else if (lan.contains("ta")){
                code = "ta";
            }else if (lan.contains("te")){
                code = "te";
            }else if (lan.contains("kn")){
                code = "kn";
            }else if (lan.contains("ru")) {
                code = "ru";
            }else if (lan.contains("hi")) {
                code = "hi";
            }else if (lan.contains("bn")) {
                code = "bn";
            }else if (lan.contains("mr")) {
                code = "mr";
            }else if (lan.contains("gu")) {
                code = "gu";
            }else if (lan.contains("ta")) {
                code = "ta";
            }else if (lan.contains("te")) {
                code = "te";
            }else if (lan.contains("kn")) {
                code = "kn";
            }else if (lan.contains("ru")) {
                code = "ru";
            }else if (lan.contains("es")) {
                code = "es";
            }else if (lan.contains("iw")) {
                code = "iw";
            }else if (lan.contains("om")) {
                code = "om";
            }else if (lan.contains("pt")) {
                code = "pt";
            }else if (lan.contains("ti")) {
                code = "ti";
            }else if (lan.contains("tl")) {
                code = "tl";
            }else if (lan.contains("tr")) {
                code = "tr";
            }else if (lan.contains("my")) {
                code = "my";
            }else if (lan.contains("ms")) {
                code = "ms";
            }else if (lan.contains("ne")) {
                code = "ne";
            }
        }
        return code;
    }
    
    /***
     * get Application version name
     */
    public static String getAppVersionName(Context context) {
        // Returns null, after printing the stack trace, when the package manager cannot find this
        // app's own package. Callers must therefore handle a null version name.
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
