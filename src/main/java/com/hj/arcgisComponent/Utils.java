/*
 * Lets JavaScript ask whether any installed activity can view a URL, and open that URL with an
 * ACTION_VIEW intent.
 */
package com.hj.arcgisComponent;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class Utils extends UniModule {
    @UniJSMethod
    public void isInstall(String url, UniJSCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An empty list means no app handles the URL; a scheme with no handler yields
        // {"success":false}.
        List list = this.mUniSDKInstance.getContext().getPackageManager().queryIntentActivities(intent, 0);
        boolean isInstall = !list.isEmpty();
        JSONObject data = new JSONObject();
        if (isInstall) {
            data.put("success", true);
        } else {
            data.put("success", false);
        }
        callback.invoke(data);
    }

    @UniJSMethod
    public void openApp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No check is made here, so calling isInstall first shows whether an activity will accept
        // the intent.
        this.mUniSDKInstance.getContext().startActivity(intent);
    }
}
