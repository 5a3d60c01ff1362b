/*
 * Static helpers that turn the platform network type into the SDK's own integer code, and a flag
 * stored in the shared ad preferences into a unified no-fill error.
 */
package com.zero.iad.core.utils;

import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.bean.TAdError;

public class NetworkAdUtil {

    // 判断网络状态的情况
    public static int getNetworkCode() {
        // Any network type not listed in the switch leaves the code at 0.
        int code = 0;
        switch (NetUtil.getNetworkType()) {
            case -101:
                code = 2;
                break;
            case 1:
                code = 4;
                break;
            case 2:
                code = 5;
                break;
            case 3:
                code = 6;
                break;
        }
        return code;
    }

    /**
     * 获取是否有广告过滤引流的标记，返回SDK统一的错误信息
     */
    public static TAdError getAdFlagError() {
        // A missing key reads as 1, so only a stored value of exactly 2 yields the no-fill error;
        // any other value returns null, meaning no flag.
        boolean isFlagNofill = AdSpUtil.getPrefs().getInt("ad_flag",1) == 2;
        if (isFlagNofill) {
            return TAdError.ADMEDIA_NO_FILL;
        }
        return null;
    }
}
