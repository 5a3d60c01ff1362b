/*
 * Callback that receives click information so a click can be intercepted.
 */
package com.zero.iad.core.impl;

import com.zero.iad.core.bean.IntercaptInfor;

public interface Intercept {
    void onclickIntercept(final IntercaptInfor infor);
}
