/*
 * Marker event with no fields; only its type matters to subscribers.
 */
package com.obravia.android.spencer.core.bus.events;

public class VersionOutdatedEvent {

    public VersionOutdatedEvent() {

    }
}
