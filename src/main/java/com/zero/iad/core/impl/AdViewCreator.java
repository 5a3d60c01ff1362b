/*
 * Contract for adapters that build their ad view, sized by an integer type.
 */
package com.zero.iad.core.impl;

import android.content.Context;
import android.view.View;

public interface AdViewCreator {


    void setAdSize(int type);

    View createView(Context context);

}
