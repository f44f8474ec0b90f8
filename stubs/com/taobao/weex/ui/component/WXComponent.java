/*
 * Stand-in for the weex engine's WXComponent: a page element backed by a host view. The host
 * creates the view through initComponentHostView, sets its properties and styles, and hands it the
 * activity's lifecycle; fireEvent sends an event to the page.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.HashMap;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final AbsComponentData mData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, AbsComponentData data) {
        mInstance = instance;
        mData = data;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mData.getRef();
    }

    public void fireEvent(String type) {
        fireEvent(type, new HashMap<>());
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void updateNativeStyles(Map<String, Object> styles) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
    }
}
