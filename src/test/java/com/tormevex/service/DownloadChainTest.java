package com.tormevex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.Start;
import com.tormevex.app.AppConfig;
import com.tormevex.cache.DownloadThread;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.DownloadProgressListener;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SiteServer;

/** The download chain's rules (EpisodeDownloader, DownloadClip) against the stand-in's clip host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DownloadChainTest extends ServiceSteps {
    /** The events as the chain means them (see EpisodeDownloader); it can hold the clip thread at a progress report. */
    static class Events implements DownloadProgressListener {
        /**
         * Synchronized because the clip thread appends while the test thread reads last().
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        volatile long holdAt = -1;
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        volatile long progress;

        public void onProgressUpdate(long done, long total) {
            progress = done;
            // At the held count the reporting thread opens held and waits on release, pausing the
            // download exactly there; an interrupt ends the wait and restores the flag.
            if (done == holdAt) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        public void onStarted() {
            seen.add("started");
        }

        public void onOk(long bytes) {
            seen.add("ok " + bytes);
        }

        public void onStopped(long bytes) {
            seen.add("stopped " + bytes);
        }

        public void onFailed(long bytes) {
            seen.add("failed " + bytes);
        }

        String last() {
            return seen.isEmpty() ? "" : seen.get(seen.size() - 1);
        }
    }

    static String run(Start d, EpisodeDownloader downloader, Events events) {
        downloader.start();
        // Polls up to 150 settles while nothing or only started has been seen; the last event is
        // returned even when the loop runs out, so a hang shows as started or an empty string.
        for (int i = 0; i < 150 && (events.last().isEmpty() || events.last().equals("started")); i++) {
            d.settle(100);
        }
        return events.last();
    }

    static File clip(Episode e, int i) {
        return new File(DownloadCenter.buildIndexedDirectory(e, i));
    }

    /** Writes the first n bytes of a clip as zeros, as a partial file the clip host's bytes cannot be mistaken for. */
    static void partial(Episode e, int i, int n) throws Exception {
        clip(e, i).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip(e, i))) {
            out.write(new byte[n]);
        }
    }

    /** Whether the clip file is `zeros` zero bytes, then the clip host's bytes up to size. */
    static boolean resumed(Episode e, int i, String key, int zeros, int size) throws Exception {
        byte[] b = Files.readAllBytes(clip(e, i).toPath());
        // The seed is the hash of site, key and clip index, with the site fixed to qq.
        int seed = ("qq/" + key + "/" + i).hashCode();
        for (int p = 0; p < b.length; p++) {
            if (b[p] != (p < zeros ? 0 : SiteServer.clipByte(seed, p))) {
                return false;
            }
        }
        // The length is checked after the bytes, so a file shorter than size fails even when every
        // byte present matches.
        return b.length == size;
    }

    @Test
    public void aPartialClipIsContinuedFromItsLengthAndTheEpisodeCompletes() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "海港少年团");
        Episode e = episode(v, "2");
        // Clip 0's 1000-byte zero prefix must be kept and continued; episode 2 has two 90000-byte
        // clips, giving ok 180000 in total.
        partial(e, 0, 1000);
        Events events = new Events();
        assertEquals("ok 180000", run(d, new EpisodeDownloader(e, events), events));
        assertTrue(resumed(e, 0, "q1019xq2", 1000, 90000) && resumed(e, 1, "q1019xq2", 0, 90000));
        assertEquals(180000, events.progress);
        assertEquals(4, e.getDownloadState());
        assertTrue(AppConfig.getPreferences().getBoolean(DownloadCenter.buildEpisodeTag(e), false));
        assertTrue(new File(AppConfig.getDownloadDir(), DownloadCenter.buildEncodedTag(e) + ".cache").exists());
    }

    @Test
    public void aStopKeepsThePartialClipAndTheNextRunContinuesIt() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "海港少年团");
        Episode e = episode(v, "1");
        partial(e, 0, 50000);
        Events events = new Events();
        // Holding at 50000, the partial's own length, pauses the thread before any new byte is
        // written, so the stop leaves the file at exactly 50000.
        events.holdAt = 50000;
        EpisodeDownloader downloader = new EpisodeDownloader(e, events);
        downloader.start();
        while (events.held.getCount() > 0) {
            d.settle(50);
        }
        // The stop is set while the thread is still held and release comes after it, so the thread
        // meets the stop as soon as it resumes.
        downloader.stopDownload();
        events.release.countDown();
        assertEquals("stopped 50000", run(d, downloader, events));
        assertEquals(3, e.getDownloadState());
        assertEquals(50000, clip(e, 0).length());
        Events again = new Events();
        assertEquals("ok 180000", run(d, new EpisodeDownloader(e, again), again));
        assertTrue(resumed(e, 0, "q1019xq1", 50000, 180000));
    }

    @Test
    public void aSiteThatFailsFailsTheEpisode() throws Exception {
        Start d = started();
        Video v = mark(d, "电视剧", "Night Harbor");
        Episode e = episode(v, "3");
        Events events = new Events();
        assertEquals("failed 0", run(d, new EpisodeDownloader(e, events), events));
        assertEquals(5, e.getDownloadState());
        assertFalse(clip(e, 0).exists());
    }

    /** A host that ignores Range: /whole gives the body with its length, /chunked with none, /empty gives no body. */
    public static HttpServer serve(final byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // With HttpServer a length of 0 sends a chunked body and -1 sends none; the Range
                // header is never read, so each request is answered from byte 0.
                ex.sendResponseHeaders(200, path.equals("/chunked") ? 0 : path.equals("/empty") ? -1 : body.length);
                ex.getResponseBody().write(path.equals("/empty") ? new byte[0] : body);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static String clip(String url, File f) throws Exception {
        Events events = new Events();
        DownloadClip clip = new DownloadClip(url, f.getPath(), events);
        clip.start();
        clip.join();
        return events.last();
    }

    @Test
    public void aHostThatIgnoresRangeOrGivesNoLengthStillGivesWholeFiles() throws Exception {
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7 + 1);
        }
        HttpServer server = serve(body);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File f = new File(AppConfig.getDownloadDir(), "file");
        f.getParentFile().mkdirs();
        try {
            // a partial clip answered with the whole clip starts over; a clip with no length is read to its end
            Files.write(f.toPath(), new byte[1000]);
            assertEquals("ok 5000", clip(base + "/whole", f));
            assertArrayEquals(body, Files.readAllBytes(f.toPath()));
            f.delete();
            assertEquals("ok 5000", clip(base + "/chunked", f));
            assertArrayEquals(body, Files.readAllBytes(f.toPath()));
            // the upgrade file: one with no length is read to its end (2, done), an empty one is broken (3)
            f.delete();
            assertEquals(2, new SHQService().downloadFile(base + "/chunked", f.getPath()));
            assertArrayEquals(body, Files.readAllBytes(f.toPath()));
            assertEquals(3, new SHQService().downloadFile(base + "/empty", f.getPath()));
            // the player's cache file is continued with the bytes after its end
            Files.write(f.toPath(), Arrays.copyOf(body, 1000));
            // The cache file holds the body's first 1000 bytes and the host sends all 5000 from
            // byte 0, yet the result must equal the body exactly, with no repeated prefix.
            DownloadThread cache = new DownloadThread(base + "/whole", f.getPath(), 0, body.length);
            cache.startDownload();
            cache.join();
            assertArrayEquals(body, Files.readAllBytes(f.toPath()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
