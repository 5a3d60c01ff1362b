package com.telnovel.tudcsdk.login.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Password field with the same rules as UserIdCustomPasteEditText: no spaces or symbol characters
 * are typed, and whitespace is stripped after a paste.
 */
public class PasswordCustomPasteEditText extends UserIdCustomPasteEditText {

    public PasswordCustomPasteEditText(Context context) {
        super(context);
    }

    public PasswordCustomPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordCustomPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
