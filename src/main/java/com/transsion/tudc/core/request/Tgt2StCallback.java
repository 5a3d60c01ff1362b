/*
 * Parses the response into a Tgt2StResponse and reads its code, but keeps and stores nothing from
 * it.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.response.Tgt2StResponse;

final class Tgt2StCallback implements BaseRequest.ResultCallback2 {

    Tgt2StCallback(GetStByTokenRequest request) {
    }

    @Override
    public final void onResult(String s) {
        Tson.fromJson(s, Tgt2StResponse.class).getCode();
    }
}
