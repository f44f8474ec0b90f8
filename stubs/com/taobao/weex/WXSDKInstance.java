/*
 * Stand-in for the weex engine's page instance. It holds the page's context, id, modules and
 * components, hands the activity's lifecycle to them, and writes what the page would receive
 * (events, callbacks, returns) as lines to its output: by default standard output.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Unlike weex, which delivers global, module and component events to the page's JavaScript, each
 * of these calls here only writes one text line (kind, names, then the data as JSON) to the
 * consumer set by setOutput, so nothing reaches a running page.
 */
public class WXSDKInstance {
    private static int sNextId = 1;
    private final Context mContext;
    private final String mInstanceId;
    protected final Map<String, UniModule> mModules = new LinkedHashMap<>();
    protected final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private Consumer<String> mOutput = System.out::println;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId++);
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setOutput(Consumer<String> output) {
        mOutput = output;
    }

    /** Writes one line for the page: the kind, the names and the data as JSON. */
    public synchronized void output(String kind, String name, Object data) {
        if (data instanceof org.json.JSONObject || data instanceof org.json.JSONArray) {
            data = JSON.parse(data.toString());
        }
        mOutput.accept(kind + " " + name + " " + JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        output("globalEvent", eventName, params);
    }

    public void fireModuleEvent(String eventName, UniModule module, Map<String, Object> params) {
        String name = module.getClass().getSimpleName();
        for (Map.Entry<String, UniModule> entry : mModules.entrySet()) {
            if (entry.getValue() == module) {
                name = entry.getKey();
            }
        }
        output("moduleEvent", name + " " + eventName, params);
    }

    public void fireEvent(String ref, String eventName, Map<String, Object> params) {
        output("event", ref + " " + eventName, params);
    }

    private List<UniModule> modules() {
        return new ArrayList<>(mModules.values());
    }

    private List<WXComponent> components() {
        return new ArrayList<>(mComponents.values());
    }

    public void onActivityResume() {
        for (UniModule m : modules()) m.onActivityResume();
        for (WXComponent c : components()) c.onActivityResume();
    }

    public void onActivityPause() {
        for (UniModule m : modules()) m.onActivityPause();
        for (WXComponent c : components()) c.onActivityPause();
    }

    public void onActivityStop() {
        for (UniModule m : modules()) m.onActivityStop();
        for (WXComponent c : components()) c.onActivityStop();
    }

    public void onActivityDestroy() {
        for (UniModule m : modules()) m.onActivityDestroy();
        for (WXComponent c : components()) c.onActivityDestroy();
        WXSDKManager.getInstance().removeInstance(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (UniModule m : modules()) m.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (WXComponent c : components()) c.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UniModule m : modules()) m.onActivityResult(requestCode, resultCode, data);
        for (WXComponent c : components()) c.onActivityResult(requestCode, resultCode, data);
    }
}
