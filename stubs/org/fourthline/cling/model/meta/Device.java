/*
 * Replacement for the UPnP library's device model (no registry serves it here): a renderer found
 * on the network, with its name and the control URL of its AVTransport service.
 */
package org.fourthline.cling.model.meta;

import java.net.URL;

public class Device<D, S, R> {

    private final String udn;
    private final Details details;
    private final URL controlUrl;

    public Device(String udn, String friendlyName, URL controlUrl) {
        this.udn = udn;
        this.details = new Details(friendlyName);
        this.controlUrl = controlUrl;
    }

    public String getUdn() {
        return udn;
    }

    public Details getDetails() {
        return details;
    }

    public URL getControlUrl() {
        return controlUrl;
    }

    public static final class Details {
        private final String friendlyName;

        Details(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }
}
