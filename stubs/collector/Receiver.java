/*
 * Stand-in for the analytics collector server, which is not available here: a small HTTP server on
 * loopback that takes each POSTed batch {"#app_id", "data": [records]}, keeps and prints every
 * record, and answers 200. Used by the examples and tests only; the library's jar leaves it out.
 */
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver {
    private final List<JSONObject> records = new ArrayList<>();
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public Receiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JSONArray data = new JSONObject(body).getJSONArray("data");
                synchronized (records) {
                    for (int i = 0; i < data.length(); i++) {
                        records.add(data.getJSONObject(i));
                        System.out.println("receiver " + exchange.getRequestURI() + ": " + data.getJSONObject(i));
                    }
                    records.notifyAll();
                }
            } catch (JSONException e) {
                System.out.println("receiver: not a batch: " + body);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Waits up to millis for count records in all, and returns those received by then. */
    public List<JSONObject> take(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (records) {
            while (records.size() < count && System.currentTimeMillis() < end) {
                records.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(records);
        }
    }

    /** Lets a batch in hand get its answer first. */
    public void stop() {
        server.stop(1);
    }
}
