package com.telnovel.tudcsdk.utils;

import java.io.Serializable;

/**
 * How a list of names is indexed and searched: the index letter of a name, the text that sorts
 * it, and the normalized form of what the user types.
 */
public abstract class SearchFilter implements Serializable {

    public abstract char getAlpha(String str);

    public abstract String getFullSpell(String chStr);

    public abstract String getInputString(String inputStr);
}
