/*
 * Builds a confirm-style Dialog whose title, message and up to two buttons are filled into a
 * layout with fixed view ids. Setters on the nested Builder only store text and listeners. One of
 * the two createDialog overloads then binds them into either a caller's view or a freshly inflated
 * standard layout and caches the result. The first createDialog call fixes the dialog, so every
 * setter has to run before it, and isDialogShow reports on that cached instance.
 */
package com.velsatec.xcloud.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatec.xcloud.R;

public class XuiDialog extends Dialog {


    public XuiDialog(Context context) {
        super(context);

    }
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveBtnTxt;
        private String mNegativeBtnTxt;
        private DialogInterface.OnClickListener mPositiveBtnClickListener;
        private DialogInterface.OnClickListener mNegativeBtnClickListener;
        private View mContentView;
        /**
         * Cached result of the first createDialog call; while it is non-null, both overloads
         * return it unchanged and ignore any setter values stored later.
         */
        private XuiDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * The string resource id is resolved right away, so the Context must already be usable
         * when this setter is called.
         */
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

        /**
         * Button text is upper-cased when stored, e.g. "Ok" becomes "OK"; the String overloads
         * call toUpperCase on their argument, so null text throws there.
         */
        public Builder setPosBtn(int textId, DialogInterface.OnClickListener listener) {
            mPositiveBtnTxt = mContext.getString(textId).toUpperCase();
            mPositiveBtnClickListener = listener;
            return this;
        }

        public Builder setPosBtn(String text, DialogInterface.OnClickListener listener) {
            mPositiveBtnTxt = text.toUpperCase();
            mPositiveBtnClickListener = listener;
            return this;
        }

        public Builder setNegBtn(int textId, DialogInterface.OnClickListener listener) {
            mNegativeBtnTxt = mContext.getString(textId).toUpperCase();
            mNegativeBtnClickListener = listener;
            return this;
        }

        public Builder setNegBtn(String text, DialogInterface.OnClickListener listener) {
            mNegativeBtnTxt = text.toUpperCase();
            mNegativeBtnClickListener = listener;
            return this;
        }

        /**
         * The caller's view must contain TextViews with ids alert_title and content_message and
         * Buttons with ids button_pos and button_neg; a missing id makes findViewById return null
         * and the next setText call throws.
         */
        public XuiDialog createDialog(View contentView) {
            if (mDialog == null) {
                mDialog = new XuiDialog(mContext);
                mDialog.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView contentTitle = (TextView) contentView.findViewById(R.id.alert_title);
                TextView contentMessage = (TextView) contentView.findViewById(R.id.content_message);
                Button contentPosBtn = (Button) contentView.findViewById(R.id.button_pos);
                Button contentNegBtn = (Button) contentView.findViewById(R.id.button_neg);
                contentTitle.setText(mTitle);
                // Null or empty button text removes the button with GONE instead of leaving a
                // blank button; text without a listener still shows but does nothing when clicked.
                if (!TextUtils.isEmpty((mPositiveBtnTxt))) {
                    contentPosBtn.setText(mPositiveBtnTxt);
                    if (mPositiveBtnClickListener != null) {
                        contentPosBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener gets the dialog itself and BUTTON_POSITIVE, as with
                                // the platform dialogs; nothing here dismisses the dialog on a
                                // click, so the listener has to do that if it is wanted.
                                mPositiveBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }
                } else {
                    contentPosBtn.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mNegativeBtnTxt)) {
                    contentNegBtn.setText(mNegativeBtnTxt);
                    if (mNegativeBtnClickListener != null) {
                        contentNegBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNegativeBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }
                } else {
                    contentNegBtn.setVisibility(View.GONE);
                }
                // A null or empty message leaves content_message with whatever text the layout
                // already gives it.
                if (!TextUtils.isEmpty(mMessage)) {
                    contentMessage.setText(mMessage);
                }
                mDialog.setContentView(contentView);
            }
            return mDialog;
        }

        /**
         * Runs the same binding steps as createDialog(View), but on a fresh inflation of
         * cust_alert_dialog_material instead of a caller's view.
         */
        public XuiDialog createDialog() {
            if (mDialog == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mDialog = new XuiDialog(mContext);
                // Inflating with a null parent means the root's own layout params are not applied;
                // the LinearLayout params passed next give it full width and content height
                // instead.
                View layout = inflater.inflate(R.layout.cust_alert_dialog_material, null);
                mDialog.addContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // set the dialog title
                TextView contentTitle = (TextView) layout.findViewById(R.id.alert_title);
                TextView contentMessage = (TextView) layout.findViewById(R.id.content_message);
                Button contentPosBtn = (Button) layout.findViewById(R.id.button_pos);
                Button contentNegBtn = (Button) layout.findViewById(R.id.button_neg);
                contentTitle.setText(mTitle);
                if (!TextUtils.isEmpty((mPositiveBtnTxt))) {
                    contentPosBtn.setText(mPositiveBtnTxt);
                    if (mPositiveBtnClickListener != null) {
                        contentPosBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPositiveBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }
                } else {
                    contentPosBtn.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mNegativeBtnTxt)) {
                    contentNegBtn.setText(mNegativeBtnTxt);
                    if (mNegativeBtnClickListener != null) {
                        contentNegBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNegativeBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }
                } else {
                    contentNegBtn.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mMessage)) {
                    contentMessage.setText(mMessage);
                }
                mDialog.setContentView(layout);
            }
           return mDialog;
        }

        /**
         * Returns false until createDialog has run, and afterwards whatever Dialog.isShowing
         * reports for the cached dialog.
         */
        public boolean isDialogShow() {
            return mDialog != null ? mDialog.isShowing() : false;
        }

    }
}
