/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;

public class HmsMessaging {

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return HuaweiApiAvailability.unavailableTask();
    }

    public Task<Void> subscribe(String topic) {
        return HuaweiApiAvailability.unavailableTask();
    }

    public Task<Void> unsubscribe(String topic) {
        return HuaweiApiAvailability.unavailableTask();
    }
}
