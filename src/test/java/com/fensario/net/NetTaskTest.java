/*
 * Runs real tasks through ProjTaskHandler against a local com.sun HttpServer, pointing
 * http.proxyPort at it so task URLs keep their host while each request lands here. serve records
 * each request URI and answers by its path: JSON echoing the path, a 404, a plain body labelled
 * gzip, or a body that really is gzipped. Result turns the listener callbacks into a latch that
 * run waits on. Other tests check the handler's priority order, the Logger outputs and the files
 * ProjDownloadTask leaves.
 */
package com.fensario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensario.net.http.HttpResponseException;
import com.fensario.net.ordinal.ProjDownloadTask;
import com.fensario.net.ordinal.ProjDownloadTaskListener;
import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjNetTask;
import com.fensario.net.ordinal.ProjProtocolTask;
import com.fensario.net.projtask.ProjTask;
import com.fensario.net.projtask.ProjTaskHandler;
import com.fensario.net.utils.Logger;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.task.BookStoreTask;
import com.ixtedor.bookrecommend.task.SearchTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** The app's tasks through ProjTaskHandler, served by a local HTTP server set as the JVM proxy. */
@RunWith(AppTestRunner.class)
public class NetTaskTest {

    /**
     * Recreated by setUp for each test.
     */
    private HttpServer server;
    /**
     * Filled on the server's thread and read on the test thread, hence a concurrent list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // Port 1 is the same value the refused-connection test uses to get a ConnectException, so
        // no request made after a test reaches a server.
        System.setProperty("http.proxyPort", "1");
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        // Through a proxy the request line holds the absolute URL, so uri includes scheme and
        // host, as the checks on seen expect.
        String uri = ex.getRequestURI().toString();
        seen.add(uri);
        // The reply echoes only the path, so data tells which endpoint was hit; query strings are
        // checked through seen instead.
        byte[] body = ("{\"uri\":\"" + ex.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
        if (uri.contains("/missing")) {
            // A response length of -1 sends headers with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (uri.contains("/notgzip")) {
            ex.getResponseHeaders().add("Content-Encoding", "gzip"); // the body stays plain
        }
        // Search answers are really gzipped, so the task has to unwrap them to get the same JSON
        // as the other endpoints.
        if (uri.contains("/search")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        // body.length is the gzipped length for search and the plain length otherwise.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Records the one callback a JSON task gets. */
    static class Result implements ProjJSONNetTaskListener {
        /**
         * A count of one: whichever callback comes first releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String data;
        Exception error;

        @Override
        public void onConnectionError(ProjProtocolTask aTask, Exception exception) {
            error = exception;
            done.countDown();
        }

        @Override
        public void onConnectionRecieveData(ProjProtocolTask aTask, String aSource, long contentLength) {
            data = aSource;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test after 20 seconds without a callback instead of hanging.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * make builds the task around the new Result, so the task reports into it; the callback
     * arrives off the test thread, so run blocks on the latch.
     */
    private Result run(java.util.function.Function<Result, ProjTask> make) throws InterruptedException {
        Result r = new Result();
        ProjTaskHandler.getInstance().addTask(make.apply(r));
        return r.await();
    }

    @Test
    public void appTasksGetBodySendQueryInOrderAndUnwrapGzip() throws Exception {
        // BookStoreTask's constructor takes only the listener, so a method reference fits run.
        Result r = run(BookStoreTask::new);
        assertEquals("{\"uri\":\"/api/v1/books/index\"}", r.data);
        // The proxy sees the full URL, with no query for this task.
        assertTrue(seen.contains("http://203.0.113.10/api/v1/books/index"));

        // The expected URL shows parameters sent in the order key, queryNumber, pageID, with the
        // key UTF-8 percent-encoded, the space as plus and the ampersand as %26.
        r = run(l -> new SearchTask(l, "三体 a&b", 10, 2)); // served gzipped
        assertEquals("{\"uri\":\"/api/v1/books/search\"}", r.data);
        assertTrue(seen.toString(), seen.contains("http://203.0.113.10/api/v1/books/search"
                + "?key=%E4%B8%89%E4%BD%93+a%26b&queryNumber=10&pageID=2"));
    }

    @Test
    public void errorStatusAndRefusedConnectionReachOnConnectionError() throws Exception {
        Result status = run(l -> {
            BookStoreTask t = new BookStoreTask(l);
            // setUrl sends the task to a path that serve answers with 404.
            t.setUrl("http://203.0.113.10/missing");
            return t;
        });
        // The 404 reaches onConnectionError as an HttpResponseException that carries the status
        // code.
        assertEquals(404, ((HttpResponseException) status.error).getStateCode());

        Result notGzip = run(l -> {
            BookStoreTask t = new BookStoreTask(l);
            t.setUrl("http://203.0.113.10/notgzip");
            return t;
        });
        // A gzip header over a plain body fails while unwrapping, as a ZipException.
        assertTrue(String.valueOf(notGzip.error), notGzip.error instanceof java.util.zip.ZipException);

        // Moves the proxy to port 1, so the task's connection is refused.
        System.setProperty("http.proxyPort", "1");
        Result refused = run(BookStoreTask::new);
        assertTrue(String.valueOf(refused.error), refused.error instanceof java.net.ConnectException);
    }

    @Test
    public void loggerDumpsAnObjectAndWritesTheChannelAndFileLogs() throws Exception {
        // Debug writes each field as name: value under the object's simple class name, then a
        // dashed line.
        Logger.Debug(new Result());
        assertEquals("data: null\nerror: null\n-------------------------\n",
                ShadowLog.getLogsForTag("Result").get(0).msg);

        // The channel line goes to the app's files directory, and the line logged with true goes
        // to external storage.
        Logger.LogChannle("channel line\n");
        Logger.d("t", "file line\n", true);
        // Waits on an empty job in Logger.pool, submitted after the writes queued there, before
        // the files are read.
        Logger.pool.submit(() -> { }).get();
        File channel = new File(RuntimeEnvironment.getApplication().getFilesDir(), "channle_d.txt");
        assertEquals("channel line\n", new String(Files.readAllBytes(channel.toPath()), StandardCharsets.UTF_8));
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "statisticlogs.txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("file line\n") && text.contains("org.junit")); // the caller's frames
    }

    /**
     * Wraps a Runnable as a ProjNetTask with the given priority.
     */
    static ProjNetTask task(int priority, Runnable body) {
        ProjNetTask t = new ProjNetTask() {
            @Override
            public void run() {
                body.run();
            }
        };
        t.setPriority(priority);
        return t;
    }

    @Test
    public void queuedTasksRunHigherPriorityFirst() throws Exception {
        Semaphore free = new Semaphore(0);
        CountDownLatch started = new CountDownLatch(3), done = new CountDownLatch(2);
        List<String> order = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 3; i++) { // holds the handler's three threads
            ProjTaskHandler.getInstance().addTask(task(ProjNetTask.PRIORITY_MID, () -> {
                started.countDown();
                // Blocks until free gets a permit, keeping one handler thread busy.
                free.acquireUninterruptibly();
            }));
        }
        // All three blockers are running, so the next two tasks wait in the queue.
        assertTrue(started.await(20, TimeUnit.SECONDS));
        for (String name : new String[] {"low", "high"}) {
            // low is added before high, so a run order of high then low cannot come from insertion
            // order.
            ProjTaskHandler.getInstance().addTask(task(name.equals("high") ? ProjNetTask.PRIORITY_HIGH
                    : ProjNetTask.PRIORITY_LOW, () -> {
                order.add(name);
                done.countDown();
            }));
        }
        // One permit frees one thread, which takes the queued tasks; high must run first although
        // it was added last.
        free.release();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Frees the two remaining blockers so they do not hold handler threads in later tests.
        free.release(2);
        assertEquals("[high, low]", order.toString());
    }

    private boolean download(File target, String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array carries the result out, since the lambda can only capture
        // effectively final locals.
        boolean[] ok = new boolean[1];
        ProjDownloadTaskListener l = isSuccess -> {
            ok[0] = isSuccess;
            done.countDown();
        };
        ProjDownloadTask task = new ProjDownloadTask(target.getPath(), url);
        task.setListener(l); // held weakly: l stays referenced below
        ProjTaskHandler.getInstance().addTask(task);
        assertTrue(l != null && done.await(20, TimeUnit.SECONDS));
        return ok[0];
    }

    @Test
    public void downloadWritesFileOrReportsFailure() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        File ok = new File(dir, "a.json");
        assertTrue(download(ok, "http://203.0.113.10/files/a.json"));
        assertEquals("{\"uri\":\"/files/a.json\"}", new String(Files.readAllBytes(ok.toPath()), StandardCharsets.UTF_8));
        // No .temp file is left beside the target after a successful download.
        assertFalse(new File(dir, "a.json.temp").exists());

        File bad = new File(dir, "b.json");
        assertFalse(download(bad, "http://203.0.113.10/missing/b.json"));
        // On a 404 the listener gets false and the target file is not created.
        assertFalse(bad.exists());
    }
}
