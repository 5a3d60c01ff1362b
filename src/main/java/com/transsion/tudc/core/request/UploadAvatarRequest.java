/*
 * Uploads an image file as the avatar. The constructor builds headers from the file's MD5, length
 * and pixel width and from the stored UID, then opens the file. It prepares a POST whose body is
 * an UploadRequestBody that streams the open file. If opening fails, send is skipped and
 * avatarStream stays null, so execute reports a result through TUDCCenter instead of enqueueing.
 */
package com.transsion.tudc.core.request;

import android.graphics.BitmapFactory;

import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.transsion.core.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class UploadAvatarRequest extends BaseRequest {
    /**
     * Opened in the constructor and read later by UploadRequestBody.writeTo, so it must stay open
     * until the body is written; null means the file could not be opened.
     */
    FileInputStream avatarStream;

    public UploadAvatarRequest(String str, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("UploadAvatarRequest");
        Map hashMap = new HashMap();
        // One random UUID serves as both the request id header and the session id header.
        String uuid = UUID.randomUUID().toString();
        hashMap.put("X-Telnovel-RequestId", uuid);
        hashMap.put("Content-Disposition", "attachment; filename=\"pic.jpg\"");
        hashMap.put("X-Session-ID", uuid);
        // UID comes from the TUDC preferences that the login callbacks fill on success; appending
        // an empty string turns the int into text.
        hashMap.put("X-Telnovel-Uid", SharedPreferencesUtil.getInstance("TUDC").getInt("UID") + "");
        hashMap.put("X-Telnovel-Md5", com.transsion.tudc.core.request.net.RequestSigner.fileMd5(str));
        File file = new File(str);
        // For a 2048-byte file this gives bytes 0-2047/2048, the whole file sent as one range.
        hashMap.put("X-Content-Range", String.format(Locale.getDefault(), "bytes 0-%d/%d", new Object[]{Long.valueOf(file.length() - 1), Long.valueOf(file.length())}));
        // Decode only the image bounds to read its dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        // With bounds-only decoding outWidth is filled without loading pixels; Android sets it to
        // -1 when the file cannot be decoded.
        hashMap.put("X-Telnovel-Thumb-Width", options.outWidth + "");
        RequestBody uploadRequestBody = new UploadRequestBody(this, MediaType.parse("image/jpg"));
        try {
            avatarStream = new FileInputStream(new File(str));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here skips send, which is what lets execute tell an unopened file apart by
            // the null stream.
            return;
        }
        send("POST", "/service/media/file/v1/upload?", "", uploadRequestBody, null, hashMap);
    }

    public final void execute() {
        if (avatarStream == null) {
            // The avatar file could not be opened, so the request ends as a failed one unsent.
            TUDCCenter.requestResult(handle, 40, 4096, "", -1, null);
            return;
        }
        enqueue2(40, new IgnoreResultCallback(this));
    }
}
