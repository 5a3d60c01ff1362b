package com.transsion.http.dispatcher;

import com.transsion.http.RequestCall;
import com.transsion.http.impl.IHttpCallback;

public interface Dispatcher {

    /**
     * Runs the call and reports to callback, which may be null.
     */
    void dispatch(RequestCall call, IHttpCallback callback);
}
