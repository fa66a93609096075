/*
 * Holds the shared server's port, plus helpers that build URLs on it and send requests with the
 * JDK HTTP client.
 */
package example;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

// Starts ExampleApp once on a free loopback port for the tests.
public class TestEnv {

    private static int port;

    /**
     * Synchronized with a zero check, so only the first caller picks the port, sets storage.url
     * and starts the app; every later caller gets the same port.
     */
    public static synchronized int port() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Set before the app starts, so storage URLs point at this server.
            System.setProperty("storage.url", "http://localhost:" + port + "/storage/");
            ExampleApp.main(new String[]{"-p" + port});
        }
        return port;
    }

    public static String url(String path) throws Exception {
        return "http://localhost:" + port() + path;
    }

    public static HttpResponse<String> send(HttpRequest.Builder builder) throws Exception {
        // A new client is made for each call, and the body is read as a string.
        return HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static String post(String path, String json, String... headers) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url(path))).POST(HttpRequest.BodyPublishers.ofString(json));
        if (headers.length > 0) builder.headers(headers);
        return send(builder).body();
    }
}
