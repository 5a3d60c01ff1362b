/*
 * Exposes the Android Context that a view hands to its presenter.
 */
package com.transsion.tudcthird.base;

import android.content.Context;

public interface ContextProvider<T> {
    Context getContext();
}
