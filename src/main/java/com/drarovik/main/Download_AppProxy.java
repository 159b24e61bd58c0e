/*
 * Hooks into the uni-app application lifecycle with empty onCreate and onSubProcessCreate. It also
 * offers a static helper that installs an SSL context built from the platform's default managers
 * as the default HTTPS socket factory.
 */
package com.drarovik.main;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Download_AppProxy implements UniAppHookProxy {

    @Override
    public void onSubProcessCreate(Application app) {
    }

    @Override
    public void onCreate(final Application application) {
    }

    /**
     * 使用系统默认的证书校验初始化 HTTPS
     */
    public static void handleSSLHandshake() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

}
