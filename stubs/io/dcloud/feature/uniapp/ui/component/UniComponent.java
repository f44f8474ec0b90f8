/*
 * Stand-in for uni-app's UniComponent: a WXComponent created by a uni-app page instance.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * Stores the creating page instance; the four-argument constructor ignores its int argument.
 */
public abstract class UniComponent<T extends View> extends WXComponent<T> {
    public UniSDKInstance mUniSDKInstance;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData data) {
        this(instance, parent, data);
    }

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, data);
        mUniSDKInstance = instance;
    }
}
