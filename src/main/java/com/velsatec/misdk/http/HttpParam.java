/*
 * Fluent request description read by HttpCommon. It holds a target given either as a full URL or
 * as scheme, host, port and a three-part path, plus query parameters, headers, multipart forms and
 * files, three timeouts and two callbacks. getURL returns the explicit URL unchanged if one was
 * set, otherwise the URI built from the parts, otherwise null. Each list stays null until its
 * first add call, so the getters can return null.
 */
package com.velsatec.misdk.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http请求参数
 *
 */
public class HttpParam {
    public static final int M_GET = 0;
    public static final int M_HEAD = 1;
    public static final int M_POST = 2;
    /**
     * In milliseconds; HttpCommon copies each of the three timeouts below straight into the
     * request's RequestConfig.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Stored as given; setMethod does not restrict it to the M_ constants.
     */
    private int mMethod = M_GET;
    /**
     * A value of -1 leaves the port out of the built URI. Any other value is written into it, so
     * the default 8080 appears explicitly even with the https scheme.
     */
    private int mPort = 8080;
    private String mURL;
    private String mHost = null;
    /**
     * The request path is mPrePath, mProjectName and mPath concatenated with no separator
     * handling. The defaults give "/webapp/RlkMi/", and setPath("/login") gives
     * "/webapp/RlkMi/login".
     */
    private String mPath = "/";
    public String mScheme = "http";
    private String mPrePath = "/webapp";
    public String mProjectName = "/RlkMi";
    private String filePath;

    private List<NameValuePair> mHeaders = null;

    /**
     * Appended only to the built URI, so these query parameters are ignored when an explicit URL
     * has been set.
     */
    private List<NameValuePair> mParams = null;
    private List<NameValuePair> mForms = null;
    private List<NameValuePair> mFiles = null;

    public int mConnectTimeout = DEFAULT_TIMEOUT;
    public int mReadTimeout = DEFAULT_TIMEOUT;
    public int mRequestTimeout = DEFAULT_TIMEOUT;

    private HttpResponseHandler mHttpResponseHandler;

    public HttpParam() {

    }

    public HttpParam setmPrePath(String mPrePath) {
        this.mPrePath = mPrePath;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public HttpParam setResponseHandler(HttpResponseHandler httpResponseHandler) {
        mHttpResponseHandler = httpResponseHandler;
        return this;
    }

    /**
     * HttpCommon.doPost hands this callback to the multipart entity.
     */
    private HttpCallback mHttpCallback;

    public HttpParam setCallback(HttpCallback callback) {
        mHttpCallback = callback;
        return this;
    }

    public HttpParam setURL(String url) {
        mURL = url;
        return this;
    }

    public HttpParam setProjectName(String projectName) {
        mProjectName = projectName;
        return this;
    }

    public HttpParam setMethod(int method) {
        mMethod = method;
        return this;
    }

    public HttpParam setScheme(String scheme) {
        mScheme = scheme;
        return this;
    }

    public HttpParam setHost(String host) {
        mHost = host;
        return this;
    }

    public HttpParam setPort(int port) {
        mPort = port;
        return this;
    }

    public HttpParam setPath(String path) {
        mPath = path;
        return this;
    }

    public HttpParam addParam(String key, String value) {
        if (mParams == null) {
            mParams = new ArrayList<NameValuePair>();
        }

        mParams.add(new BasicNameValuePair(key, value));

        return this;
    }

    public HttpParam addHeader(String name, String value) {
        if (mHeaders == null) {
            mHeaders = new ArrayList<NameValuePair>();
            // The first addHeader call inserts User-Client: Android ahead of the given header, so
            // any non-null header list starts with it. With no addHeader call, no headers are sent
            // at all.
            mHeaders.add(new BasicNameValuePair("User-Client", "Android"));
        }

        mHeaders.add(new BasicNameValuePair(name, value));

        return this;
    }

    public HttpParam addForm(String key, String value) {
        if (mForms == null) {
            mForms = new ArrayList<NameValuePair>();
        }

        mForms.add(new BasicNameValuePair(key, value));

        return this;
    }

    public HttpParam addFile(String key, String value) {
        if (mFiles == null) {
            mFiles = new ArrayList<NameValuePair>();
        }

        mFiles.add(new BasicNameValuePair(key, value));

        return this;
    }


    public HttpResponseHandler getResponseHandler() {
        return mHttpResponseHandler;
    }

    public HttpCallback getHttpCallback() {
        return mHttpCallback;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getURL() {
        if (mURL != null) {
            return mURL;
        }

        URI uri = getURI();
        if (uri != null) return uri.toString();

        return null;
    }

    public URI getURI() {
        // Without a host no URI is built, so getURL returns null unless setURL was used, and
        // HttpCommon's request methods then return null.
        if (mHost == null) {
            return null;
        }

        URIBuilder builder = null;

        if (mPort == -1) {
            builder = new URIBuilder()
                    .setScheme(mScheme)
                    .setHost(mHost)
                    .setPath(new StringBuilder().append(mPrePath).append(mProjectName).append(mPath).toString());
        } else {
            builder = new URIBuilder()
                    .setScheme(mScheme)
                    .setPort(mPort)
                    .setHost(mHost)
                    .setPath(new StringBuilder().append(mPrePath).append(mProjectName).append(mPath).toString());
        }

        if (builder != null) {
            if (mParams != null) {
                for (NameValuePair param : mParams) {
                    builder.addParameter(param.getName(), param.getValue());
                }
            }

            // A URISyntaxException from invalid parts is printed and turned into a null return.
            try {
                return builder.build();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getmPrePath() {
        return mPrePath;
    }

    public List<NameValuePair> getHeaders() {
        return mHeaders;
    }

    public List<NameValuePair> getForms() {
        return mForms;
    }

    public List<NameValuePair> getParams() {
        return mParams;
    }

    public List<NameValuePair> getFiles() {
        return mFiles;
    }

}
