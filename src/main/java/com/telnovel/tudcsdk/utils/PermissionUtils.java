/*
 * Interprets the results of Android runtime permission requests and reports them through a
 * PermissionGrant callback. requestPermissionsResult is the entry point: code 100 goes to
 * requestMultiResult, which reports 100 when every result is granted and 1000 otherwise. Codes 0
 * to 2 report their own code only on a single granted result. Any other code is logged and dropped
 * without a callback.
 */
package com.telnovel.tudcsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * These codes double as indexes into requestPermissions, so the range check in
     * requestPermissionsResult depends on this numbering.
     */
    public static final int CODE_READ_PHONE_STATE = 0;
    public static final int CODE_INTERNET = 1;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 2;

    public static final int CODE_MULTI_PERMISSION = 100;
    public static final int CODE_HAS_PERMISSION_NOT_GRANTED = 1000;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_INTERNET = Manifest.permission.INTERNET;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;

    /**
     * The order must match the single-permission codes: index 0 is READ_PHONE_STATE, 1 is INTERNET
     * and 2 is WRITE_EXTERNAL_STORAGE. ValidateUtil.getNoGrantedPermissions also walks this array.
     */
    public static final String[] requestPermissions = new String[]{PERMISSION_READ_PHONE_STATE,
            PERMISSION_INTERNET,
            PERMISSION_WRITE_EXTERNAL_STORAGE};

    /**
     * Example: grantResults {0, -1} puts the second permission in denyPermissions, so the callback
     * receives 1000.
     */
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults,
                                           PermissionGrant mGrant) {
        if (activity == null) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        List<String> denyPermissions = new ArrayList<String>();
        // Reads grantResults by each permission's index, so it must hold at least as many entries
        // as permissions or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(permissions[i]);
            }
        }
        // Empty arrays mean the request was interrupted, so that case reports CODE_HAS_PERMISSION_NOT_GRANTED.
        if (denyPermissions.size() == 0 && grantResults.length > 0) {
            // All Permissions Granted
            mGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Failure is signalled through the same callback method, so callers must tell success
            // from failure by the code value.
            mGrant.onPermissionGranted(CODE_HAS_PERMISSION_NOT_GRANTED);
        }
    }

    /**
     * A null activity returns before any logging or callback, so mGrant is never invoked.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[]
            grantResults, PermissionGrant mGrant) {
        if (activity == null) {
            return;
        }
        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        if (requestCode == CODE_MULTI_PERMISSION) {
            requestMultiResult(activity, permissions, grantResults, mGrant);
            return;
        } else if (requestCode >= 0 && requestCode < requestPermissions.length) {
            // single permission result, handled below
        } else {
            // Example: code 3 fails the range 0 to 2 and ends here without notifying mGrant.
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
            return;
        }

        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString() +
                ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);
        // Exactly one granted entry is required; an empty or denied result is only logged and
        // triggers no callback.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            mGrant.onPermissionGranted(requestCode);
        } else {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");
        }
    }

    /**
     * The single method receives 100, 1000 or a single-permission code.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
