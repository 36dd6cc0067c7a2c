/*
 * STAND-IN for the app's sound API server, which can't be had here. A small working replacement:
 * it answers /api/index/{getcategories,getsongs,getcatsongs,getsearchsong,getsongrequest} from the
 * catalogue beside it (catalogue.tsv), in the shape the app parses, keeps posted sound requests in
 * memory, and serves each sound as a short WAV tone that it makes at /media/<id>.wav.
 * The app's URLs stay as written: point the JVM's http.proxyHost/http.proxyPort at this server.
 * The hosts in TLS_HOSTS are also served over TLS, with a self-signed certificate made at start:
 * point https.proxyHost/https.proxyPort at tunnelPort(), which answers CONNECT, and trust tls().
 * Start: java stubs/api-server/soundapi/SoundApiServer.java PORT [catalogue.tsv]
 */
package soundapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SoundApiServer {
    public static final String DEFAULT_CATALOGUE = "stubs/api-server/catalogue.tsv";
    /** The app's hosts that it calls over https. */
    public static final List<String> TLS_HOSTS = List.of("sounds-api.example");

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final List<String[]> sounds = new ArrayList<>();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> tlsCalls = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final SSLContext tls;
    private final ServerSocket tunnel;

    public SoundApiServer(int port, Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.put(f[1], f[2]);
            } else if (f[0].equals("sound")) {
                sounds.add(f);
            }
        }
        // Newest first: the order every list is served in.
        sounds.sort(Comparator.comparing((String[] s) -> s[4]).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        tls = selfSignedContext();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer listener : new HttpServer[]{server, tlsServer}) {
            listener.createContext("/api/index/", this::api);
            listener.createContext("/media/", this::media);
            listener.start();
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public static SoundApiServer start(int port) throws IOException {
        return new SoundApiServer(port, Path.of(DEFAULT_CATALOGUE));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that answers CONNECT to a host in TLS_HOSTS, for https.proxyHost/https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Holds this server's key, and trusts its certificate: a client's TLS context. */
    public SSLContext tls() {
        return tls;
    }

    /** The sound requests kept so far, each as its posted fields. */
    public List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** How many times an API method has been asked for. */
    public int calls(String method) {
        synchronized (calls) {
            return Collections.frequency(calls, method);
        }
    }

    /** How many of those calls came over TLS. */
    public int tlsCalls(String method) {
        synchronized (tlsCalls) {
            return Collections.frequency(tlsCalls, method);
        }
    }

    public void stop() throws IOException {
        server.stop(0);
        tlsServer.stop(0);
        tunnel.close();
    }

    /** A key and a self-signed certificate for TLS_HOSTS, made with the JDK's keytool. */
    private static SSLContext selfSignedContext() throws IOException {
        Path store = Files.createTempDirectory("soundapi").resolve("tls.p12");
        char[] password = "soundapi".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", "soundapi", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + TLS_HOSTS.get(0), "-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS))
                .redirectErrorStream(true).start();
        try (InputStream in = keytool.getInputStream()) {
            String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream file = Files.newInputStream(store)) {
                keyStore.load(file, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(store);
            Files.delete(store.getParent());
        }
    }

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            }
        } catch (IOException e) {
            // stop() closed the port.
        }
    }

    /** Answers one CONNECT to a host in TLS_HOSTS by joining the connection to the TLS listener. */
    private void connect(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] request = head.toString().split(" ", 3);
            if (request.length < 2 || !request[0].equals("CONNECT") || !TLS_HOSTS.contains(request[1].replaceAll(":\\d+$", ""))) {
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                        target.shutdownOutput();
                    } catch (IOException e) {
                        // Either side hung up.
                    }
                });
                target.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
            // Either side hung up.
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "soundapi-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseQuery(body);
        Map<String, String> data = parseQuery(form.getOrDefault("data", ""));
        String method = exchange.getRequestURI().getPath().substring("/api/index/".length());
        String host = exchange.getRequestHeaders().getFirst("Host");
        calls.add(method);
        if (exchange instanceof HttpsExchange) {
            tlsCalls.add(method);
        }
        String answer;
        switch (method) {
            case "getcategories":
                List<String> items = new ArrayList<>();
                categories.forEach((id, name) -> items.add("{\"id\":" + quote(id) + ",\"name\":" + quote(name) + "}"));
                answer = ok(items);
                break;
            case "getsongs":
                boolean featured = "featured".equals(data.get("sortby"));
                answer = page(data, host, s -> !featured || s[5].equals("1"));
                break;
            case "getcatsongs":
                answer = page(data, host, s -> s[3].equals(data.get("catid")));
                break;
            case "getsearchsong":
                String term = data.getOrDefault("term", "").toLowerCase(Locale.ROOT);
                answer = page(data, host, s -> s[2].toLowerCase(Locale.ROOT).contains(term));
                break;
            case "getsongrequest":
                for (String key : new String[]{"song_name", "song_desc", "user_name", "user_email", "user_mobile"}) {
                    if (data.getOrDefault(key, "").isEmpty()) {
                        send(exchange, 200, "application/json", "{\"data\":{\"status\":0,\"message\":" + quote(key + " is missing") + "}}");
                        return;
                    }
                }
                requests.add(data);
                answer = "{\"data\":{\"status\":1,\"message\":\"Request saved\"}}";
                break;
            default:
                send(exchange, 404, "application/json", "{\"data\":{\"status\":0,\"message\":\"unknown method\"}}");
                return;
        }
        send(exchange, 200, "application/json", answer);
    }

    private String page(Map<String, String> data, String host, Predicate<String[]> filter) {
        int pageNo = Integer.parseInt(data.getOrDefault("page_no", "1"));
        int pageSize = Integer.parseInt(data.getOrDefault("page_size", "20"));
        List<String> items = new ArrayList<>();
        int index = 0;
        for (String[] s : sounds) {
            if (filter.test(s) && index++ >= (pageNo - 1) * pageSize && items.size() < pageSize) {
                items.add("{\"id\":" + quote(s[1]) + ",\"name\":" + quote(s[2]) + ",\"song_url\":"
                        + quote("http://" + host + "/media/" + s[1] + ".wav") + ",\"catid\":" + quote(s[3])
                        + ",\"catname\":" + quote(categories.get(s[3])) + "}");
            }
        }
        return ok(items);
    }

    /** Half a second of an 8 kHz, 8-bit mono tone whose pitch follows the sound's id. */
    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        String id = name.replace(".wav", "");
        if (sounds.stream().noneMatch(s -> s[1].equals(id))) {
            send(exchange, 404, "text/plain", "no such sound");
            return;
        }
        int rate = 8000, samples = rate / 2;
        double pitch = 220 + 20 * Integer.parseInt(id);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + samples, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, rate, 4);
        writeInt(wav, rate, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, samples, 4);
        for (int i = 0; i < samples; i++) {
            wav.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        byte[] bytes = wav.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static String ok(List<String> items) {
        return "{\"data\":{\"status\":1,\"data_arr\":[" + String.join(",", items) + "]}}";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SoundApiServer server = new SoundApiServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : DEFAULT_CATALOGUE));
        System.out.println("Sound API stand-in listening on 127.0.0.1:" + server.port() + ", CONNECT for TLS on 127.0.0.1:" + server.tunnelPort());
    }
}
