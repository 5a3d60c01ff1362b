/*
 * Tests Tson's JSON mapping on AdStyle and AppConfig. Keys must follow the annotated names, fields
 * missing from the input keep their defaults, and static members never appear in the output. Each
 * result is parsed back to check the round trip. Empty input, malformed input, and an array given
 * where an object is expected all return null.
 */
package com.transsion.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.core.stormui.data.AdStyle;
import com.transsion.athena.entry.config.AppConfig;

import org.junit.Test;

public class TsonTest {

    @Test
    public void roundTripUsesAnnotatedNamesAndKeepsDefaults() {
        // Only three keys are given, so getCancelBtnText must still return its default of cancel.
        AdStyle style = Tson.fromJson("{\"ForwardBtnLabel\":\"go\",\"DragIcon\":0,\"AdTagColor\":\"#FF000000\"}", AdStyle.class);
        assertEquals("go", style.getForwardBtnText());
        assertEquals("cancel", style.getCancelBtnText());
        String json = Tson.toJson(style);
        assertTrue(json, json.contains("\"ForwardBtnLabel\":\"go\"") && json.contains("\"AdTagColor\":\"#FF000000\""));
        assertFalse(json, json.contains("forwardBtnText") || json.contains("DragIconSelect"));
        assertEquals("go", Tson.fromJson(json, AdStyle.class).getForwardBtnText());
    }

    @Test
    public void beanListWithPrivateConstructorAndExcludedStatics() {
        AppConfig config = Tson.fromJson("{\"tidConfigs\":[{\"tid\":5,\"tidConfig\":{\"netWorkFlag\":1}}]}", AppConfig.class);
        assertEquals(1, config.queryNetWorkFlag(5));
        // streamFlag is absent from the input yet is expected to read 1.
        assertEquals(1, config.findConfigByTid(5).getTidConfig().getStreamFlag());
        String json = Tson.toJson(config);
        // Static constants PUSH_TIME and TAG must stay out of the serialised form.
        assertFalse(json, json.contains("PUSH_TIME") || json.contains("TAG"));
        assertEquals(5, Tson.fromJson(json, AppConfig.class).findConfigByTid(5).getTid());
    }

    @Test
    public void badInputGivesNull() {
        assertNull(Tson.fromJson("", AppConfig.class));
        assertNull(Tson.fromJson("{not json", AppConfig.class));
        assertNull(Tson.fromJson("[1,2]", AdStyle.class));
    }
}
