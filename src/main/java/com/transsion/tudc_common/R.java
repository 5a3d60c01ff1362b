package com.transsion.tudc_common;

public final class R {
}
