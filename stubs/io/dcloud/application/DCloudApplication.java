/*
 * Stand-in for the uni-app host's application. On create it sets the BaseInfo paths under the
 * app's files (the stand-in boots one app, whose id is the package name), reads
 * assets/dcloud_uniplugins.json, registers the modules and components listed there and calls
 * each hook class's onCreate.
 */
package io.dcloud.application;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DCloudApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseInfo.sBaseFsAppsPath = getFilesDir().getPath() + "/apps/";
        BaseInfo.sCacheFsAppsPath = BaseInfo.sBaseFsAppsPath;
        BaseInfo.sDefaultBootApp = getPackageName();
        try (InputStream in = getAssets().open("dcloud_uniplugins.json")) {
            JSONObject config = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject group : config.getJSONArray("nativePlugins").toJavaList(JSONObject.class)) {
                JSONArray plugins = group.getJSONArray("plugins");
                for (int i = 0; plugins != null && i < plugins.size(); i++) {
                    JSONObject plugin = plugins.getJSONObject(i);
                    Class clazz = Class.forName(plugin.getString("class"));
                    if ("component".equals(plugin.getString("type"))) {
                        UniSDKEngine.registerUniComponent(plugin.getString("name"), clazz);
                    } else {
                        UniSDKEngine.registerUniModule(plugin.getString("name"), clazz);
                    }
                }
                if (group.getString("hooksClass") != null) {
                    UniAppHookProxy hook = (UniAppHookProxy) Class.forName(group.getString("hooksClass")).getDeclaredConstructor().newInstance();
                    hook.onCreate(this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the native plug-ins", e);
        }
    }
}
