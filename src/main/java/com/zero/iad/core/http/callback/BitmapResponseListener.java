/*
 * Turns a successful response into a Bitmap and hands it to the subclass's onRequestSuccess on the
 * handler's looper thread. Raw bytes are decoded on the calling thread through a small InputStream
 * over a ByteBuffer, and only the finished bitmap is posted. A bitmap that is already built is
 * posted as it is. Both constructors leave the base handler set, so this class always posts and
 * never delivers on the calling thread.
 */
package com.zero.iad.core.http.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.zero.iad.core.http.request.RequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class BitmapResponseListener extends ResponseBaseListener {

    protected BitmapResponseListener() {
        super();
    }

    protected BitmapResponseListener(Looper looper) {
        super(looper);
    }

    /**
     * Read-only stream view of a ByteBuffer. Reads move the buffer's position forward, and mark
     * and reset work by saving and restoring that position, so the readlimit argument is not used.
     */
    private static class ByteBufferInputStream extends InputStream {

        private final ByteBuffer buffer;
        private int markPosition = -1;

        ByteBufferInputStream(final ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public int available() {
            return buffer.remaining();
        }

        @Override
        public int read() {
            return !buffer.hasRemaining() ? -1 : buffer.get() & 0xFF;
        }

        @Override
        public synchronized void mark(final int readlimit) {
            markPosition = buffer.position();
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        /**
         * Copies no more than the bytes left. With 10 bytes remaining and a length of 64, it reads
         * 10 and returns 10, and the next call returns -1.
         */
        @Override
        public int read(final byte[] bytes, final int offset, final int length) {
            final int remaining;
            if (!buffer.hasRemaining()) {
                remaining = -1;
            } else {
                remaining = Math.min(length, available());
                buffer.get(bytes, offset, remaining);
            }
            return remaining;
        }

        /**
         * Without an earlier mark, markPosition stays -1, so reset throws instead of moving the
         * buffer to position -1.
         */
        @Override
        public synchronized void reset() throws IOException {
            if (markPosition == -1) {
                throw new IOException("Cannot reset to unset mark position");
            }
            buffer.position(markPosition);
        }

        @Override
        public long skip(final long byteCount) {
            final long skipped;
            if (!buffer.hasRemaining()) {
                skipped = -1;
            } else {
                skipped = Math.min(byteCount, available());
                buffer.position((int) (buffer.position() + skipped));
            }
            return skipped;
        }

    }

    /**
     * 请求成功的回调方法
     */
    @Override
    public final void onServerRequestSuccess(final int statusCode,
                                             final Bitmap bitmap, final RequestBase request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(statusCode, bitmap, request);
            }
        });
    }

    @Override
    public final void onServerRequestSuccess(final int statusCode,
                                             final byte[] binaryData, final RequestBase request) {
        // Decoding happens here, before the post, so the looper thread only receives the result.
        // BitmapFactory returns null for data it cannot decode, and that null is passed on to
        // onRequestSuccess.
        final Bitmap bi = decodeBitmap(binaryData);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(statusCode, bi, request);
            }
        });
    }

    private Bitmap decodeBitmap(final byte[] imageData) {
        return BitmapFactory.decodeStream(wrapStream(ByteBuffer
                .wrap(imageData)));
    }

    private InputStream wrapStream(final ByteBuffer buffer) {
        return new ByteBufferInputStream(buffer);
    }

    /**
     * 请求成功的回调方法 
     *
     * @param statusCode
     * @param bitmap
     * @param request
     */
    public abstract void onRequestSuccess(int statusCode, Bitmap bitmap,
                                          RequestBase request);
}
