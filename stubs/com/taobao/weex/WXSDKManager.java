/*
 * Stand-in for the weex engine's WXSDKManager: finds page instances by id and, through the render
 * manager, their components by ref.
 */
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

import java.util.HashMap;
import java.util.Map;

public class WXSDKManager {
    private static final WXSDKManager sManager = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new HashMap<>();
    private final WXRenderManager mRenderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return sManager;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return mInstances.get(instanceId);
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
    }
}
