/*
 * Stand-in for the uni-app host's web component, the parent of a DCWXWebView. It carries nothing.
 */
package io.dcloud.feature.weex.adapter.webview;

public class WXDCWeb {
}
