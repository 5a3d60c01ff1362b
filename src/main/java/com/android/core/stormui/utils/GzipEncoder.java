/*
 * Compresses a string's bytes, in the platform default charset, with gzip and returns them as
 * Base64 text. The DEFAULT flag inserts line breaks into that text.
 */
package com.android.core.stormui.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipEncoder {

    public static String gzipBase64(String value) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(outputStream);
            gzip.write(value.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing writes the gzip trailer into the buffer, so it must happen before
                    // toByteArray. After an IOException, the partial output is still encoded.
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
