/*
 * Replacement for the DLNA library's control point (no registry serves it here), doing the real
 * protocol: SSDP M-SEARCH over UDP, device descriptions over HTTP, and SOAP actions on the
 * renderer's AVTransport service. The transport state is watched by polling GetTransportInfo.
 * Settings: system properties "dlna.ssdp.host" and "dlna.ssdp.port" (default the SSDP multicast
 * group 239.255.255.250:1900).
 */
package com.android.cast.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.cast.dlna.core.ICast;
import com.android.cast.dlna.dmc.control.ICastInterface;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DLNACastManager {

    /**
     * Hears of renderers as they are found and lost, on the main thread.
     */
    public interface DeviceListener {
        void onDeviceAdded(Device<?, ?, ?> device);

        void onDeviceRemoved(Device<?, ?, ?> device);
    }

    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final int SEARCH_SECONDS = 30;
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final DLNACastManager INSTANCE = new DLNACastManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Renderers found, by description URL. */
    private final Map<String, Device<?, ?, ?>> devices = new ConcurrentHashMap<>();
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Device<?, ?, ?>> mediaServers = new HashSet<>();
    private ICastInterface.ISubscriptionListener subscriptionListener;
    private ICastInterface.CastEventListener castListener;
    private ICastInterface.PlayEventListener playListener;
    private volatile Device<?, ?, ?> castDevice;
    private volatile int watchId;
    private volatile DatagramSocket searchSocket;
    private int bindings;
    private boolean log;

    public static DLNACastManager getInstance() {
        return INSTANCE;
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    /**
     * The listener hears at once of the renderers already found.
     */
    public void registerDeviceListener(DeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            for (Device<?, ?, ?> device : devices.values()) {
                listener.onDeviceAdded(device);
            }
        }
    }

    public void unregisterListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the service for one more caller, and a search.
     */
    public void bindCastService(Context context) {
        // The context is ignored and no Android service is bound; a count of callers takes its
        // place, and each bind starts a 30-second search. The library, unlike this stub, binds its
        // cast service through the context.
        bindings++;
        search(null, SEARCH_SECONDS);
    }

    /**
     * Once the last caller is gone, the service stops: the search and the state watch end, and
     * the renderers found are forgotten.
     */
    public void unbindCastService(Context context) {
        if (bindings > 0 && --bindings == 0) {
            if (searchSocket != null) {
                searchSocket.close();
                searchSocket = null;
            }
            watchId++;
            devices.clear();
        }
    }

    /**
     * The local media server; this replacement keeps it but announces nothing.
     */
    public void addMediaServer(Device<?, ?, ?> device) {
        mediaServers.add(device);
    }

    public void removeMediaServer(Device<?, ?, ?> device) {
        mediaServers.remove(device);
    }

    public void registerSubscriptionListener(ICastInterface.ISubscriptionListener listener) {
        subscriptionListener = listener;
    }

    /**
     * Nothing here stops playback, so the stop listener is never called.
     */
    public void registerActionCallbacks(ICastInterface.CastEventListener cast,
                                        ICastInterface.PlayEventListener play,
                                        ICastInterface.StopEventListener stop) {
        castListener = cast;
        playListener = play;
    }

    /**
     * Searches for devices of the type (renderers when null) for the given seconds; a new search
     * ends the one before. Renderers that did not answer a whole search are removed.
     */
    public void search(String type, int seconds) {
        if (searchSocket != null) {
            searchSocket.close();
        }
        try {
            DatagramSocket socket = new DatagramSocket();
            searchSocket = socket;
            executor.execute(() -> runSearch(socket, type == null ? MEDIA_RENDERER : type, seconds));
        } catch (IOException e) {
            log("search failed: " + e);
        }
    }

    private void runSearch(DatagramSocket socket, String type, int seconds) {
        String host = System.getProperty("dlna.ssdp.host", "239.255.255.250");
        int port = Integer.getInteger("dlna.ssdp.port", 1900);
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + type + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        Set<String> answered = new HashSet<>();
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        try (DatagramSocket s = socket) {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < 2; i++) {
                s.send(new DatagramPacket(request, request.length, address, port));
            }
            byte[] buffer = new byte[2048];
            while (true) {
                s.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                Matcher location = LOCATION.matcher(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                if (location.find() && answered.add(location.group(1))) {
                    executor.execute(() -> describe(location.group(1), socket));
                }
            }
        } catch (SocketTimeoutException e) {
            for (Map.Entry<String, Device<?, ?, ?>> entry : devices.entrySet()) {
                if (!answered.contains(entry.getKey()) && devices.remove(entry.getKey()) != null) {
                    main.post(() -> {
                        for (DeviceListener listener : listeners) {
                            listener.onDeviceRemoved(entry.getValue());
                        }
                    });
                }
            }
        } catch (IOException e) {
            log("search ended: " + e);
        }
    }

    /**
     * Reads a device description; a device with an AVTransport service is added once, unless its
     * search was replaced or the service stopped meanwhile.
     */
    private void describe(String location, DatagramSocket search) {
        try {
            URL url = new URL(location);
            String xml;
            try (InputStream in = url.openStream()) {
                xml = read(in);
            }
            String control = null;
            for (String service : xml.split("<service>")) {
                if (service.contains(AV_TRANSPORT)) {
                    control = tag(service, "controlURL");
                }
            }
            if (control == null) {
                return;
            }
            String base = tag(xml, "URLBase");
            Device<?, ?, ?> device = new Device<>(tag(xml, "UDN"), tag(xml, "friendlyName"),
                    new URL(base == null ? url : new URL(base), control));
            if (search == searchSocket && devices.putIfAbsent(location, device) == null) {
                log("found " + device.getDetails().getFriendlyName() + " at " + location);
                main.post(() -> {
                    for (DeviceListener listener : listeners) {
                        listener.onDeviceAdded(device);
                    }
                });
            }
        } catch (IOException e) {
            log("description of " + location + " failed: " + e);
        }
    }

    /**
     * Tells the renderer to load the item (SetAVTransportURI).
     */
    public void cast(Device<?, ?, ?> device, ICast cast) {
        castDevice = device;
        String uri = cast.getUri();
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + escape(uri.substring(uri.lastIndexOf('/') + 1))
                + "</dc:title><upnp:class>object.item</upnp:class><res protocolInfo=\"http-get:*:*:*\">"
                + escape(uri) + "</res></item></DIDL-Lite>";
        executor.execute(() -> {
            try {
                soap(device, "SetAVTransportURI", "<CurrentURI>" + escape(uri)
                        + "</CurrentURI><CurrentURIMetaData>" + escape(metadata) + "</CurrentURIMetaData>");
                main.post(() -> castListener.onSuccess(uri));
            } catch (IOException e) {
                main.post(() -> castListener.onFailed(e.getMessage()));
            }
        });
    }

    /**
     * Starts playback on the renderer last cast to, then watches its transport state.
     */
    public void play() {
        Device<?, ?, ?> device = castDevice;
        int id = ++watchId;
        executor.execute(() -> {
            try {
                soap(device, "Play", "<Speed>1</Speed>");
                main.post(() -> playListener.onSuccess(null));
                watch(device, id);
            } catch (IOException e) {
                main.post(() -> playListener.onFailed(e.getMessage()));
            }
        });
    }

    /**
     * Polls GetTransportInfo each second and reports each change, until the renderer stops or a
     * newer play starts.
     */
    private void watch(Device<?, ?, ?> device, int id) {
        TransportState last = null;
        try {
            while (id == watchId && last != TransportState.STOPPED && last != TransportState.NO_MEDIA_PRESENT) {
                Thread.sleep(1000);
                TransportState state = TransportState.valueOrCustom(
                        tag(soap(device, "GetTransportInfo", ""), "CurrentTransportState"));
                ICastInterface.ISubscriptionListener listener = subscriptionListener;
                if (state != last && listener != null) {
                    main.post(() -> listener.onSubscriptionTransportStateChanged(state));
                }
                last = state;
            }
        } catch (IOException | InterruptedException e) {
            log("transport watch ended: " + e);
        }
    }

    private String soap(Device<?, ?, ?> device, String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + " xmlns:u=\"" + AV_TRANSPORT + "\"><InstanceID>0</InstanceID>" + arguments
                + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) device.getControlUrl().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            InputStream error = connection.getErrorStream();
            String fault = error == null ? null : tag(read(error), "errorDescription");
            throw new IOException(action + " refused: " + code + (fault == null ? "" : " " + fault));
        }
        try (InputStream in = connection.getInputStream()) {
            String answer = read(in);
            log(action + " -> " + answer);
            return answer;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL)
                .matcher(xml);
        return matcher.find() ? matcher.group(1).trim().replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void log(String message) {
        if (log) {
            Log.i("DLNACastManager", message);
        }
    }
}
