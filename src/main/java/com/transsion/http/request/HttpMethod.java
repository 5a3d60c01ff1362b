/*
 * UriRequest sends the name; null counts as GET, and only POST writes a body.
 */
package com.transsion.http.request;

public enum HttpMethod {
    GET, POST
}
