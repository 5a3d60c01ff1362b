/*
 * Edit text for a user id that refuses spaces and many symbol characters as they are typed, and
 * strips all whitespace from the whole field after a context-menu paste. Each constructor installs
 * one input filter through setEditTextInhibitInputSpace, which replaces the whole filter list. The
 * two constructors that take attributes first read, by reflection, the length limit set from those
 * attributes into a static field, so a LengthFilter can be added back after the replacement.
 */
package com.telnovel.tudcsdk.login.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.lang.reflect.Field;

public class UserIdCustomPasteEditText extends EditText {
    /**
     * Shared by all instances. The one-argument constructor does not refresh it, so it keeps the
     * limit read by the last attribute-based constructor, or 0 if none ran.
     */
    private static int mInputMaxLength = 0;

    public UserIdCustomPasteEditText(Context context) {
        super(context);
        setEditTextInhibitInputSpace(this);
    }

    public UserIdCustomPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before the filters are replaced, because setFilters drops the LengthFilter built
        // from the attributes.
        mInputMaxLength = getMaxLength();
        setEditTextInhibitInputSpace(this);
    }

    public UserIdCustomPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInputMaxLength = getMaxLength();
        setEditTextInhibitInputSpace(this);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            int start = getSelectionStart();// 获得粘贴前光标的开始位置
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String text = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(getContext()).toString().replaceAll("\\s*", "");
            boolean result = super.onTextContextMenuItem(id);// 当前面必须调用一句方法，完成真正的粘贴动作
            String value = getText().toString().replaceAll("\\s*", "");// 粘贴后的文本
            // The whole field is rewritten without whitespace, not only the pasted part; e.g.
            // pasting " 12 3" at the end of "a b" leaves "ab123" with the cursor at the end.
            setText(value);
            setSelection(value.length());
            // Returns true whatever super returned, since the text has been set here.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }


    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A source of exactly one space is dropped; otherwise only its first char is
                // checked against the symbol ranges, so "a b" passes whole. Returning null keeps
                // the source as given.
                if (source.length() > 0) {
                    String ts = source.toString();
                    if (ts.equals(" ")) {
                        return "";
                    }
                    char[] ca = new char[1];
                    ts.getChars(0, 1, ca, 0);
                    // Characters outside the Basic Multilingual Plane arrive as a surrogate pair,
                    // so the high surrogate in the first char falls in the D800 to DFFF range and
                    // the whole source is dropped.
                    if (isEmojiCharacter(ca[0])) {
                        return "";
                    }
                }
                return null;
            }
        };
        // With no limit read, only the space and symbol filter is set; otherwise the limit is kept
        // as a second filter.
        if (mInputMaxLength == 0) {
            editText.setFilters(new InputFilter[]{filter});
        } else {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(mInputMaxLength)});
        }
    }

    /**
     * Tests a single UTF-16 unit against fixed ranges of symbol, space, control, private-use,
     * variation-selector and surrogate values; any surrogate counts, so supplementary characters
     * are caught through their first unit.
     */
    static boolean isEmojiCharacter(char codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号与符号字体
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F// 中等数学空间
                || (codePoint >= 0x2065 && codePoint <= 0x206F)// 最后一个控制代码
                || (codePoint >= 0x2100 && codePoint <= 0x214F)// 字母符
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)// 杂项技术
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)// 杂项符号和箭头
                || (codePoint >= 0x2900 && codePoint <= 0x297F)
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)// 高低位替代
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)// 私有使用区
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)// 变异选择器
                || codePoint >= 0x10000;// Plane besides BMP
    }

    /**
     * 获取EditText的长度限制，通过获取InputFilter
     */
    public int getMaxLength() {
        // Scans the current filters for the platform LengthFilter and reads its private mMax
        // field. The result stays 0 when no such filter exists or reflection fails; if several
        // match, the last one wins.
        int maxLength = 0;
        try {
            InputFilter[] filters = getFilters();
            for (InputFilter filter : filters) {
                Class<? extends InputFilter> cls = filter.getClass();
                if (cls.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            Integer obj = (Integer) field.get(filter);
                            maxLength = obj;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxLength;
    }
}
