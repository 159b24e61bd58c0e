// Stand-in for uni-app's SDK, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * The application hook that the host calls when the app's main or sub process starts.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
