package com.velsatec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.util.Preconditions;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {

	/**
     * Creates a new-task intent for the given action, limited to the given package if one is set.
     * Returns null if no activity can handle the action.
     */
    @SuppressLint("RestrictedApi")
	public static Intent crateIntent(Context context, String action, String packageName) {
        // A null action throws NullPointerException before any lookup.
        Preconditions.checkNotNull(action);

        PackageManager pm = context.getPackageManager();
        Intent intent = new android.content.Intent(action);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null or empty package name leaves the intent unrestricted. The query runs after
        // setPackage, so it checks that the given package handles the action.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> activities =
                pm.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            return intent;
        } else {
            return null;
        }
    }
}
