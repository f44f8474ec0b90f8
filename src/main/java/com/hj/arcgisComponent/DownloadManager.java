/*
 * uni-app module that wraps QuietDownloader so JS can start, pause, cancel and list downloads.
 * addTaskListener must be called first: it stores the JS callback, configures and initializes the
 * downloader with a "mapfiles" directory, and registers the watcher. The watcher then pushes each
 * entry update to that callback. Pausing the activity or calling destory unregisters the watcher,
 * and only a new addTaskListener call registers it again.
 */
package com.hj.arcgisComponent;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.xwdz.download.DownloadConfig;
import com.xwdz.download.core.DownloadEntry;
import com.xwdz.download.core.QuietDownloader;
import com.xwdz.download.notify.DataUpdatedWatcher;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager extends UniModule {

    /**
     * Receives every download entry update from QuietDownloader, often off the UI thread. While a
     * callback is registered, it forwards the update to JS.
     */
    private final DataUpdatedWatcher mDataUpdateReceiver = new DataUpdatedWatcher() {

        @Override
        public void notifyUpdate(DownloadEntry downloadEntry) {
            // Each entry is serialized to JSON and parsed back into a JSONObject, so JS receives
            // the entry's fields as a plain object.
            String jsonString = JSONObject.toJSONString(downloadEntry);

            Log.d("notifyUpdate", "notifyUpdate: " + downloadEntry.id);
            Log.d("notifyUpdate", "notifyUpdate: " + jsonString);
            if (downcallBack != null) {
                Log.d("notifyUpdate2", "notifyUpdate2: " + jsonString);
                Map<String, Object> data = new HashMap<>();
                // The "id" sent to JS is the entry's name, not its id.
                data.put("id", downloadEntry.name);
                data.put("data", JSONObject.parseObject(jsonString));
                // When the context is an Activity, the callback is posted to the UI thread.
                // Otherwise it is invoked on the watcher's thread. invokeAndKeepAlive keeps the
                // callback usable for later updates.
                if (mUniSDKInstance.getContext() != null) {
                    Activity activity=((Activity) mUniSDKInstance.getContext());
                    activity.runOnUiThread(() -> downcallBack.invokeAndKeepAlive(data));
                }else {
                    downcallBack.invokeAndKeepAlive(data);
                }

                Log.d("notifyUpdate3", "notifyUpdate3: " + jsonString);
            }


        }
    };
    @UniJSMethod
    public void download(String url,String  savePath) {
        Log.d("download", "download: " + url);
        Log.d("download", QuietDownloader.getConfigs().toString());
        // Queues a download of url into savePath. This relies on the downloader having been
        // initialized by addTaskListener.
        QuietDownloader.download(new DownloadEntry(url,savePath));
    }

    @UniJSMethod
    public void pause(String id) {
        // The id must match a known entry. Pausing happens only while the entry is connecting,
        // connected or downloading, and other states are ignored.
        DownloadEntry de = QuietDownloader.queryById(id);
        if (de.status == DownloadEntry.Status.CONNECTING ||
                de.status == DownloadEntry.Status.DOWNLOADING ||
                de.status == DownloadEntry.Status.CONNECT_SUCCESSFUL) {
            QuietDownloader.pause(de);
        }
    }

    @UniJSMethod
    public void cancel(String id) {
        // Same state rule as pause: only an active download is cancelled.
        DownloadEntry de = QuietDownloader.queryById(id);
        if (de.status == DownloadEntry.Status.CONNECTING ||
                de.status == DownloadEntry.Status.DOWNLOADING ||
                de.status == DownloadEntry.Status.CONNECT_SUCCESSFUL) {
            QuietDownloader.cancel(de);
        }
    }
    @UniJSMethod
    public void deleteById(String id) {
        // Removes the entry with this id through the downloader.
        QuietDownloader.deleteById(id);
    }
    @UniJSMethod
    public void resume(String id) {
        // Only a paused download continues.
        DownloadEntry de = QuietDownloader.queryById(id);
        if (de.status == DownloadEntry.Status.PAUSED) {
            QuietDownloader.resume(de);
        }
    }
    /**
     * The JS callback that the watcher writes to. It stays null until addTaskListener runs.
     */
    private JSCallback downcallBack;

    @JSMethod
    public void addTaskListener(JSCallback downcallBack) {

        this.downcallBack = downcallBack;
        // Allows at most 3 concurrent tasks and 3 threads, with up to 3 retries.
        DownloadConfig config = new DownloadConfig(mUniSDKInstance.getContext().getApplicationContext());
        config.setMaxDownloadTasks(3);
        config.setMaxDownloadThreads(3);
        Log.d("addTaskListener", "addTaskListener: " + BaseInfo.sCacheFsAppsPath);
        File downDir = new File(BaseInfo.sCacheFsAppsPath);
        // The download directory is the "mapfiles" folder next to the uni-app apps cache path, and
        // it is created if missing.
        File mapfiles = new File(downDir.getParent()+"/mapfiles/");
        if (!mapfiles.exists()){
            mapfiles.mkdirs();
        }
        config.setDownloadDir(mapfiles.getAbsoluteFile());
        config.setOpenRetry(true);
        config.setMaxRetryCount(3);
        // The downloader is initialized before the watcher is added.
        QuietDownloader.initializeDownloader(config);

        QuietDownloader.addObserver(mDataUpdateReceiver);

    }
    @UniJSMethod
    public void pauseAll() {

        // Pauses every download through QuietDownloader.
        QuietDownloader.pauseAll();
    }
    @UniJSMethod
    public void recoverAll() {


        // Restarts downloads through QuietDownloader.recoverAll.
        QuietDownloader.recoverAll();
    }
    @UniJSMethod
    public void getAllTask(UniJSCallback uniJSCallback) {
        // Returns every known entry in one call, with success always true and the entries as a
        // JSON array under "data".
        List<DownloadEntry> data = QuietDownloader.queryAll();
        JSONArray t=new JSONArray();
        t.addAll(data);
        JSONObject rejson=new JSONObject();
        rejson.put("success",true);
        rejson.put("data",t);
        uniJSCallback.invoke(rejson);
    }

    @UniJSMethod
    public void destory(){
        // Stops update delivery until addTaskListener is called again.
        QuietDownloader.removeObserver(mDataUpdateReceiver);
    }

    @Override
    public void onActivityResume() {
        Log.d("mDataUpdateReceiver", "onActivityResume: ");
        super.onActivityResume();

    }

    @Override
    public void onActivityPause() {
        Log.d("onActivityPause", "onActivityPause: ");
        super.onActivityPause();
        // Updates stop while the activity is paused. onActivityResume does not re-register the
        // watcher.
        QuietDownloader.removeObserver(mDataUpdateReceiver);

    }

}
