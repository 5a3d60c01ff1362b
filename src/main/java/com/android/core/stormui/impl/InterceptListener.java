/*
 * Declares six callbacks that carry nothing, an int code, an IntercaptInfor, a map of custom
 * string parameters, a cancel, or a result map.
 */
package com.android.core.stormui.impl;

import com.zero.iad.core.bean.IntercaptInfor;

import java.util.HashMap;

public interface InterceptListener {
    void onIntercept();

    void onInterceptCode(int code);

    void onInterceptInfo(IntercaptInfor info);

    void onInterceptParams(HashMap<String, String> customParames);

    void onInterceptCancel();

    void onInterceptResult(HashMap<String, String> result);
}
