package com.transsion.tudc.core.request.data.response;

/**
 * The URL of an uploaded (or already stored) file; absent when the server has no such file.
 */
public class UploadAvatarResponse extends BaseResponse {
    public String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
