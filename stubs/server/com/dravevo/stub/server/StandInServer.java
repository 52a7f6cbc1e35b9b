// Stand-in server for the app's manager API, hub, AD portal, H5 packages and KingGrid documents (HTTPS, one handler for every host name).
package com.dravevo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves, over TLS, every host name the app uses (see stubs/server/hosts): the manager API at the
 * host root, the hub (hub.app.example, hubtest.app.example), the AD portal's SOAP ADLogin, H5
 * packages as zips built from the seed's html, uploaded files, KingGrid DBSTEP documents and the
 * vendor's pages (hub.vendor.example).
 */
public class StandInServer {

    public static final String DIR = System.getProperty("standin.dir", "stubs/server");
    public static final String STORE_PASSWORD = System.getProperty("standin.storePassword", "standin");
    private static final Pattern DBSTEP_HEAD = Pattern.compile("\\s+(\\d*)\\s+(\\d*)\\s+(\\d*)\\s+");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store;
    private final SSLContext sslContext;
    private final List<HttpsServer> servers = new ArrayList<>();

    public StandInServer() throws Exception {
        this(new File(DIR, "standin-data.json"), new File(DIR, "standin.p12"));
    }

    public StandInServer(File seed, File keyStore) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            store = new Store(reader);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    }

    public Store store() {
        return store;
    }

    /** Holds the stand-in's key and trusts its certificate: for clients that do not use the trust store flags. */
    public SSLContext sslContext() {
        return sslContext;
    }

    /** Listens with TLS on each port (0 picks a free one); returns the ports bound. */
    public synchronized int[] start(int... ports) throws IOException {
        int[] bound = new int[ports.length];
        for (int i = 0; i < ports.length; i++) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), ports[i]), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        route(exchange);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
            bound[i] = server.getAddress().getPort();
        }
        return bound;
    }

    public synchronized void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    public static void main(String[] args) throws Exception {
        int[] ports = new int[args.length == 0 ? 2 : args.length];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = args.length == 0 ? (i == 0 ? 443 : 4432) : Integer.parseInt(args[i]);
        }
        final StandInServer server = new StandInServer();
        int[] bound = server.start(ports);
        System.out.println("Stand-in server listening (TLS) on 127.0.0.1 ports " + Arrays.toString(bound));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        // A request path that starts with "//" parses as an authority; it is still the path.
        String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
                + uri.getRawPath()).replaceAll("/{2,}", "/");
        String hostHeader = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String host = hostHeader.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        String baseUrl = "https://" + hostHeader;
        byte[] body = readAll(ex.getRequestBody());

        if (host.equals("hub.app.example") || host.equals("hubtest.app.example")) {
            String prefix = "/api/companies/manager/url/";
            if ("GET".equals(method) && path.startsWith(prefix)) {
                String cid = URLDecoder.decode(path.substring(prefix.length()), "UTF-8");
                json(ex, store.hub(host, cid));
            } else {
                notFound(ex);
            }
            return;
        }
        if (host.equals("hub.vendor.example")) {
            String page = store.pages.get(path.substring(1));
            if (page == null) {
                notFound(ex);
            } else {
                reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.equals("/PortalService/WebService.asmx") && "POST".equals(method)) {
            adLogin(ex, body);
        } else if (path.startsWith("/packages/") && path.endsWith(".zip") && "GET".equals(method)) {
            String html = store.packages.get(path.substring("/packages/".length(), path.length() - 4));
            if (html == null) {
                notFound(ex);
            } else {
                reply(ex, 200, "application/zip", zip(html));
            }
        } else if (path.startsWith("/files/") && "GET".equals(method)) {
            byte[] file;
            synchronized (store) {
                file = store.files.get(path.substring("/files/".length()));
            }
            if (file == null) {
                notFound(ex);
            } else {
                reply(ex, 200, "application/octet-stream", file);
            }
        } else if (path.startsWith("/kinggrid/") && "POST".equals(method)) {
            document(ex, URLDecoder.decode(path.substring("/kinggrid/".length()), "UTF-8"), body);
        } else if ("POST".equals(method)) {
            JsonObject reply = store.manager(path, form(ex.getRequestHeaders().getFirst("Content-Type"), body), baseUrl);
            if (reply == null) {
                notFound(ex);
            } else {
                json(ex, reply);
            }
        } else {
            notFound(ex);
        }
    }

    // ---------------------------------------------------------------- AD portal (SOAP)

    /** ADLogin: the SOAP body (or a form) carries userID, userPwd and domain; the JSON result sits in the SOAP reply's text. */
    private void adLogin(HttpExchange ex, byte[] body) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String userId, password, domain;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            Store.Form f = form(contentType, body);
            userId = f.get("userID");
            password = f.get("userPwd");
            domain = f.get("domain");
        } else {
            String xml = new String(body, StandardCharsets.UTF_8);
            userId = xmlText(xml, "userID");
            password = xmlText(xml, "userPwd");
            domain = xmlText(xml, "domain");
        }
        JsonObject result = store.adLogin(String.valueOf(userId), String.valueOf(password), String.valueOf(domain));
        String text = gson.toJson(result).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ADLoginResponse xmlns=\"https://portal.example:4432/PortalService/\"><ADLoginResult>" + text
                + "</ADLoginResult></ADLoginResponse></soap:Body></soap:Envelope>";
        reply(ex, 200, "text/xml; charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
    }

    private static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    // ---------------------------------------------------------------- KingGrid documents

    /**
     * A DBSTEP packet: 64 bytes of head holding three lengths (params, middle, file), then the
     * params text, the middle part and the file. A packet with file bytes saves the document;
     * any other body loads it.
     */
    private void document(HttpExchange ex, String name, byte[] body) throws IOException {
        String head = new String(body, 0, Math.min(64, body.length), StandardCharsets.ISO_8859_1);
        Matcher m = DBSTEP_HEAD.matcher(head);
        if (body.length >= 64 && head.startsWith("DBSTEP") && m.find() && !m.group(3).isEmpty()
                && Integer.parseInt(m.group(3)) > 0) {
            int start = 64 + Integer.parseInt(m.group(1)) + (m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)));
            int length = Integer.parseInt(m.group(3));
            if (start + length > body.length) {
                reply(ex, 400, "text/plain", "short DBSTEP packet".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] file = new byte[length];
            System.arraycopy(body, start, file, 0, length);
            synchronized (store) {
                store.documents.put(name, file);
            }
            reply(ex, 200, "application/octet-stream", dbstep("STATUS=SAVED\r\n", new byte[0]));
            return;
        }
        byte[] file;
        synchronized (store) {
            file = store.documents.get(name);
        }
        if (file == null) {
            notFound(ex);
        } else {
            reply(ex, 200, "application/octet-stream", dbstep("STATUS=OK\r\nFILESIZE=" + file.length + "\r\n", file));
        }
    }

    static byte[] dbstep(String params, byte[] file) {
        byte[] p = params.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder(String.format(Locale.ROOT, "DBSTEP V3.0 %-16d%-16d%-16d", p.length, 0, file.length));
        while (head.length() < 64) {
            head.append(' ');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1), 0, 64);
        out.write(p, 0, p.length);
        out.write(file, 0, file.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- request and reply helpers

    /** Parses a url-encoded or multipart body into fields and files. */
    static Store.Form form(String contentType, byte[] body) throws IOException {
        Store.Form f = new Store.Form();
        String type = String.valueOf(contentType);
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) {
                return f;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    f.files.put(name.group(1), bytes);
                    f.fileNames.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    f.add(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                f.add(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return f;
    }

    private static byte[] zip(String html) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange ex, JsonObject reply) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        reply(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
