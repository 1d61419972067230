/*
 * Replaces the usage-statistics API: receives the JSON posted to /api/v1/usagestat and keeps it.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsageStatServer extends LocalServer {

    /** The port of the string resource usagestat_api_host. */
    public static final int PORT = 8765;

    private final List<String> received = new ArrayList<>();

    public UsageStatServer() throws IOException {
        super(PORT);
    }

    /** @return the JSON bodies received so far */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals("/api/v1/usagestat")) {
            reply(exchange, 404, "{}");
            return;
        }
        received.add(body(exchange));
        reply(exchange, 200, "{\"result\":\"ok\"}");
    }
}
