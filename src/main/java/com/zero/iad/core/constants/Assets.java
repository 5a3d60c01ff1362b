package com.zero.iad.core.constants;

/**
 * Kind of a native asset: an image, the title text or a data value.
 */
public enum Assets {
    IMG,
    TEXT,
    DATA
}
