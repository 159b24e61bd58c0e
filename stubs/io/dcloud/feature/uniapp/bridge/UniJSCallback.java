// Stand-in for uni-app's SDK, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.bridge;

/**
 * The page's callback: invoke answers once, invokeAndKeepAlive may answer again.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
