/*
 * Decides whether a network action may go ahead and signals approval only through
 * OnConfirmDialogListener.onConfirmOk. getNetwrokState first runs Utils.checkAndShowInfo, and a
 * non-zero result stops everything. On Wi-Fi it approves at once. Off Wi-Fi it either shows a
 * toast, when the wifi-only setting is on, or calls showGprsWarningDialog. That method approves
 * silently if "no more warning" was stored earlier; otherwise it shows a dialog whose OK button
 * approves. The dialog and the listener are instance state shared across calls.
 */
package com.velsatec.xcloud.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.NetworkInfo;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.view.XuiDialog;

public class NetworkState {

    private XuiDialog mGprsWarningDialog = null;
    private OnConfirmDialogListener mOnConfirmDialogListener;

    public void setOnConfirmDialogListener(OnConfirmDialogListener listener) {
        this.mOnConfirmDialogListener = listener;
    }

    /**
     * The Context must be an Activity whenever the non-Wi-Fi warning path can be reached, because
     * showGprsWarningDialog casts it to inflate the dialog view.
     */
    public void getNetwrokState(Context mContext) {
        // Any non-zero code ends the check with no callback, so the caller gets neither approval
        // nor refusal.
        if (Utils.checkAndShowInfo(mContext) != 0) {
            MyLogger.logI("XCloud", "checkAndShowInfo != 0");

        } else if (!NetworkInfo.isNetworkWifi(mContext)) {
            MyLogger.logI("XCloud", "is not NetworkWifi");
            // With wifi-only on, a mobile connection is turned away with a toast and onConfirmOk
            // is not called.
            if (Utils.getSettings(mContext, "xcloud_settings", "settings_wifi_only")) {
                Utils.showToast(mContext, mContext.getString(R.string.open_wifi_only_hint));
            } else {
                showGprsWarningDialog(mContext);
            }
        } else {
            // On Wi-Fi no dialog is shown and no stored preference is consulted.
            if (mOnConfirmDialogListener != null) {
                mOnConfirmDialogListener.onConfirmOk();
            }
        }
    }

    private void showGprsWarningDialog(Context mContext) {
        MyLogger.logI("XCloud", "showGprsWarningDialog");
        final Context context = mContext;
        LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(
                R.layout.cust_view_alert_dialog_material,
                null);
        // The checkbox sits in the inflated dialog view. Ticking it stores the no_more_warning
        // flag that is checked just below on later calls.
        final CheckBox nomore = (CheckBox) view.findViewById(R.id.nomore);
        final SharedPreferences uiSettings = context.getSharedPreferences(
                "xcloud_settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = uiSettings.edit();
        // A stored true skips the dialog and approves straight away, the same as being on Wi-Fi.
        if (uiSettings.getBoolean("no_more_warning", false)) {
            if (mOnConfirmDialogListener != null) {
                mOnConfirmDialogListener.onConfirmOk();
            }
        } else {
            // Building and showing both happen inside this check, so a new dialog is shown unless
            // one is already showing.
            if (mGprsWarningDialog == null || !mGprsWarningDialog.isShowing()) {
                XuiDialog.Builder builder = new XuiDialog.Builder(context);
                builder.setTitle(R.string.gprs_warning_title)
                        .setMessage(R.string.gprs_warning)
                        .setPosBtn(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Dismisses before notifying, so the listener runs with
                                        // the dialog already closed.
                                        dialog.dismiss();
                                        if (mOnConfirmDialogListener != null) {
                                            mOnConfirmDialogListener.onConfirmOk();
                                        }
                                    }
                                }).setNegBtn(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancel only closes the dialog. The listener is not told, so a
                                // refusal produces no callback.
                                dialog.dismiss();
                            }
                        });
                // Keeping the dialog in a field lets a repeat call made while it is still showing
                // skip building a second one.
                mGprsWarningDialog = builder.createDialog(view);
                if (null != context) {
                    if (context instanceof Activity) {
                        // A finishing Activity gets no dialog shown, but the dialog object is
                        // still created and stored in the field.
                        if (!((Activity) context).isFinishing()) {
                            if (!mGprsWarningDialog.isShowing()) {
                                Utils.showXuiDialog(context, mGprsWarningDialog);
                            }
                        }
                    }
                }
            }
            // Runs on every call that reaches this branch, so touching outside the dialog never
            // dismisses it.
            mGprsWarningDialog.setCanceledOnTouchOutside(false);
            nomore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {

                    // commit writes synchronously, so the next call's getBoolean already sees the
                    // new value.
                    ed.putBoolean("no_more_warning", isChecked);
                    ed.commit();

                }
            });

        }

    }

    /**
     * Only approval is reported. Blocked checks, toasts and cancels produce no call.
     */
    public interface OnConfirmDialogListener {
        public void onConfirmOk();
    }
}
