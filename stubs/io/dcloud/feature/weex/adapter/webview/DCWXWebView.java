/*
 * Stand-in for the uni-app host's web view adapter: an Android WebView that loads the given url.
 */
package io.dcloud.feature.weex.adapter.webview;

import android.content.Context;
import android.webkit.WebView;

public class DCWXWebView {
    private final WebView mWebView;

    public DCWXWebView(Context context, String url, WXDCWeb parent) {
        mWebView = new WebView(context);
        mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }
}
