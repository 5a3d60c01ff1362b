/*
 * Reads a response body in one of three ways: whole as a string, whole as a decoded Bitmap, or
 * streamed into a file while reporting the running byte count to an HttpCallback. handler only
 * reads the body as text and logs it; the protected readers are open to subclasses. A file
 * download can be stopped between chunks by this object's flag or by the shared Constants.is flag.
 */
package com.velsatec.misdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsatec.misdk.app.Constants;
import com.velsatec.misdk.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * Http请求回调处理
 *
 */
public class HttpResponseHandler {
    private static final String TAG = "HttpResponseHandler";
    private static final int BUFFER_SIZE = 4096;
    private HttpCallback mHttpCallback;
    /**
     * Polled once per chunk by writeResponseFile, so setting it stops a download only at the next
     * chunk boundary.
     */
    private boolean isCancel;

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setCallback(HttpCallback callback) {
        mHttpCallback = callback;
    }

    public void handler(HttpResult result, CloseableHttpResponse response) {
        String content = getChunkedContent(response);

        L.e(TAG, "" + content);
    }

    /**
     * Buffers the whole body before decoding. It returns null on an IOException, and BitmapFactory
     * also returns null for bytes it cannot decode.
     */
    protected Bitmap getBitmapContent(HttpResponse response) {
        try {
            InputStream is = response.getEntity().getContent();
            long len = response.getEntity().getContentLength();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buf = new byte[BUFFER_SIZE];
            int readBytes = 0;
            while ((readBytes = is.read(buf, 0, BUFFER_SIZE)) > 0) {
                baos.write(buf, 0, readBytes);
            }

            buf = baos.toByteArray();

            return BitmapFactory.decodeByteArray(buf, 0, buf.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Buffers the whole body in memory and decodes it with the platform default charset, not the
     * charset the response declares. Returns null on an IOException.
     */
    protected String getChunkedContent(HttpResponse response) {
        try {
            InputStream is = response.getEntity().getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int readBytes = 0;
            while ((readBytes = is.read(buf, 0, BUFFER_SIZE)) > 0) {
                baos.write(buf, 0, readBytes);
            }

            String result = new String(baos.toByteArray());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 内容输出到文件
     *
     * @param response
     * @param fos
     * @return 0 正常 -1 失败
     */
    protected int writeResponseFile(HttpResponse response, FileOutputStream fos) {
        long pastBytes = 0;
        long totalBytes = 0;

        // For "bytes 100-199/1000" the split yields four pieces, so pastBytes starts at 100 and
        // totalBytes is 1000, and progress counts from the resumed offset. Any other piece count
        // leaves both values at 0.
        Header header = response.getFirstHeader("Content-Range");
        if (header != null) {
            String value = header.getValue();
            L.e(TAG, "Content-Range = " + value);
            // The character class is the range from space to '/', which covers space, '-' and '/'
            // along with the punctuation between them.
            Pattern pattern = Pattern.compile("[ -/]");
            String[] result = pattern.split(value);
            if (result.length == 4) {
                pastBytes = Long.parseLong(result[1]);
                totalBytes = Long.parseLong(result[3]);
            }
        } else {
            // Without Content-Range the total is the Content-Length, which is negative when the
            // length is unknown. Either way, totalBytes is only logged.
            totalBytes = response.getEntity().getContentLength();
        }

        L.e(TAG, "total length = " + totalBytes);

        int readBytes = 0;
        try {
            InputStream is = response.getEntity().getContent();
            byte[] buf = new byte[BUFFER_SIZE];
            while ((readBytes = is.read(buf, 0, BUFFER_SIZE)) > 0) {
                pastBytes += readBytes;

                try {
                    fos.write(buf, 0, readBytes);

                    if (mHttpCallback != null) {
                        // Reports the absolute byte count after each write: a download resumed at
                        // 100 reports 4196 after its first 4096-byte chunk.
                        mHttpCallback.httpDownloadProcess(pastBytes);
                    }

                    // Cancel is checked once per chunk and returns -1; the finally closes fos.
                    if (isCancel()) {
                        return -1;
                    }

                    // Unlike isCancel, this shared flag is reset when it stops a download, so
                    // setting it once stops only the next download that reaches this check.
                    if (Constants.is) // 判断下载是否被取消
                    {
                        Constants.is = false;
                        return -1;
                    }
                } catch (IOException e) {
                    L.e("IOException--" + e.toString());
                    e.printStackTrace();
                    fos.close();
                    return -1;
                }
            }
            fos.close();
            // 0 means the stream ended normally; every error or cancel path returns -1, and the
            // finally closes fos in each case.
            return 0;
        } catch (SocketTimeoutException ex) {
            L.e("SocketTimeoutException--" + ex.toString());
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            L.e("IOException2--" + e.toString());
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }
}
