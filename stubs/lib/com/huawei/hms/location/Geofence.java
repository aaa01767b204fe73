/*
 * Stand-in for the Huawei HMS SDK, which can't be had here (it is not served on Maven Central):
 * only the members the app calls. On this machine Huawei Mobile Services are never available, so
 * the app picks Google services or UNKNOWN; calls that need the services fail.
 */
package com.huawei.hms.location;

/**
 * A round area whose entering, leaving or dwelling in is reported.
 */
public class Geofence {

    private final String uniqueId;
    private final int conversions;
    private final long validContinueTime;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int notificationInterval;
    private final int dwellDelayTime;

    private Geofence(Builder builder) {
        uniqueId = builder.uniqueId;
        conversions = builder.conversions;
        validContinueTime = builder.validContinueTime;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        notificationInterval = builder.notificationInterval;
        dwellDelayTime = builder.dwellDelayTime;
    }

    public static class Builder {

        private String uniqueId;
        private int conversions;
        private long validContinueTime;
        private double latitude;
        private double longitude;
        private float radius;
        private int notificationInterval;
        private int dwellDelayTime;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setConversions(int conversions) {
            this.conversions = conversions;
            return this;
        }

        public Builder setValidContinueTime(long validContinueTime) {
            this.validContinueTime = validContinueTime;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setNotificationInterval(int notificationInterval) {
            this.notificationInterval = notificationInterval;
            return this;
        }

        public Builder setDwellDelayTime(int dwellDelayTime) {
            this.dwellDelayTime = dwellDelayTime;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
