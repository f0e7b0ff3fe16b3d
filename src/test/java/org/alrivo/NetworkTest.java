/*
 * Checks the Network module's commands and the HttpGetMethod and HttpPostMethod helpers against an
 * in-process loopback server. The server records every request as "METHOD query body" in requests.
 * For /echo only, it sends that same text back, so each assertion shows how the client encoded its
 * method, query and body. request() builds an httpRequest call. withoutNetworkNothingIsSent
 * removes the active network and proves, by requests staying empty, that no call reached the
 * server.
 */
package org.alrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.veltelix.http.HttpGetMethod;
import com.veltelix.http.HttpPostMethod;
import com.veltelix.http.HttpResultInterface;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Network and the HTTP helpers against a local server. "/echo" answers
 * "METHOD query body"; any other path answers 500.
 */
public class NetworkTest extends GameTestBase {

    /**
     * Synchronized because server threads add to it while the test thread reads its size.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    private CocosActivity game;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            // A null raw query becomes empty, so a GET with no parameters echoes as "GET" followed
            // by two spaces.
            String echo = ex.getRequestMethod() + " " + (query == null ? "" : query) + " "
                    + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(echo);
            byte[] body = echo.getBytes("UTF-8");
            boolean ok = ex.getRequestURI().getPath().equals("/echo");
            // Any other path gets 500 with length -1, meaning no body. The client answers -1 for
            // this.
            ex.sendResponseHeaders(ok ? 200 : 500, ok ? body.length : -1);
            if (ok) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        game = startGame();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void request(String method, String api, String json, String id) {
        // The fields are the base URL, "k", 5000, the method, "x", the API path and the JSON
        // parameters. The ":" + id names the answer.
        call("Network", "httpRequest|" + base + "|k|5000|" + method + "|x|" + api + "|" + json + "|:" + id);
    }

    @Test
    public void httpRequestGetsAndPosts() {
        request("get", "/echo", "{\"a\":\"1 2\"}", "g");
        // GET, even written in lower case, sends the JSON fields as the query with the space
        // encoded as %20, and an empty body.
        assertEquals("200|GET a=1%202 |", answer("g"));
        request("POST", "/echo", "{\"a\":\"1 2\"}", "p");
        // POST moves the fields into a form body where the space becomes "+", and leaves the query
        // empty.
        assertEquals("200|POST  a=1+2|", answer("p"));
        request("get", "/fail", "{}", "f");
        assertEquals("-1|", answer("f"));
        // put gets no answer and sends nothing: requests ends with four entries, from g, p, f and
        // n.
        request("put", "/echo", "{}", "u");
        // An empty JSON string is accepted and sends a GET with no query.
        request("get", "/echo", "", "n");
        assertEquals("200|GET  |", answer("n"));
        assertEquals(0, answers("u").size());
        assertEquals(4, requests.size());
    }

    @Test
    public void reachabilityAndConnectionStatus() {
        // With the default shadow network the status is 2; without a network it is 0, as a later
        // test shows.
        assertEquals("2", call("Network", "getInternetConnectionStatus"));
        call("Network", "isHostNameReachable|" + base + "/echo|:r");
        assertEquals("1|", answer("r"));
        // A 500 reply counts as unreachable and gives 0.
        call("Network", "isHostNameReachable|" + base + "/fail|:s");
        assertEquals("0|", answer("s"));
    }

    @Test
    public void postsAndDownloadsFiles() throws Exception {
        File up = new File(game.getFilesDir(), "up.txt");
        Files.write(up.toPath(), "hello".getBytes());
        // Returns 1 when the upload starts; the server's reply arrives later under "u".
        assertEquals("1", call("Network", "httpPostFile|" + base + "/echo|" + up + "|:u"));
        String posted = answer("u");
        // A multipart body: it starts with a "--" boundary, names the file, and holds the content
        // between a blank line and the next boundary.
        assertTrue(posted, posted.startsWith("200|POST  --") && posted.contains("filename=\"up.txt\"")
                && posted.contains("\r\n\r\nhello\r\n--"));

        File down = new File(game.getFilesDir(), "d/got.txt");
        // "?q" reaches the server as query q, so the saved file holds the echo "GET q ". The
        // directory d did not exist beforehand.
        assertEquals("1", call("Network", "httpDownload|" + base + "/echo?q|" + down + "|:d"));
        assertEquals("200|" + down + "|", answer("d"));
        assertEquals("GET q ", new String(Files.readAllBytes(down.toPath())));
        // A 500 reply answers -1 instead of the path.
        call("Network", "httpDownload|" + base + "/fail|" + down + "|:e");
        assertEquals("-1|", answer("e"));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0", call("Network", "getInternetConnectionStatus"));
        // Both return 0 here, where they return 1 when a network is present.
        assertEquals("0", call("Network", "httpPostFile|" + base + "/echo|x|:u"));
        assertEquals("0", call("Network", "httpDownload|" + base + "/echo|x|:d"));
        request("get", "/echo", "{}", "g");
        assertEquals("-1|", answer("g"));
        call("Network", "isHostNameReachable|" + base + "/echo|:r");
        assertEquals("0|", answer("r"));
        // None of the calls above reached the server.
        assertEquals(0, requests.size());
    }

    @Test
    public void httpGetAndPostMethodsAnswerTheirCallback() {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Records one string per callback, with errors as "error " plus the code, so the final
        // list shows both the order and the kind.
        HttpResultInterface result = new HttpResultInterface() {
            @Override
            public void onHttpSuccess(String s) {
                got.add(s);
            }

            @Override
            public void onHttpError(int code, String s, Throwable e) {
                got.add("error " + code);
            }
        };
        LinearLayout loading = new LinearLayout(game);
        // The loading view passed in is GONE once the callback has run.
        HttpGetMethod.getInstance().httpGet(game, loading, result, base + "/echo?q=1");
        assertTrue(waitFor(() -> got.size() == 1));
        assertEquals(View.GONE, loading.getVisibility());
        // A null loading view is accepted. The map is sent form-encoded, with the space as "+".
        HttpPostMethod.getInstance().httpPost(game, null, result, base + "/echo",
                Collections.singletonMap("a", "b c"));
        assertTrue(waitFor(() -> got.size() == 2));
        // The 500 from /fail reaches onHttpError with its status code.
        HttpGetMethod.getInstance().getQQUnionid(game, base + "/fail", result);
        assertTrue(waitFor(() -> got.size() == 3));
        assertEquals("[GET q=1 , POST  a=b+c, error 500]", got.toString());
    }
}
