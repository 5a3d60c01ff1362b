/*
 * Builds a progress Dialog from cust_progress_dialog_material that shows an optional title and a
 * message. The Builder stores text, and the first createDialog call inflates the layout, binds the
 * text and caches the dialog. Later calls return that same dialog, and getDialog and isDialogShow
 * read it.
 */
package com.velsatec.xcloud.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatec.xcloud.R;

public class XuiProgressDialog extends Dialog {

    public XuiProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        /**
         * Null until createDialog runs; getDialog returns this field directly, so it can give
         * null.
         */
        private XuiProgressDialog mDialog;
        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            mMessage = mContext.getString(message);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        public XuiProgressDialog createDialog() {
            if (mDialog == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mDialog = new XuiProgressDialog(mContext);
                View layout = inflater.inflate(R.layout.cust_progress_dialog_material, null);
                mDialog.addContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // set the dialog title
                TextView contentTitle = (TextView) layout.findViewById(R.id.progress_title);
                TextView contentMessage = (TextView) layout.findViewById(R.id.progress_message);
                // The title view is shown only for non-empty text and is otherwise removed with
                // GONE, so no blank line remains. An empty message, by contrast, keeps the
                // layout's own text.
                if (!TextUtils.isEmpty(mTitle)) {
                    contentTitle.setVisibility(View.VISIBLE);
                    contentTitle.setText(mTitle);
                } else {
                    contentTitle.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mMessage)) {
                    contentMessage.setText(mMessage);
                }
                // A view passed to setContentView replaces the inflated layout as the dialog's
                // content, so the title and message bound above are then not shown.
                mDialog.setContentView(mContentView != null ? mContentView : layout);
            }
            return mDialog;
        }

        /**
         * Returns false before createDialog, and afterwards the cached dialog's showing state.
         */
        public boolean isDialogShow() {
            return mDialog != null ? mDialog.isShowing() : false;
        }

        public XuiProgressDialog getDialog() {
            return mDialog;
        }
    }
}
