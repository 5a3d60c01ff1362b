/*
 * Wraps one built Request2 and passes itself to a DefaultDispatcher when executed. Callers can
 * also get the request, a UriRequest view of it, or a disk cache built from its cache config.
 */
package com.transsion.http;

import com.transsion.http.cache.DiskCacheBuilder;
import com.transsion.http.cache.DiskCache;
import com.transsion.http.dispatcher.DefaultDispatcher;
import com.transsion.http.dispatcher.Dispatcher;
import com.transsion.http.request.RequestBuilder;
import com.transsion.http.request.Request2;
import com.transsion.http.request.UriRequest;
import com.transsion.http.impl.IHttpCallback;

public class RequestCall {
    private final Request2 request;

    private Dispatcher dispatcher;

    private DiskCache diskCache;

    public RequestCall(RequestBuilder builder) {
        request = builder.build();
        dispatcher = new DefaultDispatcher();
    }

    /**
     * 获取磁盘缓存
     */
    public DiskCache getDiskCache() {
        // Builds a new DiskCache on each call when a cache config exists; without one it returns
        // the last cache built, or null if none was.
        if (request.getCacheConfig() != null) {
            diskCache = new DiskCacheBuilder(request.getCacheConfig())
                    .build();
        }

        return diskCache;
    }


    public UriRequest getUriRequest() {
        return new UriRequest(request);
    }

    public Request2 getRequest() {
        return request;
    }

    /*****************************callback***************************************/
    public void execute(IHttpCallback callback) {
        dispatcher.dispatch(this, callback);
    }

    public void execute() {
        // Runs without a callback by passing null to the dispatcher.
        execute(null);
    }
}
