package com.transsion.tudc.core.request.data.send;

import com.telnovel.tudcsdk.Tudcsdk;
import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * Fields every request body carries: the app id and channel of the host app, and the login
 * ticket (TGT) when there is one.
 */
public class BaseData {
    public String appid;
    public String channel;
    public String tgt;

    public BaseData() {
        appid = Tudcsdk.getUserApp_Id();
        channel = Tudcsdk.getChannelId();
        tgt = SharedPreferencesUtil.getInstance("TUDC").getString("TGT");
    }
}
