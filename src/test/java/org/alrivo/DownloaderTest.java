/*
 * Drives the Downloader module end to end against an in-process HTTP server on a random loopback
 * port. It checks the status answers sent to "d", the task rows in the database and the files on
 * disk. Each task first fetches a JSON page whose packageUrl points at the real file. serve()
 * builds the server and the pages map, task() creates and prepares a task, and assertStatus()
 * polls the database row. The release latch is shared by the server threads and the tests: it
 * holds the /slow and /stall handlers until a test or stop() counts it down.
 */
package org.alrivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veltelix.db.DatabaseHelper;
import com.veltelix.db.TaskUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** Downloader tasks against a local server; "/slow" waits until the test releases it. */
public class DownloaderTest extends GameTestBase {

    /**
     * Response bodies keyed by request path. The map is concurrent because handler threads read it
     * while a test is still adding pages.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * One count, so a single countDown opens both held handlers at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * 30000 bytes, each set to 7 in serve(). They are served as /file and compared byte for byte
     * with the downloaded zip.
     */
    private final byte[] data = new byte[30000];
    private HttpServer server;
    private String base;
    private CocosActivity game;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    // Waits for the latch or at most 8 seconds, then falls through and answers as
                    // /ok because of the path rewrite below.
                    release.await(8, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (ex.getRequestURI().getPath().equals("/stall")) {
                // Sends part of the file, then nothing until the test ends.
                ex.sendResponseHeaders(200, data.length);
                // The declared length is 30000 but only 100 bytes arrive, so the task that fetches
                // /stall ends as error-io.
                ex.getResponseBody().write(data, 0, 100);
                ex.getResponseBody().flush();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                ex.close();
                return;
            }
            // /slow is looked up as /ok, so a held request still gets the JSON page. An unknown
            // path gives null.
            byte[] body = pages.get(ex.getRequestURI().getPath().replace("/slow", "/ok"));
            // A missing page answers 500 with length -1, meaning no body. This is how /missing
            // becomes error-server.
            ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Arrays.fill(data, (byte) 7);
        pages.put("/file", data);
        pages.put("/ok", ("{\"result\":1,\"packageUrl\":\"" + base + "/file\"}").getBytes());
        game = startGame();
        // Gives the files directory 1000 total, free and available blocks in the shadow StatFs, so
        // space queries during a download see fixed figures.
        ShadowStatFs.registerStats(game.getFilesDir(), 1000, 1000, 1000);
    }

    @After
    public void stop() {
        // Opens any handler still waiting before the server stops, so a /slow or /stall thread
        // does not sit out its timeout.
        release.countDown();
        server.stop(0);
    }

    /** Creates a task for file name f whose path is the page given, and prepares it. */
    private String task(String f, String page, int priority) {
        // The fields are the task name, a label, the temporary .part path and the final .zip path,
        // both later found under the files directory. ":c" + f names the answer that carries the
        // new id.
        call("Downloader", "createTask|" + f + "|info|tmp/" + f + ".part|game/" + f + ".zip|:c" + f);
        // The answer ends with "|", which is stripped to leave the bare id.
        String id = answer("c" + f).replace("|", "");
        // priority orders the queued tasks, and base + page is the JSON page fetched before the
        // file itself.
        call("Downloader", "prepareDownloading|" + id + "|x|" + priority + "|rule|" + base + page);
        return id;
    }

    private String status(String id) {
        return TaskUtil.gettaskById(id, DatabaseHelper.getHelper(game)).getStatus();
    }

    /** The Downloader writes some rows after it answers the game: waits for the row as well. */
    private void assertStatus(String expected, String id) {
        // The result of waitFor is ignored here, so if the status never matches, the assertEquals
        // below reports the last status read.
        waitFor(() -> expected.equals(status(id)));
        assertEquals(expected, status(id));
    }

    @Test
    public void downloadsATaskIntoItsDest() throws Exception {
        call("Downloader", "config|2|2|:d");
        String id = task("a", "/ok", 1);
        assertEquals("waiting", status(id));
        call("Downloader", "startDownload");

        // Polls until the finish answer arrives. The progress checks below rely on the answers
        // that came before it.
        assertTrue(waitFor(() -> answers("d").contains(id + "|finish|")));
        assertEquals(id + "|waiting|", answers("d").get(0));
        // Progress answers carry bytes done and total: 0 of 30000 at the start, 30000 of 30000 at
        // the end.
        assertTrue(answers("d").contains(id + "|downloading|0|30000|"));
        assertTrue(answers("d").contains(id + "|downloading|30000|30000|"));
        assertArrayEquals(data, Files.readAllBytes(new File(game.getFilesDir(), "game/a.zip").toPath()));
        // Once the file reaches its dest, the .part file no longer exists.
        assertFalse(new File(game.getFilesDir(), "tmp/a.part").exists());
        call("Downloader", "listTask|:l");
        assertTrue(answer("l").contains("\"status\":\"finish\""));

        call("Downloader", "deleteTask|" + id + "|:x");
        // deleteTask answers 1, and listTask then gives an empty JSON array.
        assertEquals("1|", answer("x"));
        call("Downloader", "listTask|:m");
        assertEquals("[]|", answer("m"));
        // Past 21 MB the progress still goes on to the end.
        pages.put("/big", new byte[22000000]);
        pages.put("/b", ("{\"result\":1,\"packageUrl\":\"" + base + "/big\"}").getBytes());
        // This task is prepared after startDownload and runs without another start call. The
        // 22000000-byte body checks that progress reaches the full size.
        String big = task("b", "/b", 1);
        assertTrue(waitFor(() -> answers("d").contains(big + "|downloading|22000000|22000000|")));
    }

    @Test
    public void failedTasksGetTheirErrorStatus() throws Exception {
        // Binds a free port and closes it at once, so nothing listens there and the file URL in
        // /gone gets a refused connection, which gives error-net.
        ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
        closed.close();
        pages.put("/denied", "{\"result\":0}".getBytes());
        pages.put("/stalled", ("{\"result\":1,\"packageUrl\":\"" + base + "/stall\"}").getBytes());
        pages.put("/gone", ("{\"result\":1,\"packageUrl\":\"http://127.0.0.1:" + closed.getLocalPort() + "/f\"}").getBytes());
        call("Downloader", "config|2|3|:d");
        // One task per failure: /missing gets a 500, /denied has result 0, /gone points at the
        // closed port, and /stalled serves a file that never completes.
        String server = task("s", "/missing", 1), denied = task("d", "/denied", 1), net = task("n", "/gone", 1);
        String io = task("i", "/stalled", 1);
        call("Downloader", "startDownload");

        assertTrue(waitFor(() -> answers("d").containsAll(Arrays.asList(
                server + "|error-server|", denied + "|error-denied|", net + "|error-net|", io + "|error-io|"))));
        // Answers can arrive before rows are written, so each status is polled through
        // assertStatus.
        assertStatus("error-server", server);
        assertStatus("error-denied", denied);
        assertStatus("error-net", net);
        assertStatus("error-io", io);

        // Network setting 1 refuses the mobile network; a task prepared after the start runs at once.
        call("Downloader", "config|1|1|:e");
        String env = task("e", "/ok", 1);
        // The ":e" given to config now receives this task's statuses, starting with waiting.
        assertEquals(env + "|waiting|", answer("e"));
        assertTrue(waitFor(() -> answers("e").contains(env + "|error-env|1|")));
        assertStatus("error-env", env);
    }

    @Test
    public void queuedTasksRunByPriorityAndAStoppedOneIsNotDownloaded() {
        call("Downloader", "config|2|1|:d");
        // first holds its /slow page request until release. stopped and high queue behind it, with
        // high at priority 9.
        String first = task("f", "/slow", 1), stopped = task("t", "/ok", 1), high = task("h", "/ok", 9);
        call("Downloader", "startDownload");
        // stopTask is sent while first is still held, so stopped leaves the queue before any other
        // task runs.
        call("Downloader", "stopTask|" + stopped);
        release.countDown();

        assertTrue(waitFor(() -> answers("d").contains(stopped + "|not-ready|")));
        // Keeps only the end answers, so waiting and progress answers do not affect the order
        // check.
        List<String> ends = answers("d").stream().filter(a -> a.matches(".*\\|(finish|not-ready)\\|"))
                .collect(Collectors.toList());
        // high finishes right after first, ahead of its queue order, and stopped's not-ready
        // answer comes last in this list.
        assertEquals(Arrays.asList(first + "|finish|", high + "|finish|", stopped + "|not-ready|"), ends);
        assertFalse(new File(game.getFilesDir(), "game/t.zip").exists());
        assertStatus("not-ready", stopped);
    }
}
