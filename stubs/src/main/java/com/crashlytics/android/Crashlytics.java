/*
 * Stand-in for the Crashlytics crash-report service, which no registry here serves. Compiled with
 * the app; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-report kit that App hands to Fabric; it does nothing. */
public class Crashlytics extends Kit {
}
