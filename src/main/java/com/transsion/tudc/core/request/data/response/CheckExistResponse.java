/*
 * Reply that adds a clientKey string to the code and msg.
 */
package com.transsion.tudc.core.request.data.response;

public class CheckExistResponse extends BaseResponse {
    public String clientKey;
}
