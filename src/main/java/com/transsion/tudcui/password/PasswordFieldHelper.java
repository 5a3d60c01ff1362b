/*
 * Sets up the password field and eye icon found under a given root view; construct the helper,
 * then call init. The eye icon switches the field between plain and masked text, tracks the state
 * in passwordVisible and keeps the cursor at the end. The field blocks long press and the
 * text-selection action mode. When it loses focus, it shows an error if the password is too short
 * or lacks a lowercase letter or digit.
 */
package com.transsion.tudcui.password;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.transsion.core.CoreUtil;
import com.transsion.tudcui.R;

/**
 * Sets up the password field: strength check on focus loss and a visibility toggle.
 */
public final class PasswordFieldHelper {

    private EditText passwordEdit;
    private ImageView eyeIcon;
    /**
     * Starts false, so the first tap shows the password in plain text.
     */
    private boolean passwordVisible = false;

    private final View rootView;

    public PasswordFieldHelper(View rootView) {
        this.rootView = rootView;
    }

    public final void init() {
        // Must run first; the other two steps use the views it looks up.
        initView();
        initPasswordEdit();
        initEyeIcon();
    }

    private void initView() {
        passwordEdit = rootView.findViewById(R.id.et_password);
        eyeIcon = rootView.findViewById(R.id.login_eye_logo);
    }

    private void initEyeIcon() {
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                passwordEdit.requestFocus();
                // Switches the display mode and the icon drawable to match the new state.
                if (passwordVisible == false) {
                    //password visible
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setBackground(CoreUtil.getContext().getResources().getDrawable(R.drawable.eye_visible));
                } else {                                           //password invisible
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setBackground(CoreUtil.getContext().getResources().getDrawable(R.drawable.eye_invisible));
                }

                //changing condition
                passwordVisible = !passwordVisible;

                //set editext cursor to end
                passwordEdit.postInvalidate();
                // Puts the cursor back at the end of the text after the display switch.
                CharSequence text = passwordEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }

    private void initPasswordEdit() {
        // Places the cursor after any text already in the field.
        passwordEdit.setSelection(passwordEdit.getText().length());
        passwordEdit.setLongClickable(false);
        // Stops the keyboard from opening its full-screen extract editor.
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Returning false from onCreateActionMode means the cut, copy and paste menu never opens;
        // together with setLongClickable(false), this blocks copying the password.
        passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public final void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordEdit.getText().toString();
                    // An empty field shows no error.
                    if (!"".equals(password) && password != null) {
                        // Requires at least one lowercase letter and one digit. The length check
                        // comes first: "a1" gets the length error, "abc123" passes, and "ABC123"
                        // or "abcdef" gets the too-weak error.
                        Boolean logic = password.matches(".*?[a-z]+.*?") && password.matches(".*?[\\d]+.*?");
                        if (password.length() < 6) {
                            passwordEdit.setError(CoreUtil.getContext().getString(R.string.regist_password_pwdlength_info_error));
                        } else if (!logic) {
                            passwordEdit.setError(CoreUtil.getContext().getString(R.string.password_too_weak));
                        }
                    }
                }
            }
        });
    }
}
