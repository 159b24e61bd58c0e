// Stand-in for uni-app's SDK, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * The page instance that a module belongs to.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
