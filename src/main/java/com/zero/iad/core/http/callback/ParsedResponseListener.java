/*
 * Parses a successful response into the listener's declared type E and delivers it to
 * onParsedSuccess on the handler's thread. Byte bodies are decoded as UTF-8 with a leading byte
 * order mark removed, then take the same path as string bodies. Parsing errors of any kind become
 * a TAdError through onServerRequestFailure, so for each response the subclass gets either
 * onParsedSuccess or onRequestError.
 */
package com.zero.iad.core.http.callback;

import com.transsion.json.Tson;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.http.request.RequestBase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * E is read from getGenericSuperclass at runtime. The listener must therefore be subclassed
 * directly with a concrete type, as in new ParsedResponseListener<Foo>() {...}; otherwise it
 * reaches the "Missing type parameter" branch, which is reported through onRequestError.
 */
public abstract class ParsedResponseListener<E> extends ResponseBaseListener {

    protected ParsedResponseListener() {
        super();
    }

    @Override
    public void onServerRequestSuccess(final int statusCode,
                                       final String responseStr, final RequestBase request) {
        deliverResponse(statusCode, responseStr, request);
    }

    @Override
    public void onServerRequestSuccess(final int statusCode,
                                       final byte[] binaryData, final RequestBase request) {
        String str = null;
        try {
            // If the charset were unsupported, str would stay null, and a null response would
            // still be passed to deliverResponse.
            str = getResponseString(binaryData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        deliverResponse(statusCode, str, request);
    }

    public void deliverResponse(final int statusCode, final String response, final RequestBase request) {
        try {
            Type superClass = getClass().getGenericSuperclass();
            if (superClass instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superClass)
                        .getActualTypeArguments()[0];
                E parsed = null;
                // A Class's toString is "class " followed by its name, so this test matches
                // String, and the raw text is passed through without parsing.
                if ("class java.lang.String".equals(type.toString())) {
                    parsed = (E) response;
                } else {
                    // A type argument that is itself generic, such as List<Foo>, is a
                    // ParameterizedType rather than a Class, so parsed stays null and
                    // onParsedSuccess receives null.
                    if (type instanceof Class<?>){
                        parsed = Tson.fromJson(response, (Class<E>) type);
                    }
                }
                final E finalParsed = parsed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onParsedSuccess(statusCode, finalParsed, request, response);
                    }
                });
            } else {
                throw new RuntimeException("Missing type parameter.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onServerRequestFailure(new TAdError(statusCode, e.getMessage()));
        }
    }

    protected abstract void onParsedSuccess(int statusCode, E parsed, RequestBase request, String response);

    private String getResponseString(byte[] binaryData, String charSet) throws UnsupportedEncodingException {
        String res = binaryData == null ? null : new String(binaryData, charSet);
        // strip a leading byte order mark
        if (res != null && res.startsWith("\uFEFF")) {
            return res.substring(1);
        }
        return res;
    }
}
