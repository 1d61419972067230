package com.calvetia.network;

import static com.calvetia.SavedTasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.content.Action;
import com.calvetia.content.TriggerBoot;
import com.calvetia.model.TaskManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The HTTP and Slack actions against a server of the test's own on localhost; all network actions
 * offline.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkActionsTest {

    private HttpServer server;
    private String url;
    private int status = 200;
    /** "METHOD query|Authorization|body" of each request received */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's thread while the test reads the list.
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                        + "|" + exchange.getRequestHeaders().getFirst("Authorization") + "|" + body);
            }
            // status is read per request, so a test sets it before running; 2 is the length of
            // "ok".
            exchange.sendResponseHeaders(status, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/hook";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Saves the task and runs it as the task list's "run" menu does. */
    private String run(Action... actions) throws Exception {
        long taskId = save("Network task", new TriggerBoot(), actions);
        // Runs the actions directly instead of waiting for the boot trigger.
        new TaskManager(app()).getTask(taskId).runActions(app());
        return logText(taskId);
    }

    @Test
    public void httpGetWithParametersAndBasicAuthAndPostReachTheServerAndLog200() throws Exception {
        String log = run(
                action(ActionType.HTTP, "url", url, "method", "GET", "parameters", "{q=calvetia}",
                        "basic_auth_username", "user", "basic_auth_password", "secret"),
                action(ActionType.HTTP, "url", url, "method", "POST", "parameters", "{door=garage}",
                        "basic_auth_username", "kira", "basic_auth_password", "s3cret!"));

        // Status first, then one message line per action.
        assertEquals("0 200 OK\n200 OK\n", log);
        // GET sends the parameters in the query with an empty body; Authorization is Basic with
        // the Base64 of "username:password".
        assertEquals("GET q=calvetia|Basic "
                + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8))
                + "|", requests.get(0));
        // POST puts the parameters in the body, so the query is null.
        assertEquals("POST null|Basic "
                + Base64.getEncoder().encodeToString("kira:s3cret!".getBytes(StandardCharsets.UTF_8))
                + "|door=garage", requests.get(1));
    }

    @Test
    public void httpErrorStatusIsLoggedAsFailure() throws Exception {
        status = 404;

        assertEquals("1 404 Not Found", run(action(ActionType.HTTP, "url", url, "method", "GET",
                "parameters", "{}")));
        // Only GET and POST are accepted; another method is logged as a failure.
        assertEquals("1 Unsupported method: DELETE",
                run(action(ActionType.HTTP, "url", url, "method", "DELETE")));
    }

    @Test
    public void slackActionPostsItsPayload() throws Exception {
        String log = run(action(ActionType.SLACK, "url", url, "text", "Good morning",
                "channel", "#general"));

        assertEquals("0 ", log);
        // The body is what follows the last '|' of the record, which holds while the body itself
        // has none.
        String body = requests.get(0).substring(requests.get(0).lastIndexOf('|') + 1);
        assertTrue(body, body.startsWith("payload="));
        // Skips the 8 characters of "payload=" and decodes the form-encoded JSON.
        JSONObject payload = new JSONObject(URLDecoder.decode(body.substring(8), "UTF-8"));
        assertEquals("Good morning", payload.getString("text"));
        assertEquals("#general", payload.getString("channel"));
    }

    @Test
    public void offlineHttpSlackAndMailActionsLogTheNetworkFailure() throws Exception {
        goOffline();

        String log = run(action(ActionType.HTTP, "url", url, "method", "GET"),
                action(ActionType.SLACK, "url", url, "text", "Good morning"),
                action(ActionType.MAIL, "send_from", "taro@example.com", "send_to",
                        "hanako@example.com", "subject", "Hello", "body", "Hi"));

        assertEquals("1 No network connection.\nNo network connection.\nNo network connection.", log);
        // Offline, no action reaches the server.
        assertTrue(requests.isEmpty());
    }
}
