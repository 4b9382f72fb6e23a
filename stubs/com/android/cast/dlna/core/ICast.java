/*
 * Replacement for the DLNA library's cast item (no registry serves it here): what a renderer is
 * told to fetch.
 */
package com.android.cast.dlna.core;

public interface ICast {

    String getUri();
}
