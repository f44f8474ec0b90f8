/*
 * Stand-in for the weex engine's JSCallback: a page function handed to a native method.
 * invoke calls it once; invokeAndKeepAlive keeps it for later calls.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
