package com.transsion.tudc_bridge;

public final class R {
    public static final class string {
        public static final int app_name = 2131492916;
    }
}
