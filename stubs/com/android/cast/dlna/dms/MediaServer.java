/*
 * Replacement for the DLNA library's media server (no registry serves it here): an HTTP server on
 * the phone, through NanoHTTPD, that serves content by its Uri through the ContentResolver, at
 * getBaseUrl() + "/" + the encoded Uri. Setting: system property "dlna.media.host", the address
 * it advertises (default the phone's first non-loopback IPv4 address).
 */
package com.android.cast.dlna.dms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.fourthline.cling.model.meta.Device;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.util.Collections;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public final class MediaServer {

    private final Context context;
    private final Device<?, ?, ?> device = new Device<>("uuid:" + UUID.randomUUID(), "Media Server", null);
    private NanoHTTPD http;

    public MediaServer(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (http != null && http.isAlive()) {
            return;
        }
        http = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                return serveContent(Uri.parse(session.getUri().substring(1)));
            }
        };
        try {
            http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException("media server did not start", e);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop();
        }
    }

    public Device<?, ?, ?> getDevice() {
        return device;
    }

    public String getBaseUrl() {
        return "http://" + System.getProperty("dlna.media.host", localAddress()) + ":" + http.getListeningPort();
    }

    private NanoHTTPD.Response serveContent(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream in = resolver.openInputStream(uri);
            String type = resolver.getType(uri);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
            }
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK,
                    type == null ? "application/octet-stream" : type, in);
        } catch (IOException | RuntimeException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    NanoHTTPD.MIME_PLAINTEXT, "not found");
        }
    }

    private static String localAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            // no interface list: loopback below
        }
        return "127.0.0.1";
    }
}
