/*
 * Request body for the avatar upload. It reports the media type that UploadAvatarRequest passes in
 * and copies that request's already opened avatarStream into the sink.
 */
package com.transsion.tudc.core.request;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

final class UploadRequestBody extends RequestBody {
    /**
     * The owning request; only its avatarStream is read, and only when writeTo runs.
     */
    private UploadAvatarRequest upload;
    private MediaType mediaType;

    UploadRequestBody(UploadAvatarRequest uploadAvatarRequest, MediaType parse) {
        this.upload = uploadAvatarRequest;
        this.mediaType = parse;
    }

    @Override
    public final MediaType contentType() {
        return this.mediaType;
    }

    // Copies the opened avatar file into the request body
    @Override
    public final void writeTo(BufferedSink bufferedSink) throws IOException {
        OutputStream outputStream = bufferedSink.outputStream();
        byte[] bArr = new byte[1024];
        do {
            // A 2500-byte file may be read as 1024, 1024 and 452 bytes; only the count actually
            // read is written, and -1 ends the copy.
            int read = this.upload.avatarStream.read(bArr);
            if (read != -1) {
                outputStream.write(bArr, 0, read);
            } else {
                return;
            }
        } while (true);
    }
}
