/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.location;

public class LocationSettingsStates {

    private final boolean gpsUsable;
    private final boolean networkLocationUsable;
    private final boolean bleUsable;
    private final boolean gpsPresent;
    private final boolean networkLocationPresent;
    private final boolean blePresent;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable, boolean bleUsable,
                                  boolean gpsPresent, boolean networkLocationPresent, boolean blePresent) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
        this.bleUsable = bleUsable;
        this.gpsPresent = gpsPresent;
        this.networkLocationPresent = networkLocationPresent;
        this.blePresent = blePresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isBleUsable() {
        return bleUsable;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isNetworkLocationPresent() {
        return networkLocationPresent;
    }

    public boolean isBlePresent() {
        return blePresent;
    }
}
