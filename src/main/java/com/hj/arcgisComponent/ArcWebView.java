/*
 * WebView component that adds nothing to DCWXWebView and passes its arguments straight to it.
 */
package com.hj.arcgisComponent;

import android.content.Context;

import io.dcloud.feature.weex.adapter.webview.DCWXWebView;
import io.dcloud.feature.weex.adapter.webview.WXDCWeb;

public class ArcWebView extends DCWXWebView {
    public ArcWebView(Context context, String webUrl, WXDCWeb webParent) {
        super(context, webUrl, webParent);

    }
}
