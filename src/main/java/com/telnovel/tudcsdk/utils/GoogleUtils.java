/*
 * Turns a Google status code into a user-facing message. Known codes map to localized strings read
 * from resources through the application context, and any other code yields the literal text
 * UNKNOWN_ERROR_CODE followed by the code in parentheses.
 */
package com.telnovel.tudcsdk.utils;

import android.content.Context;

import com.telnovel.tudcsdk.R;

public class GoogleUtils {

    /**
     * Codes 10 and 11 share the same developer-error string. Codes 6 and 12 are grouped with the
     * default branch, so 12 returns UNKNOWN_ERROR_CODE(12), as do 0 and any code not listed.
     */
    public static String getStatusString(int statusCode, Context context) {
        String str;
        switch(statusCode) {
            case 1:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_missing);
                break;
            case 2:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_version_update_required);
                break;
            case 3:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_disabled);
                break;
            case 4:
                str = context.getApplicationContext().getResources().getString(R.string.google_sign_in_required);
                break;
            case 5:
                str = context.getApplicationContext().getResources().getString(R.string.google_invalid_account);
                break;
            case 6:
            case 12:
            // default sits in the middle of the switch, but Java still matches every case label
            // first, so codes 7 to 21, 99, 1500 and -1 below still reach their own branches.
            default:
                // A capacity of 31 fits the longest possible result: 18 prefix characters, two
                // parentheses and at most 11 characters for an int such as -2147483648.
                StringBuilder sb = new StringBuilder(31);
                sb.append("UNKNOWN_ERROR_CODE");
                sb.append("(").append(statusCode).append(")");
                str = sb.toString();
                break;
            case 7:
                str = context.getApplicationContext().getResources().getString(R.string.google_network_error);
                break;
            case 8:
                str = context.getApplicationContext().getResources().getString(R.string.google_internal_error);
                break;
            case 9:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_invalid);
                break;
            case 10:
                str = context.getApplicationContext().getResources().getString(R.string.google_developer_error);
                break;
            case 11:
                str = context.getApplicationContext().getResources().getString(R.string.google_developer_error);
                break;
            case 13:
                str = context.getApplicationContext().getResources().getString(R.string.google_canceled);
                break;
            case 14:
                str = context.getApplicationContext().getResources().getString(R.string.google_Timeout);
                break;
            case 15:
                str = context.getApplicationContext().getResources().getString(R.string.google_interrupted);
                break;
            case 16:
                str = context.getApplicationContext().getResources().getString(R.string.google_api_unavailable);
                break;
            case 17:
                str = context.getApplicationContext().getResources().getString(R.string.google_sign_in_failed);
                break;
            case 18:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_updating);
                break;
            case 19:
                str = context.getApplicationContext().getResources().getString(R.string.google_service_missing_permission);
                break;
            case 20:
                str = context.getApplicationContext().getResources().getString(R.string.google_restricted_profile);
                break;
            case 21:
                str = context.getApplicationContext().getResources().getString(R.string.google_api_version_udpate_required);
                break;
            case 99:
                str = context.getApplicationContext().getResources().getString(R.string.google_unfinished);
                break;
            case 1500:
                str = context.getApplicationContext().getResources().getString(R.string.google_drive_external_store_required);
                break;
            // As the last branch it needs no break; every path through the switch assigns str,
            // which lets the return compile without an initial value.
            case -1:
                str = context.getApplicationContext().getResources().getString(R.string.google_unknown);
        }

        return str;
    }
}
