/*
 * Exercises the download module against a local HTTP server that serves fixed bodies and honours
 * Range requests. serve() starts the server and a Page and registers the task listener; updates()
 * parses that listener's callback lines per task id. Tests call module methods as JSON steps and
 * poll with until() for statuses or file sizes. A shared latch, the gate, throttles bytes past
 * HALF so that a download can be caught midway. The failing flag makes paths containing "fail"
 * answer 500, and recorded Range headers show whether a resumed download asked for exactly the
 * bytes already on disk.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.start.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * SIZE is the body length of every served file; HALF is the offset after which a gated
     * response slows down.
     */
    private static final int SIZE = 100_000, HALF = 40_000;
    /**
     * While the count is 1, responses send 128 bytes every 20 ms past HALF. The loop checks the
     * count on every chunk, so countDown speeds up responses already in flight as well as new
     * ones.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Each Range header received, stored as "path range". Handler threads append to it while the
     * test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final AtomicInteger fails = new AtomicInteger();
    /**
     * Volatile so that handler threads see changes the test thread makes between requests.
     */
    private volatile boolean failing;
    private HttpServer server;
    private Page p;

    /** Serves /name with body(name) and Range; while the gate is closed, bytes past HALF trickle slowly. */
    private String serve(boolean gated) throws Exception {
        // Ungated tests open the latch before any request, so every response flows at full speed.
        if (!gated) gate.countDown();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several trickling responses be served at once instead of one after
        // another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
            if (failing && path.contains("fail")) {
                fails.incrementAndGet();
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            byte[] body = body(path.substring(1));
            // Strips every non-digit from the header, so "bytes=40000-" gives 40000; a range that
            // also carries an end would merge both numbers.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ranges.add(path + " " + range);
                // For a request from 40000 this gives "bytes 40000-99999/100000".
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            }
            // Answers 206 with the remaining length for range requests and 200 with the full size
            // otherwise.
            ex.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
            // A write fails when the client disconnects on pause, cancel or teardown; the empty
            // catch below lets the handler thread simply end.
            try (OutputStream out = ex.getResponseBody()) {
                for (int pos = from, n; pos < SIZE; pos += n) {
                    // Example with the gate closed, starting at 0: the first write is 40000 bytes,
                    // then 128-byte writes follow, each with a 20 ms sleep. The remaining 60000
                    // bytes take 469 writes, roughly 9.4 s, which leaves time to pause or cancel.
                    n = Math.min(SIZE - pos, gate.getCount() == 0 ? SIZE : pos < HALF ? HALF - pos : 128);
                    out.write(body, pos, n);
                    out.flush();
                    if (n == 128) Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        p = Page.start();
        // The listener is registered before any download, so every task update arrives as a
        // callback line that updates() can read.
        call("addTaskListener");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Opening the gate lets any trickling handler finish its loop quickly before the server
        // and its pool are stopped.
        gate.countDown();
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    private static byte[] body(String name) {
        byte[] b = new byte[SIZE];
        // Each byte mixes its position with the hash of the name. Two files therefore differ, and
        // data written at the wrong offset fails assertArrayEquals.
        for (int i = 0; i < SIZE; i++) b[i] = (byte) (i * 31 + name.hashCode() + i / 251);
        return b;
    }

    private void call(String method, Object... args) throws Exception {
        // Arguments are serialised by fastjson, so call("pause", "a.bin") sends
        // {call:'downmanager.pause',args:["a.bin"]}.
        p.step("{call:'downmanager." + method + "',args:" + JSON.toJSONString(args) + "}");
    }

    private static File file(String name) {
        // Downloads are expected in a mapfiles folder under the parent of the cache apps path;
        // file("") is that folder itself.
        return new File(new File(BaseInfo.sCacheFsAppsPath).getParent(), "mapfiles/" + name);
    }

    private List<JSONObject> updates(String name) {
        List<JSONObject> found = new ArrayList<>();
        // Each callback line ends with a JSON object, parsed from its first '{'. Only entries
        // whose id matches are kept, as their data objects, in arrival order.
        for (String line : p.lines("callback downmanager.addTaskListener ")) {
            JSONObject o = JSON.parseObject(line.substring(line.indexOf('{')));
            if (name.equals(o.getString("id"))) found.add(o.getJSONObject("data"));
        }
        return found;
    }

    private String last(String name) {
        List<JSONObject> u = updates(name);
        // Null until the first update for that task arrives.
        return u.isEmpty() ? null : u.get(u.size() - 1).getString("status");
    }

    private void until(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), then asserts once more so that a timeout
        // fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) p.waitFor(50);
        assertTrue(done.call());
    }

    private void await(String name, String status) throws Exception {
        until(() -> status.equals(last(name)));
    }

    private JSONObject all() throws Exception {
        call("getAllTask");
        List<String> l = p.lines("callback downmanager.getAllTask ");
        // Lines accumulate across calls, so the newest getAllTask callback is the one just
        // requested.
        return JSON.parseObject(l.get(l.size() - 1).substring(l.get(l.size() - 1).indexOf('{')));
    }

    private JSONObject task(String name) throws Exception {
        for (Object o : all().getJSONArray("data")) {
            if (name.equals(((JSONObject) o).getString("name"))) return (JSONObject) o;
        }
        // Null when the task list has no entry with that name, which the delete test relies on.
        return null;
    }

    /** Starts a download on the gated server and waits until its first HALF bytes are on disk. */
    private File begin(String url, String name) throws Exception {
        call("download", url + name, name);
        // Bytes past HALF only trickle, so meeting both conditions catches the task mid-download
        // with a partial file.
        until(() -> file(name).length() >= HALF && "DOWNLOADING".equals(last(name)));
        return file(name);
    }

    private void complete(String url, String name) throws Exception {
        call("download", url + name, name);
        await(name, "COMPLETED");
        assertArrayEquals(body(name), Files.readAllBytes(file(name).toPath()));
    }

    @Test
    public void addTaskListenerSendsEveryUpdateOfADownloadIntoMapfiles() throws Exception {
        String url = serve(false);
        assertTrue(file("").isDirectory());
        complete(url, "full.bin");
        List<String> statuses = new ArrayList<>();
        for (JSONObject u : updates("full.bin")) {
            assertEquals("full.bin", u.getString("id"));
            // Progress updates repeat a status, so only changes are kept, leaving the sequence of
            // distinct transitions.
            if (!u.getString("status").equals(statuses.isEmpty() ? null : statuses.get(statuses.size() - 1))) statuses.add(u.getString("status"));
        }
        assertEquals(Arrays.asList("WAITING", "CONNECTING", "CONNECT_SUCCESSFUL", "DOWNLOADING", "COMPLETED"), statuses);
        JSONObject done = updates("full.bin").get(updates("full.bin").size() - 1);
        assertEquals(url + "full.bin", done.getString("url"));
        assertEquals(file("full.bin").getAbsolutePath(), done.getString("filePath"));
        assertEquals(SIZE, done.getLongValue("currentLength"));
        assertEquals(SIZE, done.getLongValue("totalLength"));
        assertEquals(100, done.getIntValue("percent"));
    }

    @Test
    public void pauseStopsARunningDownloadAndResumeContinuesItWithRange() throws Exception {
        String url = serve(true);
        File f = begin(url, "resume.bin");
        call("pause", "resume.bin");
        await("resume.bin", "PAUSED");
        p.waitFor(100);
        long kept = f.length();
        assertTrue(kept >= HALF && kept < SIZE);
        assertEquals("PAUSED", last("resume.bin"));
        // The gate is opened before resume so that the remainder arrives at full speed.
        gate.countDown();
        call("resume", "resume.bin");
        await("resume.bin", "COMPLETED");
        // Exactly one Range request was made, starting at the byte count kept on disk, so the
        // download resumed rather than restarted. The full-content check then proves the offset
        // was right.
        assertEquals(Arrays.asList("/resume.bin bytes=" + kept + "-"), ranges);
        assertArrayEquals(body("resume.bin"), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void cancelStopsADownloadAndDropsThePartialFile() throws Exception {
        String url = serve(true);
        File f = begin(url, "cancel.bin");
        call("cancel", "cancel.bin");
        // Calling pauseAll right after cancel checks that a cancelled task stays CANCELLED rather
        // than turning PAUSED.
        call("pauseAll");
        await("cancel.bin", "CANCELLED");
        p.waitFor(100);
        assertEquals("CANCELLED", task("cancel.bin").getString("status"));
        assertFalse(f.exists());
        assertEquals(0, updates("cancel.bin").get(updates("cancel.bin").size() - 1).getLongValue("currentLength"));
    }

    @Test
    public void pauseCancelAndResumeLeaveACompletedDownloadAlone() throws Exception {
        String url = serve(false);
        complete(url, "done.bin");
        // If the count is unchanged after the three calls below, none of them emitted an update
        // for the completed task.
        int n = updates("done.bin").size();
        call("pause", "done.bin");
        call("cancel", "done.bin");
        call("resume", "done.bin");
        p.waitFor(200);
        assertEquals(n, updates("done.bin").size());
        assertEquals("COMPLETED", task("done.bin").getString("status"));
        assertEquals(SIZE, file("done.bin").length());
        assertTrue(p.lines("error").isEmpty());
    }

    @Test
    public void deleteByIdForgetsRunningAndCompletedDownloadsAndTheirFiles() throws Exception {
        String url = serve(true);
        // Deleting a running task is expected to cancel it and remove its partial file.
        File running = begin(url, "del-run.bin");
        call("deleteById", "del-run.bin");
        await("del-run.bin", "CANCELLED");
        assertFalse(running.exists());
        gate.countDown();
        complete(url, "del-done.bin");
        call("deleteById", "del-done.bin");
        assertFalse(file("del-done.bin").exists());
        assertNull(task("del-run.bin"));
        assertNull(task("del-done.bin"));
    }

    @Test
    public void pauseAllPausesRunningOnesAndRecoverAllRestartsPausedAndFailed() throws Exception {
        String url = serve(true);
        failing = true;
        call("download", url + "all-fail.bin", "all-fail.bin");
        File a = begin(url, "all-a.bin"), b = begin(url, "all-b.bin");
        await("all-fail.bin", "ERROR");
        assertEquals(4, fails.get());
        call("pauseAll");
        await("all-a.bin", "PAUSED");
        await("all-b.bin", "PAUSED");
        // If the summed lengths are unchanged after 100 ms, both paused downloads stopped writing.
        long ka = a.length(), kb = b.length();
        p.waitFor(100);
        assertEquals(ka + kb, a.length() + b.length());
        assertEquals("ERROR", last("all-fail.bin"));
        failing = false;
        gate.countDown();
        // recoverAll is expected to restart both the paused tasks and the failed one; the paused
        // ones resume from their kept offsets.
        call("recoverAll");
        for (String name : new String[]{"all-a.bin", "all-b.bin", "all-fail.bin"}) {
            await(name, "COMPLETED");
            assertArrayEquals(body(name), Files.readAllBytes(file(name).toPath()));
        }
        // containsAll leaves the failed task's requests unchecked, since it had no bytes kept on
        // disk.
        assertTrue(ranges.containsAll(Arrays.asList("/all-a.bin bytes=" + ka + "-", "/all-b.bin bytes=" + kb + "-")));
    }

    @Test
    public void getAllTaskAnswersSuccessWithEveryEntry() throws Exception {
        String url = serve(false);
        complete(url, "list-a.bin");
        complete(url, "list-b.bin");
        JSONObject r = all();
        assertEquals(Boolean.TRUE, r.get("success"));
        for (String name : new String[]{"list-a.bin", "list-b.bin"}) {
            List<JSONObject> u = updates(name);
            // Each task-list entry equals the last listener update for the same task.
            assertEquals(u.get(u.size() - 1), task(name));
        }
    }

    @Test
    public void destoryAndActivityPauseStopUpdatesUntilAddTaskListener() throws Exception {
        String url = serve(false);
        // Each pair holds a label for file names and the step that stops updates: the module's
        // destory method, or pausing the activity.
        String[][] stops = {{"destory", "{call:'downmanager.destory'}"}, {"pause", "{activity:'pause'}"}};
        for (String[] stop : stops) {
            p.step(stop[1]);
            String quiet = "quiet-" + stop[0], again = "again-" + stop[0];
            call("download", url + quiet, quiet);
            // Polls the task list, because no listener updates are expected for this download.
            until(() -> "COMPLETED".equals(task(quiet).getString("status")));
            assertTrue(updates(quiet).isEmpty());
            // Registering again restores updates; complete() proves it by waiting for COMPLETED
            // through the listener.
            call("addTaskListener");
            complete(url, again);
        }
    }
}
