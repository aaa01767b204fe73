/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.location;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.List;

public class GeofenceService {

    public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
        return HuaweiApiAvailability.unavailableTask();
    }

    public Task<Void> deleteGeofenceList(PendingIntent pendingIntent) {
        return HuaweiApiAvailability.unavailableTask();
    }

    public Task<Void> deleteGeofenceList(List<String> geofenceIds) {
        return HuaweiApiAvailability.unavailableTask();
    }
}
