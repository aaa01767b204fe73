/*
 * Process-wide Otto bus, created lazily with no thread enforcement, which can also post an event
 * after a fixed delay.
 */
package com.obravia.android.spencer.core.bus;

import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class GlobalBus extends Bus {

    private static GlobalBus mInstance;

    public static GlobalBus getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalBus(ThreadEnforcer.ANY);
        }
        return mInstance;
    }

    public GlobalBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the bus, so
     * delayed posts run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Posts the event 500 ms later.
     */
    public void postDelayed(final Object event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, 500);
    }

}
