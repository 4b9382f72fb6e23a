/*
 * Replacement for the UPnP library's AVTransport states (no registry serves it here).
 */
package org.fourthline.cling.support.model;

public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT, CUSTOM;

    public String getValue() {
        return name();
    }

    public static TransportState valueOrCustom(String value) {
        for (TransportState state : values()) {
            if (state.name().equals(value)) {
                return state;
            }
        }
        return CUSTOM;
    }
}
