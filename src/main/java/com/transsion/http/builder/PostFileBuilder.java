/*
 * Builds a POST call with a file body by passing the stored content string to PostCall with
 * BodyType.FILE, along with the shared settings.
 */
package com.transsion.http.builder;

import com.transsion.http.RequestCall;
import com.transsion.http.request.BodyType;
import com.transsion.http.request.HttpMethod;
import com.transsion.http.request.PostCall;

/**
 * post文件
 */
public class PostFileBuilder extends RequestBuilder<PostFileBuilder> {
    protected String content;

    /**
     * 上传文件的文件路径
     */
    public PostFileBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // If content was never set, null is passed as the body.
        return new PostCall(url, tag, HttpMethod.POST, headers, content, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, BodyType.FILE, sslSocketFactory, hostNameVerifier).toRequestCall();
    }
}
