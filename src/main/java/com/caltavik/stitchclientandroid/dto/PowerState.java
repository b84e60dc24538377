package com.caltavik.stitchclientandroid.dto;

/**
 * The power state an outage report gives. No caller sets one yet.
 */
public class PowerState {
}
