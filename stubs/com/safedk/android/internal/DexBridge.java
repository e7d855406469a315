// Stand-in for SafeDK's instrumentation hook (an ad-SDK tool, not served): nothing to prepare here.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
