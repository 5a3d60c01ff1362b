/*
 * Extends HttpClient's MultipartEntity to report upload progress while the body is written.
 * writeTo wraps the target stream in a counting filter that sends 0 at the start and then the
 * cumulative byte count after every write. Progress goes to the callback of the HttpParam given
 * through setParam, read again on each write; without a param nothing is reported.
 */
package com.velsatec.misdk.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartEntityExt extends MultipartEntity {
	private HttpCallback mHttpCallback;
	private long mTransmitedSize;
	private String url;
	private HttpParam param;

	public HttpParam getParam() {
		return param;
	}

	public void setParam(HttpParam httpParam) {
		this.param = httpParam;
	}

	public void setCallback(HttpCallback httpCallback) {
		mHttpCallback = httpCallback;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MultipartEntityExt() {
		super();
	}

	public MultipartEntityExt(HttpMultipartMode mode) {
		super(mode);
	}

	public MultipartEntityExt(HttpMultipartMode mode, String boundary,
			Charset charset) {
		super(mode, boundary, charset);
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each call wraps the stream anew and the filter's constructor resets the count, so a
		// repeated writeTo reports from 0 again.
		super.writeTo(new CountingOutputStream(outstream));
	}

	// reports the number of bytes written so far to the upload callback
	class CountingOutputStream extends FilterOutputStream {
		public CountingOutputStream(OutputStream out) {
			super(out);
			mTransmitedSize = 0;
			if (param != null && param.getHttpCallback() != null) {
				param.getHttpCallback().httpUploadProcess(mTransmitedSize);
			}
		}

		@Override
		public void write(byte[] buffer, int offset, int len) throws IOException {
			out.write(buffer, offset, len);

			mTransmitedSize += (long) len;
			if (param != null && param.getHttpCallback() != null) {
				param.getHttpCallback().httpUploadProcess(mTransmitedSize);
			}
		}

		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			mTransmitedSize += 1L;
			if (param != null && param.getHttpCallback() != null) {
				param.getHttpCallback().httpUploadProcess(mTransmitedSize);
			}
		}

	}
}
