/*
 * Stand-in for the upload and abbreviation server, which is not here. It serves, on this
 * machine's loopback address:
 *   GET  /NameAbbrev.ashx?token=T           the abbreviation of the user whose token is T (404 if none)
 *   POST /SyncFileUpload.ashx?token=T&name=N stores the body as N in the upload folder, for a known T;
 *                                            answers {"success":true,"result":{"name":N,"size":bytes}}
 *   GET  /SyncFileUpload.ashx?name=N         the same answer for a stored N, else {"success":false}
 * Users come from a file of token=ABBREVIATION lines. Start it with
 *   java stubs/server/nz/belveno/stub/BelvenoServer.java PORT USERS_FILE UPLOAD_FOLDER
 */
package nz.belveno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelvenoServer {
    private final HttpServer mServer;
    private final Map<String, String> mAbbreviations;
    private final File mUploadFolder;

    public BelvenoServer(int port, Map<String, String> abbreviations, File uploadFolder) throws IOException {
        mAbbreviations = abbreviations;
        mUploadFolder = uploadFolder;
        mUploadFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/NameAbbrev.ashx", this::nameAbbrev);
        mServer.createContext("/SyncFileUpload.ashx", this::syncFileUpload);
        mServer.start();
    }

    /** The address the app's ServerAddress setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void nameAbbrev(HttpExchange exchange) throws IOException {
        String abbreviation = mAbbreviations.get(query(exchange).get("token"));
        reply(exchange, abbreviation == null ? 404 : 200, abbreviation == null ? "" : abbreviation);
    }

    private void syncFileUpload(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String name = query.get("name");
        if (name == null || name.contains("/") || name.contains("\\")) {
            reply(exchange, 400, "{\"success\":false}");
            return;
        }
        File file = new File(mUploadFolder, name);
        if ("POST".equals(exchange.getRequestMethod())) {
            if (!mAbbreviations.containsKey(query.get("token"))) {
                reply(exchange, 403, "{\"success\":false}");
                return;
            }
            Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        reply(exchange, 200, file.isFile()
                ? "{\"success\":true,\"result\":{\"name\":\"" + name + "\",\"size\":" + file.length() + "}}"
                : "{\"success\":false}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> abbreviations = new HashMap<>();
        List<String> lines = Files.readAllLines(new File(args[1]).toPath());
        for (String line : lines) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                abbreviations.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        BelvenoServer server = new BelvenoServer(Integer.parseInt(args[0]), abbreviations, new File(args[2]));
        System.out.println("Serving on " + server.getAddress());
    }
}
