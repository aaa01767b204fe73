/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.api;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always {@link ConnectionResult#SERVICE_MISSING}: no device here has Huawei Mobile Services.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /**
     * The failure of every call that needs the services.
     */
    public static IllegalStateException unavailable() {
        return new IllegalStateException("Huawei Mobile Services are not available on this device");
    }

    public static <T> Task<T> unavailableTask() {
        return Task.failed(unavailable());
    }
}
