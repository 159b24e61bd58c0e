// Stand-in for uni-app's SDK, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

/**
 * A module that the host tells when its page goes.
 */
public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;

    public abstract void destroy();
}
