package servermods;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the plug-in site's files API, on 127.0.0.1: GET /servermods/files?projectIds=ID
 * lists the jars of one folder, oldest first, each as {"name": the file name less ".jar",
 * "downloadUrl": the jar, served here too}. Start: FilesApi PORT FOLDER (port 0 picks a free one).
 */
public final class FilesApi {

    private FilesApi() {
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/servermods/files", exchange -> {
            // The projectIds query is ignored: every jar in the folder is listed whatever id is
            // asked for, unlike the site, which lists the named project's files.
            File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
            Arrays.sort(jars, Comparator.comparingLong(File::lastModified));
            List<Map<String, String>> files = new ArrayList<>();
            for (File jar : jars) {
                String name = jar.getName();
                files.add(Map.of("name", name.substring(0, name.length() - 4), "downloadUrl", "http://127.0.0.1:"
                        + http.getAddress().getPort() + "/download/" + URLEncoder.encode(name, StandardCharsets.UTF_8)));
            }
            send(exchange, new Gson().toJson(files).getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/download/", exchange -> {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(10), StandardCharsets.UTF_8);
            send(exchange, Files.readAllBytes(new File(folder, name).toPath()));
        });
        http.start();
        return http;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Files API at http://127.0.0.1:" + http.getAddress().getPort() + "/servermods/files?projectIds=");
    }
}
