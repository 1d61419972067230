/*
 * Replaces the Gmail API (gmail/v1) for the Gmail trigger and the mail action: keeps a mailbox
 * and serves users.messages.list (newest first), users.messages.get (format raw) and
 * users.messages.send over it. Requests without an OAuth bearer token get 401.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GmailServer extends LocalServer {

    /** The port of the string resource gmail_api_root_url. */
    public static final int PORT = 8766;

    private static final String PREFIX = "/gmail/v1/users/";

    /** raw RFC 822 messages by id, oldest first */
    private final Map<String, String> mailbox = new LinkedHashMap<>();

    public GmailServer() throws IOException {
        super(PORT);
    }

    /** Puts a received mail (RFC 822 text) into the mailbox. */
    public synchronized void deliver(String rfc822) {
        mailbox.put(Integer.toHexString(mailbox.size() + 1), rfc822);
    }

    /** @return the mails in the mailbox, oldest first, as RFC 822 text */
    public synchronized List<String> getMails() {
        return new ArrayList<>(mailbox.values());
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getPath();
        // Any non-empty bearer token is taken; the Gmail API also verifies it.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
            return;
        }
        if (!path.startsWith(PREFIX) || !path.contains("/messages")) {
            reply(exchange, 404, "{}");
            return;
        }
        String rest = path.substring(path.indexOf("/messages") + "/messages".length());
        Gson gson = new Gson();
        if (rest.equals("/send") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject message = gson.fromJson(body(exchange), JsonObject.class);
            deliver(new String(Base64.getUrlDecoder().decode(message.get("raw").getAsString()),
                    StandardCharsets.UTF_8));
            reply(exchange, 200, "{\"id\":\"" + Integer.toHexString(mailbox.size()) + "\"}");
        } else if (rest.isEmpty() || rest.equals("/")) {
            List<String> ids = new ArrayList<>(mailbox.keySet());
            int max = Integer.parseInt(query(exchange).getOrDefault("maxResults", "100"));
            StringBuilder list = new StringBuilder();
            // Never gives a nextPageToken, unlike the Gmail API.
            for (int i = ids.size() - 1, n = 0; i >= 0 && n < max; i--, n++) {
                list.append(n == 0 ? "" : ",").append("{\"id\":\"").append(ids.get(i))
                        .append("\",\"threadId\":\"").append(ids.get(i)).append("\"}");
            }
            reply(exchange, 200, "{\"messages\":[" + list + "],\"resultSizeEstimate\":" + ids.size() + "}");
        } else {
            String id = rest.substring(1);
            String raw = mailbox.get(id);
            if (raw == null) {
                reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
                return;
            }
            // Only id and raw, for any format; the Gmail API adds more fields.
            JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("raw", Base64.getUrlEncoder().encodeToString(
                    raw.getBytes(StandardCharsets.UTF_8)));
            reply(exchange, 200, gson.toJson(message));
        }
    }
}
