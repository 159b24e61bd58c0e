/*
 * A foreground service that downloads course videos described by GradeHour records, one request
 * per start intent built by the static helpers. onStartCommand sends m3u8 items to M3U8Downloader;
 * other items go to DownloadPreThread, which asks the server for the length, checks free space,
 * reserves the cache file and saves the length. It then posts to the main-thread handler, which
 * creates the GradeDownloadTask and stores it in the static task map keyed by video id. The static
 * stop and delete helpers pause tasks in that shared map by setting isPause. Sticky DownloadEvents
 * refresh the notification and stop the service once no download is still active.
 */
package com.drarovik.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.main.R;
import com.drarovik.main.config.Configuration;
import com.drarovik.main.db.GradeHour;
import com.drarovik.main.db.GradeHourDaoHelper;
import com.drarovik.main.download.DownloadTask;
import com.drarovik.main.download.GradeDownloadTask;
import com.drarovik.main.events.DownloadEvent;
import com.drarovik.main.events.DownloadPauseEvent;
import com.drarovik.main.listener.DownLoadState;
import com.drarovik.main.m3u8.M3U8Downloader;
import com.drarovik.main.m3u8.M3U8DownloaderConfig;
import com.drarovik.main.m3u8.M3U8Task;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {
    /**
     * A fixed pool with a single thread, so any jobs submitted to it run one at a time in
     * submission order.
     */
    public static final ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    // 保存需要下载的task任务，这里用linkedHashMap是因为可以维持存入的顺序
    private static LinkedHashMap<Long, DownloadTask> mapDownloadTasks = new LinkedHashMap<Long, DownloadTask>();
    /**
     * DOWNLOAD_START and DOWNLOAD_RESTART are the values of the DOWNLOAD_EVENT_TYPE extra;
     * onStartCommand treats any value other than DOWNLOAD_START as a restart.
     */
    public static final String DOWNLOAD_START = "DOWNLOAD_START";
    public static final String DOWNLOAD_RESTART = "DOWNLOAD_RESTART";
    public static final String DOWNLOAD_EVENT_TYPE = "DOWNLOAD_EVENT_TYPE";
    public static final String DOWNLOAD_DATA_KEY = "DOWNLOAD_DATA_KEY";
    /**
     * Fetched lazily on the first showNotification call and reused afterwards.
     */
    private NotificationManager notificationManager = null;


    /**
     * Created while the service is constructed, so handleMessage runs on that thread rather than
     * on DownloadPreThread. The obj of each message is the GradeHour being processed; what 1 means
     * the file is ready to download and what 4 means the attempt failed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GradeHour gradeHour = (GradeHour) msg.obj;
            switch (msg.what) {
                case 4:
                    // 空间不足或请求失败，标记为下载失败
                    GradeHourDaoHelper.updateGradeHourState(gradeHour.getVideo_id(), DownLoadState.DOWNLOADFAIL);
                    break;
                case 1:
                    GradeDownloadTask gradeDownloadTask = new GradeDownloadTask(gradeHour);
                    // A new task for the same video id replaces any earlier map entry, so the map
                    // holds at most one task per video.
                    mapDownloadTasks.put(gradeHour.getVideo_id(), gradeDownloadTask.download());
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets updateNotification receive events, and because it is sticky, the last
        // DownloadEvent is delivered at once on registering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every tracked task is flagged paused before the map is emptied, because after clearing
        // the service no longer holds references to them.
        stopAllDownloadTasks();
        mapDownloadTasks.clear();
        // Without this, a later service instance would receive the last sticky DownloadEvent on
        // registering and could act on a stale state.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates a sticky service after killing it;
        // there is then no item to download.
        if (intent == null) {
            return START_STICKY;
        }
        GradeHour gradeHour = (GradeHour) intent.getSerializableExtra(DOWNLOAD_DATA_KEY);
        String downloadEventType = intent.getStringExtra(DOWNLOAD_EVENT_TYPE);
        // A service started with startForegroundService must call startForeground soon afterwards,
        // so this happens before any work is dispatched.
        startForeground(1, showNotification());
        if (downloadEventType.equals(DOWNLOAD_START)) {
            if (gradeHour.isM3u8()) {
                initM3u8Download(gradeHour);
                m3u8Download(gradeHour);
            } else {
                new DownloadPreThread(gradeHour).start();
            }
        } else {
            restartDownload(gradeHour);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates only the last directory level, so its parent must already exist. Then it points the
     * m3u8 downloader's save directory at this item's folder before a task is queued.
     */
    private void initM3u8Download(GradeHour gradeHour) {
        File file = new File(gradeHour.getDirPath());
        if (!file.exists()) {
            file.mkdir();
        }
        M3U8DownloaderConfig.build().setSaveDir(file.getAbsolutePath()).setDebugMode(Configuration.LOGCAT);
    }

    private void m3u8Download(GradeHour gradeHour) {
        M3U8Task task = new M3U8Task(gradeHour.getVideo_url());
        // The task is identified by the video URL; the GradeHour travels along as ancillaryObject.
        task.ancillaryObject = gradeHour;
        M3U8Downloader.getInstance().download(task);
    }

    /**
     * Runs the network probe and file allocation off the main thread, then hands the result back
     * through the handler.
     */
    private class DownloadPreThread extends Thread {
        private GradeHour gradeHour;

        public DownloadPreThread(GradeHour gradeHour) {
            this.gradeHour = gradeHour;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(gradeHour.getVideo_url());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set; reads wait without a limit set here.
                conn.setConnectTimeout(4000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Referer", "video.example");
                // Only a 200 response proceeds; every other code takes the failure path below.
                if (conn.getResponseCode() == 200) {
                    // 获取文件总长度
                    long length = conn.getContentLengthLong();
                    conn.disconnect();
                    // A length of -1 means the server sent no length; the item is marked failed.
                    if (length <= 0) {
                        // Each failure path leaves the foreground state and sends code 4, so the
                        // database update runs on the handler's thread.
                        stopForeground(true);
                        handler.obtainMessage(4, gradeHour).sendToTarget();
                        return;
                    }
                    // Single-level mkdir, as in initM3u8Download; the parent of the cache path
                    // must exist.
                    File file = new File(gradeHour.getCache_path());
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // 本地缓存文件命名规则：标题+章节id+视频的扩展名
                    File cacheFile = new File(file, gradeHour.getTitle() + gradeHour.getVideo_id() + getUrlSuffix(gradeHour.getVideo_url()));
                    // Compares the byte count against free space from getSdAvaliableSize, so a 2
                    // GB file fails when only 1 GB is free.
                    if (length > getSdAvaliableSize()) {
                        stopForeground(true);
                        handler.obtainMessage(4, gradeHour).sendToTarget();
                        return;
                    }
                    // 在本地创建一个大小为总长度的文件
                    RandomAccessFile accessFile = new RandomAccessFile(cacheFile, "rwd");
                    // 为文件设置长度
                    accessFile.setLength(length);
                    accessFile.close();
                    // 把长度保存到每一个条目中
                    GradeHourDaoHelper.updateGradeHourLength(length, gradeHour.getVideo_id());
                    // The in-memory record is updated too, because this same object is handed to
                    // GradeDownloadTask through the message.
                    gradeHour.setLenght(length);
                    startForeground(1,showNotification());
                    handler.obtainMessage(1, gradeHour).sendToTarget();
                } else {
                    conn.disconnect();
                    stopForeground(true);
                    handler.obtainMessage(4, gradeHour).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopForeground(true);
                handler.obtainMessage(4, gradeHour).sendToTarget();
            }
        }
    }
    /**
     * Channel id and name used by showNotification for the foreground notification.
     */
    private static final String notificationId = "download-id";
    private static final String notificationName = "download-name";

    /**
     * Runs on the main thread. Success, failure and pause each refresh the foreground
     * notification. After every event, the service stops itself if checkAllDownloadFinish finds
     * nothing still running.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateNotification(DownloadEvent downloadEvent) {
        if (null != downloadEvent) {
            if (downloadEvent.state.equals(DownLoadState.DOWNLOADSUCCESS) || downloadEvent.state.equals(DownLoadState.DOWNLOADFAIL) || downloadEvent.state.equals(DownLoadState.DOWNLOADPAUSE)) {
                startForeground(1, showNotification());
            }
            if (checkAllDownloadFinish()) {
                stopService(new Intent(this, DownloadService.class));
            }
        }
    }

    /**
     * Returns false while the m3u8 queue has items, or while any non-null map task is neither
     * finished (isAll) nor paused. For example, an empty queue plus two tasks, one finished and
     * one paused, gives true; an empty queue and an empty map also give true.
     */
    private Boolean checkAllDownloadFinish() {
        if (!M3U8Downloader.getInstance().isEmptyDownloadQueue()) {
            return false;
        }
        if (!mapDownloadTasks.isEmpty()) {
            for (Map.Entry<Long, DownloadTask> entry : mapDownloadTasks.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isAll && !entry.getValue().isPause) {
                    return false;
                }
            }
        }
        return true;
    }

    /***
     * 创建通知栏
     */
    private Notification showNotification() {
        if(null == notificationManager ) {
            notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        NotificationChannel mChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mChannel);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(getResources().getString(R.string.app_name) + getResources().getString(R.string.downloaing_msg))
                .setWhen(System.currentTimeMillis());
        builder.setChannelId(notificationId);
        return builder.build();
    }

    /**
     * startForegroundService requires API 26 or newer; onStartCommand then reads the two extras
     * set here.
     */
    public static void startDownloadTasks(Context context, GradeHour gradeHour) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DOWNLOAD_DATA_KEY, gradeHour);
        intent.putExtra(DOWNLOAD_EVENT_TYPE, DOWNLOAD_START);
        context.startForegroundService(intent);
    }

    public static void restartDownloadTasks(Context context, GradeHour gradeHour) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DOWNLOAD_DATA_KEY, gradeHour);
        intent.putExtra(DOWNLOAD_EVENT_TYPE, DOWNLOAD_RESTART);
        context.startForegroundService(intent);
    }

    /**
     * For m3u8 items a new task is passed to M3U8Downloader.download. For other items, a tracked
     * task is paused, removed and reported with DownloadPauseEvent(true); an untracked one is
     * started and reported with DownloadPauseEvent(false).
     */
    public static void stopDownloadTask(Context context, GradeHour gradeHour) {
        if (gradeHour.isM3u8()) {
            M3U8Task task = new M3U8Task(gradeHour.getVideo_url());
            task.ancillaryObject = gradeHour;
            M3U8Downloader.getInstance().download(task);
        } else {
            if (!mapDownloadTasks.isEmpty()) {
                DownloadTask task = mapDownloadTasks.get(gradeHour.getVideo_id());
                if (task != null) {
                    task.isPause = true;
                    mapDownloadTasks.remove(gradeHour.getVideo_id());
                    EventBus.getDefault().post(new DownloadPauseEvent(true));
                } else {
                    startDownloadTasks(context, gradeHour);
                    EventBus.getDefault().post(new DownloadPauseEvent(false));
                }
            } else {
                startDownloadTasks(context, gradeHour);
                EventBus.getDefault().post(new DownloadPauseEvent(false));
            }
        }
    }

    /**
     * For m3u8 items the save directory is reset before asking M3U8Downloader to restart. For
     * other items, a video already tracked in the map is left alone; otherwise a fresh probe
     * thread starts and DownloadPauseEvent(false) is posted.
     */
    public void restartDownload(GradeHour gradeHour) {
        if (gradeHour.isM3u8()) {
            initM3u8Download(gradeHour);
            M3U8Task task = new M3U8Task(gradeHour.getVideo_url());
            task.ancillaryObject = gradeHour;
            M3U8Downloader.getInstance().restartDownload(task);
        } else {
            if (!mapDownloadTasks.isEmpty()) {
                DownloadTask task = mapDownloadTasks.get(gradeHour.getVideo_id());
                if (task != null) {
                    return;
                }
                new DownloadPreThread(gradeHour).start();
                EventBus.getDefault().post(new DownloadPauseEvent(false));
            } else {
                new DownloadPreThread(gradeHour).start();
                EventBus.getDefault().post(new DownloadPauseEvent(false));
            }
        }
    }

    /**
     * Pauses the m3u8 download by URL, or pauses and untracks the map task. Unlike
     * stopDownloadTask, it posts no event.
     */
    public static void deleteDownloadTasks(GradeHour gradeHour) {
        if (gradeHour.isM3u8()) {
            M3U8Downloader.getInstance().pause(gradeHour.getVideo_url());
        } else {
            if (!mapDownloadTasks.isEmpty()) {
                DownloadTask task = mapDownloadTasks.get(gradeHour.getVideo_id());
                if (task != null) {
                    task.isPause = true;
                    mapDownloadTasks.remove(gradeHour.getVideo_id());
                }
            }
        }
    }

    /**
     * Flags every task as paused but leaves it in the map; onDestroy clears the map separately.
     * Any exception is swallowed.
     */
    public static void stopAllDownloadTasks() {
        try {
            for (Map.Entry<Long, DownloadTask> entry : mapDownloadTasks.entrySet()) {
                entry.getValue().isPause = true;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Matches ".m3u8" anywhere in the string, so "a/b.m3u8?t=1" gives ".m3u8". A null or empty
     * URL, or any other URL, gives ".mp4".
     */
    public static String getUrlSuffix(String url) {
        String suffix;
        if (!TextUtils.isEmpty(url) && url.contains(".m3u8")) {
            suffix = ".m3u8";
        } else {
            suffix = ".mp4";
        }
        return suffix;
    }

    /**
     * Free bytes are the block size times the available blocks: 4096 × 1,000,000 gives
     * 4,096,000,000. The data directory is used when external storage is null or missing.
     */
    public static long getSdAvaliableSize() {
        File path = Environment.getExternalStorageDirectory();
        if (path == null || !path.exists()) {
            LogUtils.d("createPath:" + "未检测到SD卡" + ",将使用内部存储! ");
            path = Environment.getDataDirectory();
        }
        StatFs sf = new StatFs(path.getPath());
        // 获取每个数据块的大小
        long blockSize = sf.getBlockSizeLong();
        // 获取可用的数据块数
        long availCount = sf.getAvailableBlocksLong();
        return blockSize * availCount;
    }
}
