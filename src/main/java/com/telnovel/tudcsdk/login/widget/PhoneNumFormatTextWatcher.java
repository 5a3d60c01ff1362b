package com.telnovel.tudcsdk.login.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a phone number in groups of 3, 4 and 4 digits ("138 0013 8000") while it is typed; text
 * that is not only digits (an e-mail address) is left as typed, without spaces.
 * Callers strip the spaces again with PhoneNumUtils.removeSpaceInPhoneNum.
 */
public class PhoneNumFormatTextWatcher implements TextWatcher {
    private final EditText mEditText;

    public PhoneNumFormatTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            return;
        }
        String digits = s.toString().replaceAll("\\s*", "");
        // Only a phone number's digits are grouped; other text (an e-mail address) keeps no
        // group spaces.
        boolean phoneNumber = digits.matches("\\d*");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (phoneNumber && (i == 3 || (i > 3 && (i - 3) % 4 == 0))) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // setText calls this watcher again; the second call finds the text already formatted.
        if (!formatted.toString().equals(s.toString())) {
            mEditText.setText(formatted);
            mEditText.setSelection(formatted.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
