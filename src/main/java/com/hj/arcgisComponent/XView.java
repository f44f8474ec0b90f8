/*
 * A uni-app component whose native host view is an SCardView. The view is created by the
 * framework, and a reference is kept in thisView. Style updates go to the base class first, then
 * any "boxShadow" value is split into its parts.
 */
package com.hj.arcgisComponent;

import android.content.Context;

import com.meetsl.scardview.SCardView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.Map;

public class XView  extends UniComponent<SCardView> {
    public XView(UniSDKInstance instance, AbsVContainer container, int ref, AbsComponentData basicComponentData) {
        super(instance, container, ref, basicComponentData);
    }

    public XView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
/**
 * Stays null until the framework calls initComponentHostView.
 */
SCardView thisView=null;

    @Override
    protected SCardView initComponentHostView(Context context) {
        SCardView view = new SCardView(context);
        thisView = view;
        return view;
    }

    @Override
    public void updateNativeStyles(Map<String, Object> styles) {
        // The base class applies the standard styles before the shadow value is read.
        super.updateNativeStyles(styles);
        if (styles.get("boxShadow") != null) {
            // Splits on single spaces, so "0 2px 4px #000" gives four parts.
            String[] shadowStyle = styles.get("boxShadow").toString().split(" ");
        }
    }
}
