/*
 * Activity base that makes the status bar transparent on creation and tracks one progress dialog.
 * showXuiProgressDialog builds a dialog that neither back nor outside touches can cancel and
 * stores its builder, and removeXuiDialog dismisses that dialog through the same builder.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.view.XuiProgressDialog;

public class BaseActivity extends Activity {
    /**
     * Builder of the most recent dialog; each show call replaces it.
     */
    protected XuiProgressDialog.Builder mBuilder;

    public void removeXuiDialog() {
        MyLogger.logI("XCloud", "removeDialog");
        // Before any show call mBuilder is null, so nothing happens.
        if (mBuilder != null && mBuilder.isDialogShow()) {
            mBuilder.getDialog().dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusbarTransparent(this);
    }

    public void showXuiProgressDialog(String str) {
        XuiProgressDialog.Builder localBuilder = new XuiProgressDialog.Builder(
                BaseActivity.this);
        localBuilder.setMessage(str);
        mBuilder = localBuilder;
        XuiProgressDialog localXuiProgressDialog = localBuilder
                .createDialog();
        localXuiProgressDialog.setCancelable(false);
        localXuiProgressDialog.setCanceledOnTouchOutside(false);
        Utils.showXuiProgressDialog(this, localXuiProgressDialog);
    }
}
