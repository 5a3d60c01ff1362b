/*
 * Body carrying a token and a service name with the inherited fields.
 */
package com.transsion.tudc.core.request.data.send;

public class StByToken extends BaseData {
    public String token;
    public String service;

    public StByToken(String token, String service) {
        this.token = token;
        this.service = service;
    }
}
