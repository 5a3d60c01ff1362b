/*
 * Declares the tracking calls that an ad implementation exposes: a slot id, single key-value
 * pairs, own and third-party event maps, and destroy and clear.
 */
package com.zero.iad.core.track;

import java.util.HashMap;

public interface Tracker {

    void trackSelfSlotId(String slotId, boolean immediate);

    void trackKeyValue(String key, String value, boolean immediate);

    void trackSelfEvent(HashMap<String, String> param, boolean immediate);

    void trackThirdEvent(HashMap<String, String> param, boolean immediate);

    void trackDestroyEvent();

    void trackClearEvent();
}
