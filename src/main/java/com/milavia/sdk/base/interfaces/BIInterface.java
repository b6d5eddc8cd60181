package com.milavia.sdk.base.interfaces;

/**
 * Receives the base layer's BI events: the event name and its parameters as JSON text.
 */
public interface BIInterface {
    void onBiCallback(String eventName, String params);
}
