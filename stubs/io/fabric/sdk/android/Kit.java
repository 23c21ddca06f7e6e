// Stand-in for Fabric: a kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
