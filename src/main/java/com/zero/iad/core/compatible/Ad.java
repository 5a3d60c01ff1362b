package com.zero.iad.core.compatible;

/**
 * Any loaded ad handed to TAdListener.onAdLoaded(Ad); TAdNativeInfo is one.
 */
public interface Ad {
}
