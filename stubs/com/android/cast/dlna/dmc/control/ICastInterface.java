/*
 * Replacement for the DLNA library's listener types (no registry serves it here).
 */
package com.android.cast.dlna.dmc.control;

import org.fourthline.cling.support.model.TransportState;

public interface ICastInterface {

    interface ISubscriptionListener {
        void onSubscriptionTransportStateChanged(TransportState state);
    }

    interface EventListener<T> {
        void onSuccess(T result);

        void onFailed(String errorMsg);
    }

    interface CastEventListener extends EventListener<String> {
    }

    interface PlayEventListener extends EventListener<Void> {
    }

    interface StopEventListener extends EventListener<Void> {
    }
}
