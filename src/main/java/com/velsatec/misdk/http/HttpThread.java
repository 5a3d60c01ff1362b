/*
 * Runs one HTTP request on a background thread. The param's method code picks GET, HEAD or POST,
 * and the response handler turns the response, or a null with error -1, into an HttpResult. That
 * result is posted to the Android Handler. Finally the URL key is removed from HttpThreadPool and
 * HttpThreadPool2 so those pools accept that URL again.
 */
package com.velsatec.misdk.http;

import android.os.Handler;
import android.os.Message;

import com.velsatec.misdk.utils.L;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;

public class HttpThread extends Thread {
	private HttpParam mHttpParam = null;
	private Handler mHandler = null;

	public HttpThread(HttpParam param, Handler handler) {
		mHttpParam = param;
		mHandler = handler;
	}

	public void run() {
		HttpResult result = new HttpResult();
		CloseableHttpResponse httpResponse = null;
        L.e("type--" + mHttpParam.getURL());
        String fileLocalPath = mHttpParam.getFilePath();
        // Only an existing file adds the header, with its byte count as the value; any exception
        // is swallowed so the request still goes out without it.
        if (fileLocalPath != null && fileLocalPath.length() > 0) {
        	try {
        		File file = new File(fileLocalPath);
                if (file.exists()) {
                	mHttpParam.addHeader("range", file.length()+"");
                }
			} catch (Exception e) {
			}
        }
		// 0 = GET, 1 = HEAD, 2 = POST
		switch (mHttpParam.getMethod()) {
		// Any other method code matches no case and leaves httpResponse null, which the else
		// branch below reports as error -1.
		case 0:
			httpResponse = HttpCommon.doGet(mHttpParam);
			break;
		case 1:
			httpResponse = HttpCommon.doHead(mHttpParam);
			break;
		case 2:
			httpResponse = HttpCommon.doPost(mHttpParam);
			break;
		}

		HttpResponseHandler responseHandler = mHttpParam
				.getResponseHandler();
		if (responseHandler == null) {
			responseHandler = new HttpResponseHandler();
		}
		
		L.e("type--" + mHttpParam.getURL()+"   response--"+httpResponse);
		
		responseHandler.setCallback(mHttpParam.getHttpCallback());
		if (httpResponse != null) {
			responseHandler.handler(result, httpResponse);
			try {
				httpResponse.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result.mErrorNo = -1;
			responseHandler.handler(result, null);
		}
		L.e("mHandler--" + mHandler + "    result--"
				+ result.mErrorNo+"   url--"+getKey());
		result.mHttpCallback = mHttpParam.getHttpCallback();
		if (mHandler != null) {
			// message id under which the result is delivered to the handler
			Message msg = mHandler.obtainMessage(3743829,
					result);
			mHandler.sendMessage(msg);
		}
		L.e("remove--"+getKey());
		HttpThreadPool.getHttpThreadPool().removeThread(getKey());
		HttpThreadPool2.getHttpThreadPool().removeThread(getKey());
	}
	
	public String getKey() {
		return mHttpParam.getURL();
	}
	
	public HttpParam getHttpParam() {
		return mHttpParam;
	}
}
