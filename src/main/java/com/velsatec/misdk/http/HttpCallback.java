package com.velsatec.misdk.http;

/**
 * Http回调接口
 *
 */
public interface HttpCallback {
    // 内容回调
    public void httpResult(HttpResult result);

    // 下载进度回调
    public void httpDownloadProcess(long process);

    //文件上传进度回调
    public void httpUploadProcess(long process);
}
