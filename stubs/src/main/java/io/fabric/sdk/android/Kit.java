/*
 * Stand-in for the Fabric SDK's kit type, which no registry here serves: the type that
 * Fabric.with takes.
 */
package io.fabric.sdk.android;

/** A service that Fabric would start. */
public abstract class Kit {
}
