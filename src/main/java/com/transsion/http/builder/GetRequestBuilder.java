/*
 * Turns the shared request settings into a GET call; it adds no fields of its own, so everything
 * given to GetCall comes from RequestBuilder.
 */
package com.transsion.http.builder;

import com.transsion.http.RequestCall;
import com.transsion.http.request.GetCall;
import com.transsion.http.request.HttpMethod;

/**
 * get request
 */
public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    public GetRequestBuilder() {
    }

    @Override
    public RequestCall build() {
        return new GetCall(url, tag, HttpMethod.GET, headers,
                logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, sslSocketFactory, hostNameVerifier).toRequestCall();
    }


}
