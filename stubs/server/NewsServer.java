/*
 * Stand-in for the news, push, article and report servers of the app (they can't be reached
 * here). A small local HTTP server on the JDK's com.sun.net.httpserver, run with
 *     java stubs/server/NewsServer.java <port> <data dir> <state dir> [<tls port> <keystore.p12> <password>]
 * It serves the intro config, articles and pages from the files in the data dir, and keeps what
 * the app sends (push tokens per device, report uploads) in the state dir. Every answer is worked
 * out from the request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class NewsServer
{
    private final Path data;
    private final Path state;

    NewsServer(Path data, Path state)
    {
        this.data = data;
        this.state = state;
    }

    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        NewsServer server = new NewsServer(Paths.get(args[1]), Paths.get(args[2]));
        Files.createDirectories(server.state);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("news server on http://127.0.0.1:" + port);
        if (args.length > 4) {
            // the same server over TLS too (the app loads article pictures with https:)
            char[] password = args[5].toCharArray();
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(args[4]))) {
                keys.load(in, password);
            }
            javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.start();
            server.tlsHost = "127.0.0.1:" + args[3];
            System.out.println("news server on https://" + server.tlsHost);
        }
    }

    /** host:port of the TLS side, if it runs. */
    private String tlsHost;

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + body.length + " bytes)");
        try {
            if (path.endsWith("/appIntro.do")) {
                Path intro = data.resolve("intro.json");
                send(exchange, Files.exists(intro) ? 200 : 503, "application/json", Files.exists(intro) ? Files.readAllBytes(intro)
                        : "{\"rsCode\":\"99\",\"rsMsg\":\"no intro.json\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/news_push.json") || path.endsWith("/news_push_setting.json")) {
                push(exchange, path.endsWith("/news_push_setting.json"), form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.contains("/article/info/")) {
                Path article = data.resolve("articles").resolve(path.substring(path.lastIndexOf('/') + 1) + ".json");
                // the article's picture lives on this server: "{host}" in the data is the host the app asked
                send(exchange, 200, "application/json", Files.exists(article)
                        ? Files.readString(article).replace("{host}", tlsHost != null ? tlsHost : exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8)
                        : "{\"rsCode\":\"99\",\"rsMsg\":\"no such article\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && Files.exists(data.resolve("images").resolve(path.substring(8)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(data.resolve("images").resolve(path.substring(8))));
            } else if (path.endsWith("/report/upload.do")) {
                report(exchange, body);
            } else {
                page(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Registers the device's token (push_flag Y unless the form says N); a form without a token is refused. */
    private void push(HttpExchange exchange, boolean setting, Map<String, String> form) throws IOException
    {
        String token = form.get("push_token");
        String device = form.get("uniq_no");
        if (token == null || token.isEmpty() || device == null || device.isEmpty()) {
            send(exchange, 400, "application/json", "{\"result\":\"E001\",\"message\":\"push_token and uniq_no are required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String flag = setting ? form.getOrDefault("push_flag", "Y") : "Y";
        synchronized (this) {
            Path file = state.resolve("push-tokens.properties");
            Properties tokens = new Properties();
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    tokens.load(in);
                }
            }
            tokens.setProperty(device, token + " type=" + form.getOrDefault("type", "") + " push_flag=" + flag);
            try (OutputStream out = Files.newOutputStream(file)) {
                tokens.store(out, "push tokens per device");
            }
        }
        send(exchange, 200, "application/json", ("{\"result\":\"0000\",\"uniq_no\":\"" + device + "\",\"push_flag\":\"" + flag + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Saves a multipart upload: each field in fields.txt, each file under its own name. */
    private void report(HttpExchange exchange, byte[] body) throws IOException
    {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            send(exchange, 400, "text/plain", "multipart body expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder fields = new StringBuilder();
        Map<String, byte[]> files = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(Paths.get(fileName).getFileName().toString(), content);
            } else {
                fields.append(name).append('=').append(new String(content, "EUC-KR")).append('\n');
            }
            start = next;
        }
        for (String field : new String[] {"title", "description", "name", "email", "phone"}) {
            if (!("\n" + fields).contains("\n" + field + "=")) {
                send(exchange, 400, "application/json", ("{\"result\":\"E001\",\"message\":\"" + field + " is required\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Path dir = state.resolve("reports").resolve(String.valueOf(System.currentTimeMillis()));
        Files.createDirectories(dir);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(dir.resolve(file.getKey()), file.getValue());
        }
        Files.write(dir.resolve("fields.txt"), fields.toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "application/json", ("{\"result\":\"0000\",\"files\":" + files.size() + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** A page of the news site: from data/pages when there is one, else a plain page naming the path. */
    private void page(HttpExchange exchange, String path) throws IOException
    {
        Path file = data.resolve("pages").resolve(path.substring(path.lastIndexOf('/') + 1) + ".html");
        byte[] html = Files.exists(file) ? Files.readAllBytes(file)
                : ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static String attribute(String headers, String name)
    {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String body)
    {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
