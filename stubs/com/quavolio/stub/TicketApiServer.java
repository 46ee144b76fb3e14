// Stand-in for the ticket API server (api.quavolio.com) and the hub page (m.shop.example/App), which
// cannot be reached here. A small HTTP server on loopback that the app reaches as its HTTP proxy
// (http.proxyHost/http.proxyPort, set by start), so the app keeps its own URLs. The API's HTTPS goes
// to the same answers over TLS, through a CONNECT tunnel that start makes the HTTPS proxy
// (https.proxyHost/https.proxyPort), with a key for api.quavolio.com that start makes this JVM trust;
// plain HTTP reaches the hub page alone.
// It answers from its own data: the version it publishes, the hub page's status, and the
// installations and push keys that the app sends it.
package com.quavolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TicketApiServer {
    private static final String API_HOST = "api.quavolio.com";
    /** One key for the API host for this JVM's runs, made with the JDK's keytool. */
    private static SSLContext tls;

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private SSLSocketFactory trustedBefore;
    private volatile String latestVersion;
    private volatile int hubStatus = 200;
    /** "memno/appver" of each SetAppInstallation call, in order. */
    public final List<String> installations = Collections.synchronizedList(new ArrayList<String>());
    /** Push keys by device key (hdkey), as SetMobileNotikey and ClearMobileNotiKey leave them. */
    public final Map<String, String> notiKeys = Collections.synchronizedMap(new HashMap<String, String>());

    public TicketApiServer(String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Plain HTTP serves the hub page alone; the API answers over TLS only
        server.createContext("/App", this::handle);
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        httpsServer.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    }

    /** Starts serving and makes this server the JVM's HTTP and HTTPS proxy, trusted for the API host. */
    public void start() {
        server.start();
        httpsServer.start();
        Thread accepting = new Thread(this::acceptTunnels, "api-tunnel");
        accepting.setDaemon(true);
        accepting.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        trustedBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(trustedBefore);
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void setHubStatus(int status) {
        hubStatus = status;
    }

    /** A key pair and certificate for the API host, in a PKCS12 store that also serves as the trust store. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            char[] pass = "stand-in".toCharArray();
            File store = File.createTempFile("api", ".p12");
            store.delete();
            store.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                        "-alias", "api", "-keyalg", "EC", "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST,
                        "-validity", "2").redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make the API host's key");
                }
                // The JDK's own providers, whatever else the host has put first
                KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keyManagers.init(keys, pass);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                Thread carrying = new Thread(() -> carry(client), "api-tunnel-conn");
                carrying.setDaemon(true);
                carrying.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the CONNECT request, answers it, then carries the bytes both ways to the TLS server. */
    private void carry(Socket client) {
        try (Socket from = client;
             Socket to = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            // The request head ends with an empty line
            String end = "\r\n\r\n";
            int matched = 0;
            while (matched < end.length()) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == end.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, to));
            up.setDaemon(true);
            up.start();
            pipe(to.getInputStream(), from);
            up.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void pipe(InputStream in, Socket out) {
        try {
            in.transferTo(out.getOutputStream());
            out.shutdownOutput();
        } catch (IOException ignored) {
        }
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
