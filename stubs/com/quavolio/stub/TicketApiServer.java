// Stand-in for the ticket API server (api.quavolio.com) and the hub page (m.shop.example/App), which
// cannot be reached here. A small HTTP server on loopback that the app reaches as its HTTP proxy
// (http.proxyHost/http.proxyPort, set by start), so the app keeps its own URLs. It answers from its
// own data: the version it publishes, the hub page's status, and the installations and push keys
// that the app sends it.
package com.quavolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketApiServer {
    private final HttpServer server;
    private volatile String latestVersion;
    private volatile int hubStatus = 200;
    /** "memno/appver" of each SetAppInstallation call, in order. */
    public final List<String> installations = Collections.synchronizedList(new ArrayList<String>());
    /** Push keys by device key (hdkey), as SetMobileNotikey and ClearMobileNotiKey leave them. */
    public final Map<String, String> notiKeys = Collections.synchronizedMap(new HashMap<String, String>());

    public TicketApiServer(String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving and makes this server the JVM's HTTP proxy. */
    public void start() {
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void setHubStatus(int status) {
        hubStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        if (path.endsWith("/GetAppVersion.aspx") && latestVersion != null) {
            reply(exchange, 200, "text/plain", latestVersion);
        } else if (path.endsWith("/Member.svc/SetAppInstallation")) {
            String memNo = query.get("memno");
            boolean ok = memNo != null && !memNo.isEmpty() && query.get("appver") != null;
            if (ok) {
                installations.add(memNo + "/" + query.get("appver"));
            }
            reply(exchange, 200, "text/xml", "<MsgReturn><ErrorCode>" + (ok ? "0" : "1") + "</ErrorCode><Message>"
                    + (ok ? "OK" : "memno and appver are required") + "</Message></MsgReturn>");
        } else if (path.endsWith("/Product.svc/SetMobileNotikey") && query.get("hdkey") != null) {
            notiKeys.put(query.get("hdkey"), query.get("notikey"));
            reply(exchange, 200, "text/plain", "OK");
        } else if (path.endsWith("/Product.svc/ClearMobileNotiKey") && query.get("hdkey") != null) {
            notiKeys.remove(query.get("hdkey"));
            reply(exchange, 200, "text/plain", "OK");
        } else if (path.equals("/App")) {
            reply(exchange, hubStatus, "text/html", "<html><body>hub</body></html>");
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
