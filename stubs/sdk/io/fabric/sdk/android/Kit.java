// Stand-in for Fabric: a kit registered with Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
