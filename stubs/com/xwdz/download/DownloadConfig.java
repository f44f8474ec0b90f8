/* Replacement for the xwdz downloader's DownloadConfig: the settings QuietDownloader works with
 * (tasks at once, download directory, retries). The Context is only kept. maxDownloadThreads is kept
 * too, but each download uses one connection. */
package com.xwdz.download;

import android.content.Context;

import java.io.File;

public class DownloadConfig {

    private final Context context;
    private int maxDownloadTasks = 3;
    private int maxDownloadThreads = 3;
    private File downloadDir;
    private boolean openRetry;
    private int maxRetryCount = 3;

    public DownloadConfig(Context context) {
        this.context = context;
    }

    public int getMaxDownloadTasks() { return maxDownloadTasks; }

    public void setMaxDownloadTasks(int maxDownloadTasks) { this.maxDownloadTasks = maxDownloadTasks; }

    public int getMaxDownloadThreads() { return maxDownloadThreads; }

    public void setMaxDownloadThreads(int maxDownloadThreads) { this.maxDownloadThreads = maxDownloadThreads; }

    public File getDownloadDir() { return downloadDir; }

    public void setDownloadDir(File downloadDir) { this.downloadDir = downloadDir; }

    public boolean isOpenRetry() { return openRetry; }

    public void setOpenRetry(boolean openRetry) { this.openRetry = openRetry; }

    public int getMaxRetryCount() { return maxRetryCount; }

    public void setMaxRetryCount(int maxRetryCount) { this.maxRetryCount = maxRetryCount; }

    @Override
    public String toString() {
        return "DownloadConfig{maxDownloadTasks=" + maxDownloadTasks + ", maxDownloadThreads=" + maxDownloadThreads
                + ", downloadDir=" + downloadDir + ", openRetry=" + openRetry + ", maxRetryCount=" + maxRetryCount + "}";
    }
}
