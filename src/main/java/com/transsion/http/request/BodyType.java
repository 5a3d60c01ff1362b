package com.transsion.http.request;

/**
 * How a POST body is sent: FORM "a=1&b=2", JSON text, or FILE (the body is a file path).
 */
public enum BodyType {
    FORM, JSON, FILE
}
