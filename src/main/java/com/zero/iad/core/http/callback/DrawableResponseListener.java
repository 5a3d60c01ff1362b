/*
 * Turns a successful response into a Drawable and delivers it to the subclass's onRequestSuccess.
 * Delivery is posted to the handler's looper, or made directly on the calling thread when the
 * listener was built with sync set and has no handler. Raw bytes are first tried as an animated
 * GIF and fall back to a plain bitmap drawable when the GIF decoder rejects them.
 */
package com.zero.iad.core.http.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.utils.AdLogger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

public abstract class DrawableResponseListener extends ResponseBaseListener {

    private String TAG = "DrawableResponseListener";

    protected DrawableResponseListener() {
        super();
    }

    protected DrawableResponseListener(Looper looper) {
        super(looper);
    }

    protected  DrawableResponseListener(boolean sync)  {
        super(sync);
    }


    /**
     * Delivers a drawable of a successful request,
     * through the handler when there is one.
     *
     * @param statusCode
     * @param drawable
     * @param request
     */
    public final void onServerRequestSuccess(final int statusCode,
                                             final Drawable drawable, final RequestBase request) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(statusCode, drawable, request);
                }
            });
        } else {
            onRequestSuccess(statusCode, drawable, request);
        }
    }

    @Override
    public final void onServerRequestSuccess(final int statusCode,
                                             final byte[] binaryData, final RequestBase request) {
        Drawable bi = null;

        // GifIOException is a subclass of IOException, so it has to be caught first. Both branches
        // end in the same BitmapFactory fallback, which gives a BitmapDrawable with a null bitmap
        // if the bytes are not an image either.
        try {
            bi = new GifDrawable(binaryData);
            AdLogger.L().d(TAG,"Create GifDrawable finish");
        } catch (GifIOException ex) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
            bi = new BitmapDrawable(null, bitmap);
            AdLogger.L().e(TAG,"GifIOException");
        } catch (IOException ex) {
            ex.printStackTrace();
            Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
            bi = new BitmapDrawable(null, bitmap);
            AdLogger.L().e(TAG,"IOException");
        }

        // Decoding above runs on the calling thread in both modes; only the final delivery moves
        // to the handler when one exists.
        if (handler != null) {
            // The local copy is final so the anonymous Runnable can capture it.
            final Drawable drawable = bi;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(statusCode, drawable, request);
                }
            });
        } else {
            onRequestSuccess(statusCode, bi, request);
        }
    }

    /**
     * Called with the drawable of a successful request.
     *
     * @param statusCode
     * @param drawable
     * @param request
     */
    public abstract void onRequestSuccess(int statusCode,
                                          Drawable drawable, RequestBase request);
}
