/*
 * Stand-in for the broker server, which is served nowhere. A small working server for one machine:
 * it keeps its brokers in memory, issues digit agent ids and 6-digit activation keys (printed
 * here, in place of how the key reaches the user), confirms a key with the server time and
 * disables an activated broker. The app reaches it through the "server_url" setting
 * http://127.0.0.1:<port>/%s/ (the instance name stands in the path).
 *
 * Start: java stubs/server/brokerserver/BrokerServer.java [port]   (8024 when none is given)
 */
package brokerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BrokerServer {
    private final Map<String, String[]> brokers = new HashMap<>(); // "instance/id" -> {key, activated}
    private final SecureRandom random = new SecureRandom();
    private final PrintStream out;
    private int nextId = 100000 + new SecureRandom().nextInt(800000);

    private BrokerServer(PrintStream out) {
        this.out = out;
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) and prints each activation key to out.
     */
    public static HttpServer start(int port, PrintStream out) throws IOException {
        BrokerServer broker = new BrokerServer(out);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", broker::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8024, System.out);
        System.out.printf("Broker server: server_url = http://127.0.0.1:%d/%%s/%n", server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String reply = path.length == 3 && "POST".equals(exchange.getRequestMethod())
                ? answer(path[1], path[2], form) : null;
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized String answer(String instance, String action, Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        String key = form.getOrDefault("key", "");
        String[] broker = brokers.get(instance + "/" + id);
        switch (action) {
            case "activate":
                if (!form.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return refuse("Adresa de email nu este valida");
                }
                id = String.valueOf(nextId++);
                key = String.format("%06d", random.nextInt(1000000));
                brokers.put(instance + "/" + id, new String[]{key, "false"});
                out.printf("Instanta %s, agent %s (tel %s): cheie de activare %s%n", instance, id, form.get("tel"), key);
                return String.format("{\"success\":true,\"message\":\"Cheia de activare a fost trimisa\",\"id\":\"%s\"}", id);
            case "confirm":
                if (broker == null) {
                    return refuse("Broker necunoscut");
                }
                if (!broker[0].equals(key)) {
                    return refuse("Cheie de activare gresita");
                }
                broker[1] = "true";
                String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return String.format("{\"success\":true,\"message\":\"\",\"id\":\"%s\",\"dt\":\"%s\"}", id, dt);
            case "disable":
                if (broker == null || !broker[0].equals(key) || !"true".equals(broker[1])) {
                    return refuse("Broker necunoscut");
                }
                brokers.remove(instance + "/" + id);
                return "{\"success\":true,\"message\":\"Broker dezactivat\",\"id\":\"" + id + "\"}";
            default:
                return null;
        }
    }

    private static String refuse(String message) {
        return "{\"success\":false,\"message\":\"" + message + "\"}";
    }
}
