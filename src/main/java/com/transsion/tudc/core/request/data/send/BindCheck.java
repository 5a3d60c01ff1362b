package com.transsion.tudc.core.request.data.send;

/**
 * Asks which phone and email the signed-in account has bound.
 */
public class BindCheck extends BaseData {
}
