/* Replacement for the xwdz downloader's QuietDownloader: downloads over HTTP(S) with HttpURLConnection
 * into the configured directory (file = download dir + entry name) on a thread pool running at most
 * maxDownloadTasks at once; the rest wait in its queue. Entries live in memory, by id (= name).
 * A failed transfer is retried up to maxRetryCount times when openRetry is on (continuing from the
 * partial file), then ends in ERROR. Pause keeps the partial file and resume continues it with a Range
 * request (a 200 answer restarts from 0); cancel deletes it. Every change reaches every observer, on
 * the thread where it happens. */
package com.xwdz.download.core;

import com.xwdz.download.DownloadConfig;
import com.xwdz.download.core.DownloadEntry.Status;
import com.xwdz.download.notify.DataUpdatedWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QuietDownloader {

    private static DownloadConfig config;
    private static ThreadPoolExecutor pool;
    private static final Map<String, DownloadEntry> entries = new LinkedHashMap<>();
    private static final Map<String, Task> tasks = new HashMap<>();
    private static final CopyOnWriteArrayList<DataUpdatedWatcher> observers = new CopyOnWriteArrayList<>();

    /** May be called again: replaces the config, keeps entries, observers and running downloads. */
    public static synchronized void initializeDownloader(DownloadConfig c) {
        config = c;
        int n = Math.max(1, c.getMaxDownloadTasks());
        if (pool != null && pool.getMaximumPoolSize() != n) {
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) { // idle: a fresh pool has no stray threads
                pool.shutdown();
                pool = null;
            } else if (n > pool.getMaximumPoolSize()) {
                pool.setMaximumPoolSize(n);
                pool.setCorePoolSize(n);
            } else {
                pool.setCorePoolSize(n);
                pool.setMaximumPoolSize(n);
            }
        }
        if (pool == null) {
            pool = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "QuietDownloader");
                t.setDaemon(true);
                return t;
            });
            pool.allowCoreThreadTimeOut(true);
        }
    }

    public static DownloadConfig getConfigs() {
        return config;
    }

    /** Starts a download; an id already known is continued (or restarted if completed or its url changed). */
    public static synchronized void download(DownloadEntry entry) {
        if (config == null) throw new IllegalStateException("initializeDownloader first");
        DownloadEntry e = entries.get(entry.id);
        if (e == null) {
            e = entry;
            entries.put(e.id, e);
        } else if (isRunning(e)) {
            return;
        } else if (e.status == Status.COMPLETED || !e.url.equals(entry.url)) {
            e.url = entry.url;
            if (e.filePath != null) new File(e.filePath).delete();
        }
        if (e.filePath == null) e.filePath = new File(config.getDownloadDir(), e.name).getAbsolutePath();
        start(e);
    }

    public static synchronized DownloadEntry queryById(String id) {
        return entries.get(id);
    }

    public static synchronized List<DownloadEntry> queryAll() {
        return new ArrayList<>(entries.values());
    }

    public static synchronized void pause(DownloadEntry entry) {
        DownloadEntry e = entries.get(entry.id);
        if (e != null) stop(e, Status.PAUSED);
    }

    /** Continues a paused, failed or cancelled entry; completed or running ones are left alone. */
    public static synchronized void resume(DownloadEntry entry) {
        DownloadEntry e = entries.get(entry.id);
        if (e != null && e.status != Status.COMPLETED && !isRunning(e)) start(e);
    }

    public static synchronized void cancel(DownloadEntry entry) {
        DownloadEntry e = entries.get(entry.id);
        if (e != null) stop(e, Status.CANCELLED);
    }

    /** Cancels the entry if it runs, forgets it and deletes its file. */
    public static synchronized void deleteById(String id) {
        DownloadEntry e = entries.remove(id);
        if (e == null) return;
        if (isRunning(e)) stop(e, Status.CANCELLED);
        else if (e.filePath != null) new File(e.filePath).delete();
    }

    public static synchronized void pauseAll() {
        for (DownloadEntry e : entries.values()) stop(e, Status.PAUSED);
    }

    /** Starts again every PAUSED and ERROR entry, continuing its partial file. */
    public static synchronized void recoverAll() {
        for (DownloadEntry e : entries.values()) {
            if ((e.status == Status.PAUSED || e.status == Status.ERROR) && !isRunning(e)) start(e);
        }
    }

    public static void addObserver(DataUpdatedWatcher watcher) {
        observers.addIfAbsent(watcher);
    }

    public static void removeObserver(DataUpdatedWatcher watcher) {
        observers.remove(watcher);
    }

    private static boolean isRunning(DownloadEntry e) {
        Task t = tasks.get(e.id);
        return t != null && !t.ended;
    }

    private static void start(DownloadEntry e) {
        Task prev = tasks.get(e.id);
        Task t = new Task(e, prev != null && prev.done.getCount() > 0 ? prev : null);
        tasks.put(e.id, t);
        set(e, Status.WAITING);
        pool.execute(t);
    }

    /** Asks a running task to stop as PAUSED or CANCELLED; cancel of an idle entry deletes its file here. */
    private static void stop(DownloadEntry e, Status as) {
        Task t = tasks.get(e.id);
        if (t != null) {
            synchronized (t) {
                if (!t.ended) {
                    if (t.stopAs != Status.CANCELLED) t.stopAs = as; // a cancel is not undone by a later pause
                    t.ended = pool.remove(t); // still queued: it will never run, so end it here
                    if (!t.ended) {
                        HttpURLConnection c = t.conn;
                        if (c != null) disconnectLater(c); // the worker notices and ends as stopAs
                        return;
                    }
                    finish(t, as);
                    return;
                }
            }
        }
        if (as == Status.CANCELLED && e.status != Status.COMPLETED) finish(new Task(e, null), as);
    }

    /** Closes off the caller's thread: on the JVM, closing waits for a read in progress or drains the rest of the answer. */
    private static void disconnectLater(HttpURLConnection c) {
        Thread d = new Thread(c::disconnect, "QuietDownloader-stop");
        d.setDaemon(true);
        d.start();
    }

    private static void finish(Task t, Status s) {
        DownloadEntry e = t.entry;
        if (s == Status.CANCELLED) {
            if (e.filePath != null) new File(e.filePath).delete();
            e.currentLength = 0;
            e.percent = 0;
        }
        set(e, s);
        t.done.countDown();
    }

    private static void set(DownloadEntry e, Status s) {
        e.status = s;
        for (DataUpdatedWatcher w : observers) {
            try {
                w.notifyUpdate(e);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** One run of a download on a worker thread. The outcome is decided once, under the task's lock. */
    private static class Task implements Runnable {
        final DownloadEntry entry;
        final Task prev;
        final CountDownLatch done = new CountDownLatch(1);
        volatile Status stopAs;
        volatile boolean ended;
        volatile HttpURLConnection conn;

        Task(DownloadEntry entry, Task prev) {
            this.entry = entry;
            this.prev = prev;
        }

        @Override
        public void run() {
            try {
                if (prev != null) prev.done.await(); // the previous run may still be closing the file
            } catch (InterruptedException ignored) {
            }
            DownloadConfig cfg = config;
            boolean completed = false;
            for (int attempt = 0; stopAs == null; attempt++) {
                try {
                    transfer();
                    completed = true;
                    break;
                } catch (IOException ex) {
                    if (stopAs != null || !cfg.isOpenRetry() || attempt >= cfg.getMaxRetryCount()) break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            Status s;
            synchronized (this) {
                ended = true;
                s = completed ? Status.COMPLETED : stopAs != null ? stopAs : Status.ERROR;
            }
            finish(this, s);
        }

        private void update(Status s) {
            if (stopAs == null) set(entry, s);
        }

        /** Fetches the rest of the file; returns only when every byte is written. */
        private void transfer() throws IOException {
            File file = new File(entry.filePath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long start = file.exists() ? file.length() : 0;
            update(Status.CONNECTING);
            HttpURLConnection c = (HttpURLConnection) new URL(entry.url).openConnection();
            conn = c;
            try {
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (start > 0) c.setRequestProperty("Range", "bytes=" + start + "-");
                if (stopAs != null) throw new IOException("stopped");
                int code = c.getResponseCode();
                if (code == 416) { // range past the end: start over on the next attempt
                    file.delete();
                    throw new IOException("HTTP 416");
                }
                if (code / 100 != 2) throw new IOException("HTTP " + code);
                boolean append = code == 206;
                if (!append) start = 0;
                long len = c.getContentLengthLong();
                entry.currentLength = start;
                entry.totalLength = len < 0 ? -1 : start + len;
                entry.percent = percent(start, entry.totalLength);
                update(Status.CONNECT_SUCCESSFUL);
                try (OutputStream out = new FileOutputStream(file, append)) {
                    InputStream in = c.getInputStream(); // closed by disconnect
                    byte[] buf = new byte[16384];
                    long cur = start, lastBytes = start, lastTime = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (stopAs != null) throw new IOException("stopped");
                        out.write(buf, 0, n);
                        cur += n;
                        long now = System.currentTimeMillis();
                        if (cur - lastBytes >= 65536 || now - lastTime >= 200) {
                            progress(cur);
                            lastBytes = cur;
                            lastTime = now;
                        }
                    }
                    if (entry.totalLength >= 0 && cur < entry.totalLength) throw new IOException("short read");
                    if (entry.totalLength < 0) entry.totalLength = cur;
                    progress(cur);
                }
            } finally {
                conn = null;
                if (stopAs != null) disconnectLater(c);
                else c.disconnect();
            }
        }

        private void progress(long cur) {
            entry.currentLength = cur;
            entry.percent = percent(cur, entry.totalLength);
            update(Status.DOWNLOADING);
        }

        private static int percent(long cur, long total) {
            return total > 0 ? (int) (cur * 100 / total) : 0;
        }
    }
}
