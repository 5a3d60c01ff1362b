/*
 * Callback that receives the HttpResult when an asynchronous request finishes.
 */
package com.velsatec.xcloud.model;

import com.velsatec.misdk.http.HttpResult;

public interface CommonProcessListener {
    void onProcessOver(HttpResult result);
}
