/* Replacement for the xwdz downloader's DataUpdatedWatcher: an observer registered with
 * QuietDownloader.addObserver; notifyUpdate gets every status and progress change of an entry, on the
 * thread where the change happens (a worker thread or the caller's). */
package com.xwdz.download.notify;

import com.xwdz.download.core.DownloadEntry;

public abstract class DataUpdatedWatcher {

    public abstract void notifyUpdate(DownloadEntry entry);
}
