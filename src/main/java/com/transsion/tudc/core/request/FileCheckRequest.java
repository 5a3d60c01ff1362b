/*
 * Prepares a POST to the media checksum path whose body is the given string wrapped in FileCheck.
 * The int goes to BaseRequest, and execute enqueues with constant 39 and a FileCheckCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.FileCheck;

public final class FileCheckRequest extends BaseRequest {

    public FileCheckRequest(String str, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("FileCheckRequest");
        send("POST", "/service/media/file/v1/checksum?", Tson.toJson(new FileCheck(str)), null, null, null);
    }

    public final void execute() {
        enqueue2(39, new FileCheckCallback(this));
    }
}
