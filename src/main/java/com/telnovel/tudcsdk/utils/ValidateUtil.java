package com.telnovel.tudcsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.TudcsdkException;
import com.telnovel.tudcsdk.TudcsdkNotInitializedException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper methods to validate arguments, the calling thread,<br/>
 * the SDK state, the permissions of the application and more
 */

public final class ValidateUtil {
    private static final String TAG = ValidateUtil.class.getName();
    private static final String CONTENT_PROVIDER_NOT_FOUND_REASON =
            "A ContentProvider for this app was not set up in the AndroidManifest.xml, "
                    + "please add %s as a provider to your AndroidManifest.xml file.";
    private static final String NO_INTERNET_PERMISSION_REASON =
            "No internet permissions granted for the app, please add <uses-permission "
                    + "android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
    private static final String NO_READ_PHONE_STATE_PERMISSION_REASON =
            "No read phone state permissions granted for the app, please add <uses-permission "
                    + "android:name=\"android.permission.READ_PHONE_STATE\" /> to your AndroidManifest.xml.";
    private static final String NO_WRITE_EXTERNAL_PERMISSION_REASON =
            "No write external permissions granted for the app, please add <uses-permission "
                    + "android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\" /> to your AndroidManifest.xml.";
    private static final String TUDC_ACTIVITY_NOT_FOUND_REASON =
            "TudcSdkActivity is not declared in the AndroidManifest.xml, "
                    + "please add com.telnovel.tudcsdk.login.TudcSdkActivity to your AndroidManifest.xml file.";
    /**
     * Milliseconds; see isClickInLimit.
     */
    public static final long OUTTIME_CLICK_DURATION = 500;
    private static long lastClickTimestamp = 0;

    /**
     * This will check that an argument is not null
     *
     * @param arg     The argument we want to check
     * @param argName  The argument name
     * @throws NullPointerException Will be thrown if the argument is null,
     * will communicate its name in the exception
     */
    public static void notNull(final Object arg, final String argName) {
        // Throws NullPointerException rather than IllegalArgumentException, so callers may catch
        // the two separately.
        if (arg == null) {
            throw new NullPointerException("Argument '" + argName + "' cannot be null");
        }
    }

    /**
     * This will check that a Collection is not empty
     *
     * @param c        The Argument we want to check
     * @param name     The argument name
     * @throws IllegalArgumentException Will be thrown if empty,
     * will communicate its name in the exception
     */
    public static void notEmpty(final Collection<?> c, final String name) {
        // A null collection throws NullPointerException from isEmpty.
        if (c.isEmpty()) {
            throw new IllegalArgumentException("Container '" + name + "' cannot be empty");
        }
    }

    /**
     * This will check that a Collection does not contain any nulls
     *
     * @param c        The Argument we want to check
     * @param name     The argument name
     * @throws NullPointerException Will be thrown if collection is null or container has null,
     * will communicate its name in the exception
     */
    public static void containsNoNulls(final Collection<?> c, final String name) {
        notNull(c, name);

        // Loops over the whole collection, so the cost grows with its size.
        for (final Object o : c) {
            if (o == null) {
                throw new NullPointerException("Container '" + name + "' cannot contain null values");
            }
        }
    }

    /**
     * This will check that a Collection does not contain any nulls or empty Strings
     *
     * @param c        The Argument we want to check
     * @param name     The argument name
     * @throws NullPointerException Will be thrown if collection is null or container has null,
     * will communicate its name in the exception
     * @throws IllegalArgumentException Will be thrown if container has an empty string,
     * will communicate its name in the exception
     */
    public static void containsNoNullOrEmpty(final Collection<String> c, final String name) {
        notNull(c, name);

        for (final String s : c) {
            if (s == null) {
                throw new NullPointerException("Container '" + name + "' cannot contain null values");
            }
            if (s.length() == 0) {
                throw new IllegalArgumentException("Container '" + name + "' cannot contain empty values");
            }
        }
    }

    /**
     * This will check that a Collection is not empty and does not contain nulls
     *
     * @param c        The Argument we want to check
     * @param name     The argument name
     * @throws NullPointerException Will be thrown if collection is null or container has null,
     * will communicate its name in the exception
     * @throws IllegalArgumentException Will be thrown if collection is empty,
     * will communicate its name in the exception
     */
    public static void notEmptyAndContainsNoNulls(final Collection<?> c, final String name) {
        // The null check runs first so a null collection gives the named message instead of
        // failing inside notEmpty.
        containsNoNulls(c, name);
        notEmpty(c, name);
    }

    /**
     * Throws a TudcsdkException if the current thread is not the UI thread.
     *
     * @throws TudcsdkException If current thread is not UI thread.
     */
    public static void runningOnUiThread() {
        // myLooper is null on threads without a looper; equals then returns false, so such threads
        // also throw.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new TudcsdkException("This method should be called from the UI thread");
        }
    }

    /**
     * This will check that a string is not null or empty
     *
     * @param arg     The argument we want to check
     * @param argName  The argument name
     * @throws IllegalArgumentException will be thrown is the argument is null or empty,
     * will communicate its name
     */
    public static void notNullOrEmpty(final String arg, final String argName) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException("Argument '" + argName + "' cannot be null or empty");
        }
    }

    /**
     * This will check that the given argument equals one of the values
     *
     * @param arg The argument we want to check
     * @param argName The argument name
     * @param values A vararg of values to check for
     * @throws IllegalArgumentException If arg does not match any of the values, will communicate its name
     */

    public static void oneOf(final Object arg, final String argName, final Object... values) {
        // A null arg is accepted only if null is among the values; with no values every arg
        // throws.
        for (final Object v : values) {
            if (v != null) {
                if (v.equals(arg)) {
                    return;
                }
            } else if (arg == null) {
                return;
            }
        }
        throw new IllegalArgumentException("Argument '" + argName + "' was not one of the allowed " +
                "values");
    }

    /**
     * This will check if sdk has been initialized
     *
     * @throws TudcsdkNotInitializedException If sdk has not been initialized
     */
    public static void sdkInitialized() {
        if (!Tudcsdk.isInitialized()) {
            throw new TudcsdkNotInitializedException("The SDK has not been initialized, make sure " +
                    "to call TudcSdk.sdkInitialize() first.");
        }
    }

    /**
     * Checks permissions for the sdk, will call callback.onPermissionError if not approved.
     *
     * @return true if there was a permission error
     */
    public static boolean checkPermissions() {

        // getNoGrantedPermissions throws NullPointerException if the SDK has no application
        // context yet.
        ArrayList<String> noGrantedPermissions = getNoGrantedPermissions(Tudcsdk.getApplicationContext());
        String[] permissions = noGrantedPermissions.toArray(new String[noGrantedPermissions.size()]);
        // Returns true when something is missing, so callers stop on true, not false.
        if (permissions.length != 0) {
            // With no initialize callback the missing permissions are only reported through the
            // return value.
            if (Tudcsdk.getInitializeCallback() != null) {
                Tudcsdk.getInitializeCallback().onPermissionError(permissions);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true if the application has write external storage permission
     *
     * @return true if the application has write external storage permission
     */
    public static boolean hasExternalStoragePermissions() {
        notNull(Tudcsdk.getApplicationContext(), "context");
        return PermissionChecker.checkSelfPermission(Tudcsdk.getApplicationContext(), Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Denial throws IllegalStateException when throwException is true and is only logged
     * otherwise.
     */
    public static void hasReadPhoneStatePermissions(final Context context, final boolean throwException) {
        notNull(context, "context");

        // PermissionChecker also counts a permission revoked through app ops as not granted.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (throwException) {
                throw new IllegalStateException(NO_READ_PHONE_STATE_PERMISSION_REASON);
            } else {
                Log.w(TAG, NO_READ_PHONE_STATE_PERMISSION_REASON);
            }
        }
    }

    /**
     * Returns true if the given context has the read phone state permission
     *
     * @param context The context to check with
     * @return true if permission has been granted
     */
    public static boolean hasReadPhoneStatePermissions(final Context context) {
        notNull(context, "context");
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if the given context has the ACCESS_NETWORK_STATE permission
     *
     * @param context The context to check with
     * @return true if permission has been granted
     */
    public static boolean hasAcceddNetworkStatePersission(final Context context) {
        notNull(context, "context");
        return 	PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the requested permissions that the application has not been granted
     *
     * @param context The context to check with
     * @return the requested permissions that have not been granted
     */
    public static ArrayList<String> getNoGrantedPermissions(final Context context) {
        // Returns an empty list when everything is granted, never null.
        notNull(context, "context");
        ArrayList<String> noGrantedPermissions = new ArrayList<>();
        for (int i = 0; i < PermissionUtils.requestPermissions.length; i++) {
            String requestPermission = PermissionUtils.requestPermissions[i];
            if (PermissionChecker.checkSelfPermission(context, requestPermission) != PackageManager
                    .PERMISSION_GRANTED) {
                noGrantedPermissions.add(requestPermission);
            }
        }
        return noGrantedPermissions;
    }

    /**
     * Only checks that the given context is not null
     *
     * @param context The context to check
     */
    public static void hasContentProvider(final Context context) {
        notNull(context, "context");
    }

    public static boolean isClickInLimit() {
        long now = System.currentTimeMillis();
        // Strictly greater, so a click exactly 500 ms after the last one is still in limit.
        if (now - lastClickTimestamp > OUTTIME_CLICK_DURATION) {
            lastClickTimestamp = now;
            return false;
        }
        // Every call moves the timestamp, so steady taps under 500 ms apart stay blocked. Example:
        // calls at 1000, 1300, 1700 and 2300 ms give false, true, true, false.
        lastClickTimestamp = now;
        return true;
    }

    /**
     * Returns true only when this app is not the platform package itself, that package is on the
     * device, and some activity answers the platform action.
     */
    public static boolean isTudcExist() {
        boolean result = false;
        String packageName = Tudcsdk.getApplicationContext().getPackageName();
        String tudcPackageName = "com.transsion.tudc";
        if(!packageName.equals(tudcPackageName)){
            if(checkPackage(tudcPackageName)){
                Intent intent = new Intent();
                intent.setAction("com.tudc.platform.PLATFORM_ACTION");
                if(resolveIntent(intent)){
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean checkPackage(String packageName) {
        boolean packageExist = false;

        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept, so a
            // true result does not mean the package is fully installed.
            ApplicationInfo info = Tudcsdk.getApplicationContext().getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            packageExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageExist = false;
        }
        return packageExist;
    }

    private static boolean resolveIntent(Intent intent){
        // Flags 0 means activities without the DEFAULT category also match.
        return Tudcsdk.getApplicationContext().getPackageManager().resolveActivity(intent, 0) != null;
    }
}
