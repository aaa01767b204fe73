/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carried over from a Google request through a Parcel; it holds no settings of its own here,
 * since no request reaches Huawei's services on this machine.
 */
public class LocationSettingsRequest implements Parcelable {

    public static final Creator<LocationSettingsRequest> CREATOR = new Creator<LocationSettingsRequest>() {
        @Override
        public LocationSettingsRequest createFromParcel(Parcel source) {
            return new LocationSettingsRequest();
        }

        @Override
        public LocationSettingsRequest[] newArray(int size) {
            return new LocationSettingsRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
