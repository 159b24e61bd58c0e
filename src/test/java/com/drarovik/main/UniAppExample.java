package com.drarovik.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drarovik.main.service.DownloadService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does uni-app's part as its runtime would, under Robolectric. Run it with
 * {@code mvn test -Dtest=UniAppExample -Dcalls=FILE}; FILE holds one call a line,
 * {@code <jsMethod> <JSON>} or {@code wait <seconds>}, and lines starting with # are skipped.
 * It also does the part of the OS that Robolectric leaves out: it hands the services that the code
 * starts or stops to one DownloadService, runs the main looper and gives StatFs the real free space.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppExample {

    /** A page's callback: prints each answer and keeps it. */
    public static class Callback implements UniJSCallback {
        private final String method;
        public final List<Object> answers = new ArrayList<>();

        Callback(String method) {
            this.method = method;
        }

        @Override
        public void invoke(Object data) {
            // One-shot and kept-alive answers are both printed and kept.
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println(method + " -> " + JSON.toJSONString(data));
            answers.add(data);
        }
    }

    public Application app;
    public DownloadModule module;
    public ServiceController<DownloadService> service;
    private int startId;
    private Toast shownToast;
    private CharSequence shownNotification;

    @Test
    public void run() throws Exception {
        start();
        // Each line is split at its first run of whitespace. A method with no JSON gets "{}".
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String argument = parts.length > 1 ? parts[1] : "{}";
            if (parts[0].equals("wait")) {
                waitFor(Double.parseDouble(argument), null);
            } else {
                call(parts[0], argument);
            }
        }
        finish();
    }

    public void start() {
        app = RuntimeEnvironment.getApplication();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        new Download_AppProxy().onCreate(app);
        module = new DownloadModule();
        module.mUniSDKInstance = new UniSDKInstance(app);
        // The real free space in the temp folder, counted in Robolectric blocks and capped at
        // Integer.MAX_VALUE because the block counts are ints.
        long free = new File(System.getProperty("java.io.tmpdir")).getUsableSpace() / ShadowStatFs.BLOCK_SIZE;
        int blocks = (int) Math.min(free, Integer.MAX_VALUE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /** Calls a JS method by name with the parsed JSON, then lets the app run. */
    public Callback call(String name, String json) throws Exception {
        Callback callback = new Callback(name);
        // Every public method of that name carrying @UniJSMethod is invoked.
        for (Method method : DownloadModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                try {
                    method.invoke(module, JSON.parse(json), callback);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    System.out.println(name + " failed: " + cause);
                }
            }
        }
        pump();
        return callback;
    }

    /** Lets the app run for the given seconds, or until the condition holds; says whether it does. */
    public boolean waitFor(double seconds, Callable<Boolean> until) throws Exception {
        // The condition is checked after each pump, so it is tried at least once even for 0
        // seconds. With no condition, the result is true once the time is up.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            pump();
            if (until != null && until.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return until == null;
            }
            Thread.sleep(20);
        }
    }

    /** The host's part after a call: the main looper, the services, what the screen shows. */
    public void pump() {
        Looper looper = Looper.getMainLooper();
        // Repeats until both queues are empty, since a started command can stop or start services
        // in turn. A stop is handled before a start, so a stop and a start in one pass end the old
        // service and build a new one.
        while (true) {
            shadowOf(looper).idle();
            Intent stopped = shadowOf(app).getNextStoppedService();
            Intent started = shadowOf(app).getNextStartedService();
            if (stopped != null && service != null) {
                service.destroy();
                service = null;
            }
            if (started != null) {
                if (service == null) {
                    // At most one DownloadService exists; later starts go to the same instance
                    // with a new start id.
                    service = Robolectric.buildService(DownloadService.class, started).create();
                }
                service.withIntent(started).startCommand(0, ++startId);
            }
            if (stopped == null && started == null) {
                break;
            }
        }
        // A toast is printed once, when a new one appears.
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Notification notification = service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // The notification is printed only when its text changes, and "gone" only once when it
        // disappears.
        if (text != null && !text.equals(shownNotification)) {
            System.out.println("notification: " + text);
        } else if (text == null && shownNotification != null) {
            System.out.println("notification: gone");
        }
        shownNotification = text;
    }

    /** The page goes: the host destroys the module, and the app's process ends its service. */
    public void finish() {
        module.destroy();
        if (service != null) {
            service.destroy();
            service = null;
        }
    }
}
