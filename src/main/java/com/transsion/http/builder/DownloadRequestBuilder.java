/*
 * Collects a save path, a resume flag and an Android Context on top of the shared request
 * settings, then hands them all to a DownloadCall sent with GET. Callers chain url, pathname and
 * resume, then finish with build, which reads the fields as they stand at that moment.
 */
package com.transsion.http.builder;

import android.content.Context;

import com.transsion.http.RequestCall;
import com.transsion.http.request.DownloadCall;
import com.transsion.http.request.HttpMethod;

/**
 * A simple way for creating download request
 * 断点续传，文件下载
 */

public class DownloadRequestBuilder extends RequestBuilder<DownloadRequestBuilder> {
    //断点续传的断点处文件路径
    private String savePath;
    //是否自动断点续传，默认：true
    private boolean resumeEnabled = true;

    private Context context;

    /**
     * 构造器
     * @param context
     */
    public DownloadRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * 设置断点续传的断点处文件路径
     * @param savePath
     */
    public DownloadRequestBuilder pathname(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * 是否自动断点续传，默认：true
     * @param resume
     */
    public DownloadRequestBuilder resume(boolean resume) {
        this.resumeEnabled = resume;
        return this;
    }

    @Override
    public RequestCall build() {
        // Unset fields reach DownloadCall as they are: savePath stays null unless pathname was
        // called, and resumeEnabled stays true unless resume(false) was called.
        return new DownloadCall(context, savePath, resumeEnabled, url, tag, HttpMethod.GET, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, sslSocketFactory, hostNameVerifier).toRequestCall();
    }
}
