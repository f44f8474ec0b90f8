/*
 * Stand-in for uni-app's UniJSCallback: the uni-app name of a page callback.
 */
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
