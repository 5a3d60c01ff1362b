package com.telnovel.tudcsdk.login.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.telnovel.tudcsdk.Tudcsdk;

public class PasswordTextWatcher implements TextWatcher {

    private EditText mEditText;

    public PasswordTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * change 时候的监听，判断是否是粘贴密码，并去掉空格
     *
     * @param start  开始删除，没有删除则是末尾
     * @param before 删除了多少
     * @param count  添加了多少
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            return;
        }

        // More than one character inserted with nothing removed is treated as a paste; typing adds
        // one character at a time.
        if (count > 1 && before == 0) {
            ClipboardManager clipboardManager = (ClipboardManager) Tudcsdk.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemAt(0) != null
                    && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                String clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                // Every whitespace character is stripped from the clipboard text and the field text
                // before the one is looked for in the other; the field keeps the stripped text.
                clipboardText = clipboardText.replaceAll("\\s*", "");
                String fieldText = s.toString().replaceAll("\\s*", "");
                if (clipboardText != null && fieldText.contains(clipboardText)) {
                    mEditText.setText(fieldText);
                    mEditText.setSelection(fieldText.length());
                    return;
                }
                // Text that is not the clipboard's, such as autofill or a keyboard suggestion, is
                // kept and handled as typed text below.
            }
        }

        // Only the ASCII space is removed. setText calls this watcher again, and that call finds
        // no space and stops.
        if (s.length() > 0) {
            String str = s.toString();
            if (str.contains(" ")) {
                str = str.replace(" ", "");
                mEditText.setText(str);
                mEditText.setSelection(str.length());
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
