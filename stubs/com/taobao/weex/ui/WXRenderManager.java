/*
 * Stand-in for the weex engine's render manager: looks up a page's component by its ref.
 */
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

public class WXRenderManager {
    public WXComponent getWXComponent(String instanceId, String ref) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        return instance == null ? null : instance.getComponent(ref);
    }
}
