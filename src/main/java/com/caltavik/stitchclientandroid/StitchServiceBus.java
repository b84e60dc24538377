package com.caltavik.stitchclientandroid;

import com.squareup.otto.Bus;

/**
 * One process-wide Otto bus on which every finished StitchCallback posts itself. Like any default
 * Otto bus it must be used from the main thread.
 */
public final class StitchServiceBus extends Bus {

    private static StitchServiceBus instance = null;

    private StitchServiceBus() {
    }

    public static synchronized StitchServiceBus getInstance() {
        if (instance == null) {
            instance = new StitchServiceBus();
        }

        return instance;
    }
}
