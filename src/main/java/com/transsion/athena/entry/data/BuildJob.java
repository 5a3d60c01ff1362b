/*
 * Lets a data holder write its fields into a shared JSON object array.
 */
package com.transsion.athena.entry.data;

import org.json.JSONObject;

public interface BuildJob {
    void buildJson(JSONObject[] objects);
}
