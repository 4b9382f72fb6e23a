/*
 * Stand-in for a DLNA renderer (a TV: a device, not rebuilt here). On loopback it answers SSDP
 * M-SEARCH for one device per friendly name, serves their descriptions, and takes
 * SetAVTransportURI (refused when the URL can't be fetched), Play (fetches the URL, prints what
 * it got, plays a second, then reports STOPPED) and GetTransportInfo.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RendererStandIn {

    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    public final List<Screen> screens = new ArrayList<>();
    private final DatagramSocket ssdp;
    private final HttpServer http;

    public RendererStandIn(int ssdpPort, String... names) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        for (int i = 0; i < names.length; i++) {
            Screen screen = new Screen(names[i]);
            screens.add(screen);
            http.createContext("/" + i + "/", screen::handle);
        }
        http.start();
        Thread answering = new Thread(this::answerSearches, "ssdp");
        answering.setDaemon(true);
        answering.start();
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                // Answers only searches naming the MediaRenderer type or ssdp:all, not
                // upnp:rootdevice or a uuid as a UPnP device does; for ssdp:all it sends one reply
                // per screen, not one per device and service type.
                if (!request.startsWith("M-SEARCH") || !(request.contains(RENDERER) || request.contains("ssdp:all"))) {
                    continue;
                }
                for (int i = 0; i < screens.size(); i++) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                            + http.getAddress().getPort() + "/" + i + "/description.xml\r\nST: " + RENDERER
                            + "\r\nUSN: " + screens.get(i).udn + "::" + RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * One renderer: its description, its AVTransport service, and what it was sent.
     */
    public static final class Screen {
        public final String name;
        public final String udn = "uuid:" + UUID.randomUUID();
        public final List<String> actions = new CopyOnWriteArrayList<>();
        public volatile byte[] played;
        private volatile String uri;
        private volatile String state = "NO_MEDIA_PRESENT";

        Screen(String name) {
            this.name = name;
        }

        private void handle(HttpExchange exchange) throws IOException {
            if (exchange.getRequestURI().getPath().endsWith("/description.xml")) {
                // The service entry lacks the SCPDURL and eventSubURL that UPnP descriptions
                // require, so no service description or eventing is offered.
                reply(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + RENDERER
                        + "</deviceType><friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN><serviceList>"
                        + "<service><serviceType>" + AV_TRANSPORT + "</serviceType>"
                        + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>control</controlURL>"
                        + "</service></serviceList></device></root>");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String action = exchange.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
            actions.add(action);
            String arguments = "";
            if (action.equals("SetAVTransportURI")) {
                String url = value(body, "CurrentURI");
                if (fetch(url, "HEAD") == null) {
                    fault(exchange, 716, "Resource not found");
                    return;
                }
                uri = url;
                state = "STOPPED";
                System.out.println(name + ": SetAVTransportURI " + url);
            } else if (action.equals("Play")) {
                if (uri == null) {
                    fault(exchange, 701, "Transition not available");
                    return;
                }
                state = "PLAYING";
                // play() reads the whole body, waits one second and sets STOPPED whatever the
                // media's length, where a renderer stays PLAYING until the media ends.
                new Thread(this::play).start();
            } else if (action.equals("GetTransportInfo")) {
                arguments = "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            } else {
                // Stop, Seek and all other actions get fault 401, though AVTransport requires Stop
                // and Seek; InstanceID is never read.
                fault(exchange, 401, "Invalid Action");
                return;
            }
            reply(exchange, 200, envelope("<u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\">"
                    + arguments + "</u:" + action + "Response>"));
        }

        private void play() {
            HttpURLConnection connection = fetch(uri, "GET");
            if (connection == null) {
                System.out.println(name + ": could not fetch " + uri);
            } else {
                try (InputStream in = connection.getInputStream()) {
                    played = in.readAllBytes();
                    System.out.println(name + ": played " + uri + " (" + connection.getContentType() + ", "
                            + played.length + " bytes)");
                    Thread.sleep(1000);
                } catch (IOException | InterruptedException e) {
                    System.out.println(name + ": could not play " + uri + ": " + e);
                }
            }
            state = "STOPPED";
        }

        private static HttpURLConnection fetch(String url, String method) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Connection", "close");
                connection.setRequestMethod(method);
                return connection.getResponseCode() == 200 ? connection : null;
            } catch (IOException e) {
                return null;
            }
        }

        private static String value(String xml, String tag) {
            Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
            return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&") : "";
        }

        private static String envelope(String content) {
            return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content
                    + "</s:Body></s:Envelope>";
        }

        private static void fault(HttpExchange exchange, int code, String description) throws IOException {
            reply(exchange, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                    + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                    + "</errorCode><errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>"));
        }

        private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Arguments: the SSDP port to answer on, then one friendly name a renderer.
     */
    public static void main(String[] args) throws IOException {
        String[] names = java.util.Arrays.copyOfRange(args, 1, args.length);
        RendererStandIn renderer = new RendererStandIn(Integer.parseInt(args[0]), names);
        System.out.println("renderers " + String.join(", ", names) + " answer M-SEARCH on 127.0.0.1:" + renderer.getSsdpPort());
    }
}
