/*
 * Checks three contracts against live servers: the SDK's init request answered by a loopback
 * HttpServer the test starts itself, CipherUtil's round trip, and DownloadManager resuming a
 * partial file from the stub backend. The init test points belbevo.baseUrl at its own server and
 * sets the shared reply before each request. It then counts the raw queries the handler records,
 * so retries show as extra entries. Callbacks arrive off the test thread, so each test stores its
 * outcome in a one-element array and waits on it.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belbevo.sdk.api.ApiRequests;
import com.belbevo.sdk.bean.InitData;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.CipherUtil;
import com.belbevo.sdk.util.download.DownloadCallback;
import com.belbevo.sdk.util.download.DownloadConfig;
import com.belbevo.sdk.util.download.DownloadInfo;
import com.belbevo.sdk.util.download.DownloadManager;
import com.belbevo.stub.backend.StubBackend;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the jobs rest on: the SDK's reply handling, the cipher's contract, resumed downloads. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends AppTestBase {

    /** What the test's own server answers to /init: status, content type, body. */
    private static volatile Object[] reply;
    /**
     * Raw query of every request the handler receives, in arrival order; copy-on-write because the
     * server's thread appends while the test thread reads.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<>();

    @Test
    public void initRepliesMapToTheirErrors() throws Exception {
        // Runs before belbevo.baseUrl is changed, so the start-up init completes against the stub
        // backend and none of its requests reach this server.
        StartDemo.startApp();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/init", ex -> {
            queries.add(ex.getRequestURI().getRawQuery());
            // Encoded first because sendResponseHeaders needs the exact byte length; every body
            // used here is non-empty.
            byte[] body = ((String) reply[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
            ex.sendResponseHeaders((Integer) reply[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("belbevo.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // A status other than 200: its code with the status, retried as a transport failure (3 tries).
            ExError e = init(500, "text/plain", "busy");
            // -100009 is the SDK's code for this transport failure, and its message must carry the
            // status, here 500.
            assertEquals(-100009, e.getCode());
            assertTrue(e.getMsg(), e.getMsg().contains("500"));
            assertEquals(3, queries.size());

            // An encrypted reply the key does not open: not retried.
            e = init(200, "text/plain;charset=UTF-8", "bm90LWEtY2lwaGVyLXRleHQ");
            assertEquals(-100006, e.getCode());
            assertEquals(1, queries.size());

            // Plain JSON is parsed as is; a non-zero code comes back with its msg, the server's and the request's tid.
            e = init(200, "application/json;charset=UTF-8",
                    "{\"code\":35150,\"msg\":\"server busy\",\"meta\":{\"tid\":\"srv-tid-7\"}}");
            assertEquals(35150, e.getCode());
            assertEquals("server busy", e.getMsg());
            assertEquals("srv-tid-7", e.getServerTid());
            // The client tid travels as a plain query parameter beside the encrypted one, so the
            // raw query shows it; the server tid is the reply's meta.tid.
            assertTrue(queries.get(0), queries.get(0).contains("tid=" + e.getClientTid()));
            assertEquals(1, queries.size());
        } finally {
            System.setProperty("belbevo.baseUrl", backend.getBaseUrl());
            server.stop(0);
        }
    }

    /** The init request as the SDK issues it, answered with this reply; returns its error. */
    private static ExError init(int status, String type, String body) {
        // Written before the request and read on the server's thread, hence the volatile field;
        // the order status, type, body matches the handler's casts.
        reply = new Object[]{status, type, body};
        // Cleared per call, so queries.size() afterwards counts only this init's tries.
        queries.clear();
        final ExError[] error = new ExError[1];
        ApiRequests.requestInit(new Callback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                throw new AssertionError("init succeeded on " + body);
            }

            @Override
            public void onError(ExError e) {
                error[0] = e;
            }
        });
        waitUntil("init error", () -> error[0] != null);
        return error[0];
    }

    @Test
    public void cipherTextIsOneUrlSafeLineOnlyItsKeyOpens() throws Exception {
        // Long enough to wrap in plain Base64, with a length that needs padding there.
        String plain = "{\"name\":\"张三·Zoë\",\"q\":\"a=1&b=2+3/4\"}&user=李四&pwd=x+y/z=w&note=éèêëあいう漢字&x=1";
        String cipher = CipherUtil.encrypt(plain, "ak-9f8e7d");
        assertEquals(plain, CipherUtil.decrypt(cipher, "ak-9f8e7d"));
        // Only letters, digits, '_' and '-': no '+', '/', '=' padding or line breaks, so the text
        // fits in a URL as is.
        assertTrue(cipher, cipher.matches("[A-Za-z0-9_-]+"));
        String wrong;
        try {
            // The key differs in its last character only; a decrypt that throws and one that
            // returns other text both count as not opening.
            wrong = CipherUtil.decrypt(cipher, "ak-9f8e7e");
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals(plain, wrong);
    }

    @Test
    public void partialDownloadIsResumedNotRestarted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume");
        dir.mkdirs();
        File file = new File(dir, "game.apk");
        // A partial file whose bytes the server never sends: they survive only if the rest is fetched by Range.
        byte[] head = new byte[1000];
        // The head holds one byte value throughout, while the stub's file begins with its
        // four-byte zip signature, so a download restarted at byte 0 would overwrite it and fail
        // the final comparison.
        Arrays.fill(head, (byte) 0x5A);
        Files.write(file.toPath(), head);
        final String[] outcome = new String[1];
        // Asked for bytes=1000-, the stub answers 206 with the remaining 299000 of its 300000
        // bytes, ending the file at FILE_SIZE.
        DownloadManager.getInstance().start(new DownloadConfig(backend.getBaseUrl() + "files/game.apk", dir,
                new DownloadCallback() {
                    @Override
                    public void onComplete(DownloadInfo info) {
                        outcome[0] = "complete";
                    }

                    @Override
                    public void onError(DownloadInfo info, String message) {
                        outcome[0] = "error " + message;
                    }
                }));
        waitUntil("download", () -> outcome[0] != null);
        assertEquals("complete", outcome[0]);
        assertEquals(StubBackend.FILE_SIZE, file.length());
        byte[] all = Files.readAllBytes(file.toPath());
        assertTrue(Arrays.equals(head, Arrays.copyOf(all, head.length)));
    }
}
