/*
 * Holds one process-wide Apache HttpClient whose TLS context, socket registry, pooled connection
 * manager and default timeouts are all built in static initializers, and runs a single blocking
 * HEAD, GET or multipart POST request through it. Each request method takes its target from an
 * HttpParam: the explicit URL first, otherwise the URI built from its parts. It then applies that
 * param's three timeouts and headers, executes the request and returns the raw response. It
 * returns null when no URL can be formed or the call fails. The caller owns the returned response
 * and must close it so its connection goes back to the shared pool.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpHeadHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Http请求通用的初始化设置
 *
 */
public class HttpCommon {
    private static final String TAG = "HttpCommon";

    /**
     * Static blocks and field initializers run in textual order, so this context is initialized
     * before mSSLConnectionSocketFactory reads it on the next statement.
     */
    static SSLContext mSSLContext;

    static {
        try {
            // Passing null key managers and a null random source as well means the context takes
            // the platform defaults for all three, not only for trust.
            mSSLContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            mSSLContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();

        }
    }

    /**
     * Wraps the shared TLS context for https connections and checks the server hostname against
     * its certificate with the browser-compatible verifier.
     */
    static SSLConnectionSocketFactory mSSLConnectionSocketFactory = new SSLConnectionSocketFactory(
            mSSLContext, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);


    /**
     * Only http and https are registered, so a URL with any other scheme fails inside execute with
     * an IOException and the request methods return null.
     */
    static Registry<ConnectionSocketFactory> mRegistry = RegistryBuilder
            .<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", mSSLConnectionSocketFactory).build();


    static PoolingHttpClientConnectionManager mDefaultConnectionManager = new PoolingHttpClientConnectionManager(
            mRegistry);

    static SocketConfig mSocketConfig = SocketConfig.custom().setTcpNoDelay(true)
            .setSoKeepAlive(true).setSoReuseAddress(true).build();

    /**
     * A response with more than 200 headers or a header line longer than 2000 characters is
     * rejected while parsing, which also reaches the request methods as an IOException.
     */
    static MessageConstraints mMessageConstraints = MessageConstraints.custom()
            .setMaxHeaderCount(200).setMaxLineLength(2000).build();

    /**
     * Bytes that are malformed or unmappable in UTF-8 are dropped rather than failing the decode
     * of the status line and headers.
     */
    static ConnectionConfig mConnectionConfig = ConnectionConfig.custom()
            .setMessageConstraints(mMessageConstraints)
            .setMalformedInputAction(CodingErrorAction.IGNORE)
            .setUnmappableInputAction(CodingErrorAction.IGNORE).setCharset(Consts.UTF_8).build();

    static {
        // This runs before mHttpClient is built further down, so every pooled connection gets
        // TCP_NODELAY, keep-alive, address reuse, the header limits and UTF-8 decoding. With 20 as
        // both the total and the per-route limit, one host can take the whole pool. Once 20
        // responses are open and unclosed, the next request waits up to its connection-request
        // timeout for a free connection.
        mDefaultConnectionManager.setDefaultSocketConfig(mSocketConfig);
        mDefaultConnectionManager.setDefaultConnectionConfig(mConnectionConfig);
        mDefaultConnectionManager.setMaxTotal(20);
        mDefaultConnectionManager.setDefaultMaxPerRoute(20);
    }

    /**
     * Client-wide default of 30 seconds for connecting, for waiting on socket data and for leasing
     * a pooled connection, with a stale check before reuse. A request that sets its own
     * RequestConfig replaces this object as a whole rather than merging with it.
     */
    static RequestConfig mDefaultRequestConfig = RequestConfig.custom().setSocketTimeout(30000)
            .setConnectTimeout(30000).setConnectionRequestTimeout(30000)
            .setStaleConnectionCheckEnabled(true)
            .build();

    /**
     * With retries off, a failed request is sent only once. With compression off, no
     * Accept-Encoding is added and bodies are read exactly as sent. With connection state off,
     * pooled connections carry no user token. useSystemProperties picks up JVM settings such as
     * the proxy properties.
     */
    static CloseableHttpClient mHttpClient = HttpClients.custom()
            .setConnectionManager(mDefaultConnectionManager)
            .setDefaultRequestConfig(mDefaultRequestConfig)
            .disableAutomaticRetries()
            .disableConnectionState()
            .disableContentCompression()
            .useSystemProperties()
            .build();

    /**
     * Sends a HEAD request. Unlike doGet and doPost, its RequestConfig starts as a copy of the
     * client default, so the stale check is kept and only the three timeouts are replaced.
     */
    public static CloseableHttpResponse doHead(HttpParam param) {
        HttpResult httpResult = new HttpResult();
        CloseableHttpResponse httpResponse = null;

        // getURL already falls back to getURI itself, so strUrl stays null only when no URL was
        // set and the URI cannot be built, for example when no host was given.
        String strUrl = param.getURL();
        if (strUrl == null) {
            URI uri = param.getURI();
            if (uri != null) strUrl = uri.toString();
        }

        if (strUrl == null) {
            L.e("url not exist");
            return httpResponse;
        }

        HttpHeadHC4 httpRequest = new HttpHeadHC4(strUrl);

        // With HttpParam defaults all three values are 30000 ms, the same as the client default.
        RequestConfig reqConfig = RequestConfig.copy(mDefaultRequestConfig)
                .setConnectTimeout(param.mConnectTimeout)
                .setSocketTimeout(param.mReadTimeout)
                .setConnectionRequestTimeout(param.mRequestTimeout).build();

        httpRequest.setConfig(reqConfig);

        if (param != null) {
            List<NameValuePair> lstHeader = param.getHeaders();
            if (lstHeader != null) {
                for (NameValuePair header : lstHeader) {
                    httpRequest.addHeader(header.getName(), header.getValue());
                }
            }
        }

        try {
            // Both caught failure kinds, which include timeouts and refused connections, end in a
            // null return that the caller must check before reading the response.
            httpResponse = mHttpClient.execute(httpRequest, HttpClientContext.create());
        } catch (ClientProtocolException e) {
            httpResponse = null;
            e.printStackTrace();
        } catch (IOException e) {
            httpResponse = null;
            e.printStackTrace();
        }

        return httpResponse;
    }

    /**
     * Sends a GET. When the URL is built from host and path, its query string already carries the
     * addParam pairs. Every exception thrown by execute is caught here, not only I/O ones, so any
     * failure ends in null.
     */
    public static CloseableHttpResponse doGet(HttpParam param) {

        HttpResult httpResult = new HttpResult();
        CloseableHttpResponse httpResponse = null;

        String strUrl = param.getURL();
        if (strUrl == null) {
            URI uri = param.getURI();
            if (uri != null) strUrl = uri.toString();
        }

        if (strUrl == null) {
            L.e("url not exist");
            return httpResponse;
        }

        HttpGetHC4 httpRequest = new HttpGetHC4(strUrl);

        // Built with custom() instead of copied, so this request's config holds just the three
        // timeouts and replaces the client default whole, without its stale check.
        RequestConfig reqConfig = RequestConfig.custom()
                .setConnectTimeout(param.mConnectTimeout)
                .setSocketTimeout(param.mReadTimeout)
                .setConnectionRequestTimeout(param.mRequestTimeout).build();

        httpRequest.setConfig(reqConfig);

        if (param != null) {
            List<NameValuePair> lstHeader = param.getHeaders();
            if (lstHeader != null) {
                for (NameValuePair header : lstHeader) {
                    httpRequest.addHeader(header.getName(), header.getValue());
                }
            }
        }
        L.e("response start--  " + Util.getNowDate(System.currentTimeMillis()));
        try {
            httpResponse = mHttpClient.execute(httpRequest, HttpClientContext.create());
        } catch (ClientProtocolException e) {
            httpResponse = null;
            e.printStackTrace();
        } catch (IOException e) {
            httpResponse = null;
            e.printStackTrace();
        } catch (Exception e) {
            httpResponse = null;
            e.printStackTrace();
        }
        L.e("response end--  " + Util.getNowDate(System.currentTimeMillis()));
        return httpResponse;

    }

    /**
     * Sends a multipart POST. Each form pair becomes a UTF-8 text part and each file pair becomes
     * a file part read from the path in its value, all inside one MultipartEntityExt that also
     * receives the callback, URL and param.
     */
    public static CloseableHttpResponse doPost(HttpParam param) {
        HttpResult httpResult = new HttpResult();
        CloseableHttpResponse httpResponse = null;

        String strUrl = param.getURL();
        if (strUrl == null) {
            URI uri = param.getURI();
            if (uri != null) strUrl = uri.toString();
        }

        if (strUrl == null) {
            L.e("url not exist");
            return httpResponse;
        }

        HttpPostHC4 httpRequest = new HttpPostHC4(strUrl);

        // As in doGet, this config replaces the client default entirely and carries only the three
        // timeouts.
        RequestConfig reqConfig = RequestConfig.custom()
                .setConnectTimeout(param.mConnectTimeout)
                .setSocketTimeout(param.mReadTimeout)
                .setConnectionRequestTimeout(param.mRequestTimeout).build();

        httpRequest.setConfig(reqConfig);

        if (param != null) {
            List<NameValuePair> lstHeader = param.getHeaders();
            if (lstHeader != null) {
                for (NameValuePair header : lstHeader) {
                    httpRequest.addHeader(header.getName(), header.getValue());
                }
            }
            MultipartEntityExt mpEntity = new MultipartEntityExt();
            mpEntity.setCallback(param.getHttpCallback());//初始化上传进度回调
            mpEntity.setUrl(param.getURL());
            mpEntity.setParam(param);

            List<NameValuePair> lstForm = param.getForms();
            if (lstForm != null) {
                for (NameValuePair form : lstForm) {
                    try {
                        // A form whose body cannot be built (or whose value is null) is
                        // skipped, and the remaining parts are still sent.
                        mpEntity.addPart(form.getName(),
                                new StringBody(form.getValue(), Consts.UTF_8));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The value is used as a filesystem path, and the file is read only when the entity is
            // written during execute, so a read failure there surfaces as an IOException and a
            // null return.
            List<NameValuePair> lstFile = param.getFiles();
            if (lstFile != null) {
                for (NameValuePair file : lstFile) {
                    mpEntity.addPart(file.getName(),
                            new FileBody(new File(file.getValue())));
                }
            }

            long mChunkLength = mpEntity.getContentLength();
            L.e( "multipart length = "
                    + mChunkLength);
            // The entity is attached only when its reported length is positive; otherwise the POST
            // is sent without a body.
            if (mChunkLength > 0) {
                httpRequest.setEntity(mpEntity);
            }
        }
        L.e("response start--  " + Util.getNowDate(System.currentTimeMillis()));
        try {
            // Only ClientProtocolException and IOException are caught here, so any other exception
            // thrown by execute propagates to the caller.
            httpResponse = mHttpClient.execute(httpRequest, HttpClientContext.create());

        } catch (ClientProtocolException e) {
            httpResponse = null;
            e.printStackTrace();
        } catch (IOException e) {
            httpResponse = null;
            e.printStackTrace();
        }
        L.e("response end--  " + Util.getNowDate(System.currentTimeMillis()));
        return httpResponse;
    }
}
