/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken() {
        throw HuaweiApiAvailability.unavailable();
    }

    public String getId() {
        throw HuaweiApiAvailability.unavailable();
    }

    public String getToken(String appId, String scope) {
        throw HuaweiApiAvailability.unavailable();
    }

    public void deleteToken(String appId, String scope) {
        throw HuaweiApiAvailability.unavailable();
    }
}
