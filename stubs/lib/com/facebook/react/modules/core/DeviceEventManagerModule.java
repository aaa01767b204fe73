// Stand-in for React Native (whose engine can't run here): device events for JS. With no JS to
// receive them, the emitter keeps every event, in order, for the host to read.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

  public static class RCTDeviceEventEmitter {
    public static final class Event {
      public final String name;
      public final Object data;

      Event(String name, Object data) {
        this.name = name;
        this.data = data;
      }

      @Override
      public String toString() {
        return name + " " + data;
      }
    }

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<>());

    public void emit(String eventName, Object data) {
      mEvents.add(new Event(eventName, data));
    }

    public List<Event> getEvents() {
      synchronized (mEvents) {
        return new ArrayList<>(mEvents);
      }
    }
  }
}
