/*
 * Supplies letter-index rules for a search filter: each string is keyed by its first ASCII letter
 * in uppercase, and anything else falls under '#'.
 */
package com.telnovel.tudcsdk.utils;

import android.text.TextUtils;

public class DefaultSearch extends SearchFilter {


    private static final long serialVersionUID = 1L;

    @Override
    public char getAlpha(String str) {
        char s = '#';
        if (TextUtils.isEmpty(str))
            return s;
        s = str.charAt(0);
        if (s >= 'A' && s <= 'Z')
            return s;
        else if (s >= 'a' && s <= 'z') {
            // Subtracting 32 maps ASCII lowercase to uppercase, so 'b' (98) becomes 'B' (66).
            return (char) (s - 32);
        }
        return '#';
    }

    @Override
    public String getFullSpell(String chStr) {
        if ('#' == getAlpha(chStr)) {
            return "|";
        } else {
            return chStr.toUpperCase();
        }
    }

    @Override
    public String getInputString(String inputStr) {
        return inputStr.toUpperCase();
    }


}
