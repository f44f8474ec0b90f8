/* Replacement for the xwdz downloader's DownloadEntry: one download, as public fields that fastjson
 * writes as a plain object. The id is the name given to the constructor, because the page acts on a
 * download with the id it receives, and DownloadManager sends it the entry's name. filePath is set by
 * QuietDownloader.download (download dir + name). */
package com.xwdz.download.core;

public class DownloadEntry {

    public enum Status { IDLE, WAITING, CONNECTING, CONNECT_SUCCESSFUL, DOWNLOADING, PAUSED, CANCELLED, COMPLETED, ERROR }

    public String id;
    public String name;
    public String url;
    public String filePath;
    public volatile Status status = Status.IDLE;
    public volatile long currentLength;
    public volatile long totalLength = -1;
    public volatile int percent;

    public DownloadEntry(String url, String name) {
        this.url = url;
        this.name = name;
        this.id = name;
    }
}
