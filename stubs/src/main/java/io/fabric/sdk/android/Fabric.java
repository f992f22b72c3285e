/*
 * Stand-in for the Fabric SDK, which no registry here serves. Compiled with the app, it keeps the
 * call in App.onCreate working and starts no crash-report service.
 */
package io.fabric.sdk.android;

import android.content.Context;

/** Takes the kits and starts none of them. */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
