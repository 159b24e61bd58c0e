/*
 * Exposes download operations to a uni-app JavaScript page. It records course and lesson rows in a
 * local database, hands them to DownloadService to fetch M3U8 or MP4 video, and reports back
 * through JS callbacks. initSDK sets up the database and shared preferences that later calls read.
 * createM3u8Path or createDownloadPath registers the module on the EventBus so that DownloadEvent
 * and DownloadPauseEvent reach it. The latest progress and pause callbacks are held in fields and
 * invoked from the event handlers on the main thread. Finished M3U8 videos are served to the
 * player through a local HTTP server that tryStart starts.
 */
package com.drarovik.main;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarovik.main.db.DbHelper;
import com.drarovik.main.db.Grade;
import com.drarovik.main.db.GradeDaoHelper;
import com.drarovik.main.db.GradeHour;
import com.drarovik.main.db.GradeHourDaoHelper;
import com.drarovik.main.db.ThreadInforDaoHelper;
import com.drarovik.main.events.DownloadEvent;
import com.drarovik.main.events.DownloadPauseEvent;
import com.drarovik.main.listener.DownLoadState;
import com.drarovik.main.m3u8.M3U8Downloader;
import com.drarovik.main.m3u8.OnDeleteTaskListener;
import com.drarovik.main.m3u8.server.M3U8HttpServer;
import com.drarovik.main.service.DownloadService;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.SharedPrefUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadModule extends UniDestroyableModule {

    /**
     * Set by each start or continue call, so only the most recent caller receives progress. It
     * stays alive across many invocations until deallocCallback clears it.
     */
    private UniJSCallback progressCallback;
    /**
     * Answers a single pause request: the pause event handler clears it after its first use.
     */
    private UniJSCallback pauseCallback;
    private Map<Long, UniJSCallback> callbackMap = new HashMap<>();
    /**
     * Null until tryStart runs, so tryStart creates at most one server per module.
     */
    private M3U8HttpServer m3u8Server;

    @UniJSMethod(uiThread = true)
    public void initSDK(JSONObject option, UniJSCallback callback) {
        // Initializes the database and shared preferences that the other methods of this module
        // use. The SSL step replaces the process-wide default HTTPS socket factory.
        DbHelper.init(mUniSDKInstance.getContext());
        handleSSLHandshake();
        SharedPrefUtil.init(mUniSDKInstance.getContext());
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "初始化成功");
        callback.invoke(jsonObjectRet);
    }

    @UniJSMethod(uiThread = true)
    public void showToast(JSONObject option, UniJSCallback callback) {
        Toast.makeText(mUniSDKInstance.getContext(), "你好 朋友~", Toast.LENGTH_LONG).show();
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "1");
        jsonObjectRet.put("msg", "showToast 我进来了 我出去了");
        callback.invoke(jsonObjectRet);
    }

    @UniJSMethod(uiThread = true)
    public void createM3u8Path(JSONObject option, UniJSCallback callback) {
        // Registering delivers any sticky DownloadEvent or DownloadPauseEvent already posted
        // straight to the handlers. The check stops a repeated call from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Long userId = option.getLong("userId");//UserId
        // Stored under "user_id". New rows and the per-user download folder take the user id from
        // SharedPrefUtil.
        SharedPrefUtil.getInstance().putLong("user_id", userId);
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "1");
        callback.invoke(jsonObjectRet);
    }

    @UniJSMethod(uiThread = true)
    public void tryStart(JSONObject option, UniJSCallback callback) {
        // A second call returns at once and does not invoke the callback.
        if (m3u8Server != null) {
            return;
        }
        m3u8Server = new M3U8HttpServer();
        m3u8Server.execute();
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "1");
        callback.invoke(jsonObjectRet);
    }

    /**
     * 可实现某一页面的断点续传
     */
    @UniJSMethod(uiThread = true)
    public void continueDownloadingArray(JSONArray option, UniJSCallback progressCallback) {
        this.progressCallback = progressCallback;
        // Ids with no stored record are skipped. Paused records stay paused, and every other
        // record is handed back to DownloadService to resume.
        if (!option.isEmpty()) {
            for (int i = 0; i < option.size(); i++) {
                JSONObject jsonObject = option.getJSONObject(i);
                GradeHour gradeHour = GradeHourDaoHelper.queryOneGradeHourId(jsonObject.getLong("video_id"));
                if (gradeHour != null) {
                    LogUtil.e("continueDownloadingArray" + gradeHour.getTitle() + gradeHour.getMyDownloadStatus());
                    if (!gradeHour.getMyDownloadStatus().equals(DownLoadState.DOWNLOADPAUSE)) {
                        DownloadService.restartDownloadTasks(mUniSDKInstance.getContext(), gradeHour);
                    }
                }
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void startDownloadM3u8Info(JSONObject option, UniJSCallback progressCallback) {
        this.progressCallback = progressCallback;
        downVideo(option);
    }

    @UniJSMethod(uiThread = true)
    public void startDownloadMp4(JSONObject option, UniJSCallback progressCallback) {
        this.progressCallback = progressCallback;
        downVideo(option);
    }

    /**
     * 保存课程和课时信息，然后开始下载
     *
     * @param option
     */
    private void downVideo(final JSONObject option) {
        GradeHour gradeHour = null;

        Long video_id = option.getLong("video_id");
        String title = option.getString("title");
        String total_duration = option.getString("total_duration");
        String teacher_name = option.getString("teacher_name");
        Long class_id = option.getLong("class_id");
        String video_url = option.getString("video_url");
        String class_name = option.getString("class_name");
        String class_img = option.getString("class_img");
        String cache_path = option.getString("cache_path");
        String file_type = option.getString("file_type");
        String version = option.getString("version");
        // The course row is upserted: it is created with the current user id when missing,
        // otherwise only its title and image are refreshed.
        Grade grade = GradeDaoHelper.queryOneGrade(class_id);
        if (null == grade) {
            grade = new Grade();
            grade.setUserID(SharedPrefUtil.getInstance().getUserID());
            grade.setGradeID(class_id);
            grade.setGradeTitle(class_name);
            grade.setClass_img(class_img);
            GradeDaoHelper.increaseGrade(grade);
        } else {
            grade.setGradeTitle(class_name);
            grade.setClass_img(class_img);
            GradeDaoHelper.update(grade);
        }

        // A new lesson row starts at progress "0" in the waiting state, with directory and cache
        // path both set to the per-user folder. An existing row keeps its progress fields but gets
        // the new URL and is put back to waiting.
        if (!GradeHourDaoHelper.queryGradeHourId(video_id)) {
            gradeHour = new GradeHour();
            gradeHour.setUserId(SharedPrefUtil.getInstance().getUserID());
            gradeHour.setClass_id(class_id);
            gradeHour.setVideo_id(video_id);
            gradeHour.setTitle(title);
            gradeHour.setVersion(version);
            gradeHour.setTotal_duration(total_duration);
            gradeHour.setTeacher_name(teacher_name);
            gradeHour.setVideo_url(video_url);
            gradeHour.setFile_type(file_type);
            gradeHour.setTitle(title);
            gradeHour.setClass_img(class_img);
            gradeHour.setProgress("0");
            gradeHour.setDuration("0");
            gradeHour.setMyDownloadStatus(DownLoadState.DOWNLOADWAIT);
            gradeHour.setDirPath(getUseDownFile());
            gradeHour.setClass_name(class_name);
            gradeHour.setCache_path(getUseDownFile());
            GradeHourDaoHelper.increaseGradeHour(gradeHour);
        } else {
            gradeHour = GradeHourDaoHelper.queryOneGradeHourId(video_id);
            // The per-user directory, the same one that a new record gets.
            gradeHour.setDirPath(getUseDownFile());
            gradeHour.setVideo_url(video_url);
            gradeHour.setMyDownloadStatus(DownLoadState.DOWNLOADWAIT);
            GradeHourDaoHelper.updateGradeHour(gradeHour);
        }
        // The service receives the row just saved, so it sees the waiting status and the directory
        // set above.
        DownloadService.startDownloadTasks(mUniSDKInstance.getContext(), gradeHour);
    }

    @UniJSMethod(uiThread = true)
    public void getDownloadingData(JSONObject option, UniJSCallback callback) {
        // Builds one list with in-progress rows first and finished rows after, each annotated with
        // the fields the page reads.
        List<GradeHour> gradeHourList = new ArrayList<>();
        List<GradeHour> glist = GradeHourDaoHelper.queryDownloadingGradeHour();//下载中
        for (GradeHour g : glist) {
            g.setDownload_status(0);
            // Progress is finish / length as a fraction with two decimals. For example, finish 512
            // and length 1024 give "0.50", while a zero on either side gives "0".
            if (g.getLenght() != 0 && g.getFinish() != 0) {
                g.setProgress(String.format("%.2f", (float) g.getFinish() / g.getLenght()));
            } else {
                g.setProgress("0");
                g.setDownload_status(0);
            }
            if (g.getMyDownloadStatus().equals(DownLoadState.DOWNLOADPAUSE)) {
                g.setIs_pause(1);
            } else {
                g.setIs_pause(0);
            }
        }
        gradeHourList.addAll(glist);
        glist = GradeHourDaoHelper.queryHasDown();//已下载
        for (GradeHour g : glist) {
            g.setProgress("1.0");
            g.setDownload_status(1);
            // Finished M3U8 rows get a play URL on the local server. Finished MP4 rows get their
            // cache path turned into the full file path unless the path already holds title plus
            // id. For example, folder "/f/.downloads7", title "Intro", id 42 and an MP4 URL give
            // "/f/.downloads7/Intro42.mp4".
            if (g.isM3u8()) {
                g.play_url = createLocalHttpUrl(getPlayPath(g));
            } else {
                String cache_file = g.getCache_path() + File.separator + g.getTitle() + g.getVideo_id() + getUrlSuffix(g.getVideo_url());
                if (!g.getCache_path().contains(g.getTitle() + g.getVideo_id())) {
                    g.setCache_path(cache_file);
                }
            }
        }
        gradeHourList.addAll(glist);
        // Serializing through a JSON string turns the entity objects into a fastjson array for the
        // callback.
        JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(gradeHourList));
        // The rows above were changed for this answer only: the session forgets them, so that
        // later queries, and the updates made from them, read the stored rows.
        DbHelper.getInstance().getDaoSession().getGradeHourDao().detachAll();
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("data", jsonArray);
        callback.invoke(jsonObjectRet);
    }

    @UniJSMethod(uiThread = true)
    public void pauseDownload(JSONObject option, UniJSCallback pauseCallback) {
        this.pauseCallback = pauseCallback;
        // Without a currentItem nothing is stopped, and pauseCallback waits for whatever pause
        // event comes next.
        JSONObject currentItem = option.getJSONObject("currentItem");
        if (null != currentItem) {
            GradeHour gradeHour = GradeHourDaoHelper.queryOneGradeHourId(currentItem.getLong("video_id"));
            DownloadService.stopDownloadTask(mUniSDKInstance.getContext(), gradeHour);
        }
    }

    @UniJSMethod(uiThread = true)
    public void deletedVideoInfo(JSONArray option, UniJSCallback callback) {
        if (!option.isEmpty()) {
            for (int i = 0; i < option.size(); i++) {
                JSONObject jsonObject = option.getJSONObject(i);
                // Thread records go first, then the running task, then the lesson row. The video
                // files are removed only when the row deletion succeeded, and the callback answers
                // "1" however many ids were found.
                ThreadInforDaoHelper.deleteThread(jsonObject.getLong("video_id"));
                GradeHour gradeHour = GradeHourDaoHelper.queryOneGradeHourId(jsonObject.getLong("video_id"));
                if (gradeHour != null) {
                    DownloadService.deleteDownloadTasks(gradeHour);
                    if (GradeHourDaoHelper.deleteGradeHour(gradeHour)) {
                        delVideoFile(gradeHour);
                    }
                }
            }
        }
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "1");
        callback.invoke(jsonObjectRet);
    }

    @UniJSMethod(uiThread = true)
    public void resetAll(JSONArray option, UniJSCallback callback) {
        // Delegates entirely; the option array is not read.
        GradeHourDaoHelper.resetAll();
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "1");
        callback.invoke(jsonObjectRet);
    }

    private void delVideoFile(GradeHour gradeHour) {
        // M3U8 files are removed by the downloader using the URL, and MP4 files through the path
        // that getPlayPath builds.
        if (gradeHour.isM3u8()) {
            M3U8Downloader.getInstance().cancelAndDelete(gradeHour.getVideo_url(), null);
        } else {
            deleteFile(getPlayPath(gradeHour), null);
        }
    }

    /**
     * 本地文件目录时，使用 createLocalHttpUrl(String localPath) 进行封装。
     */
    public String getPlayPath(GradeHour gradeHour) {
        // The MP4 path must match the name used in getDownloadingData: folder, title, id and
        // suffix joined with no separator between title and id.
        if (gradeHour.isM3u8()) {
            return M3U8Downloader.getInstance().getM3U8Path(gradeHour.getVideo_url());
        } else {
            String title = gradeHour.getTitle();
            Long video_id = gradeHour.getVideo_id();
            return getUseDownFile() + File.separator + title + video_id + getUrlSuffix(gradeHour.getVideo_url());
        }
    }

    public String getUseDownFile() {
        // Each user gets a hidden folder; for example, user 7 gives ".downloads7".
        return getDownloadFilesDir(".downloads" + SharedPrefUtil.getInstance().getUserID());
    }

    /**
     * Falls back to a directory of that name in the app's files directory when external storage
     * is unavailable or the directory does not exist. An empty name gives "".
     */
    public String getDownloadFilesDir(String dir) {
        if (!dir.isEmpty()) {
            File file = mUniSDKInstance.getContext().getExternalFilesDir(dir);
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            } else {
                return new File(mUniSDKInstance.getContext().getFilesDir(), dir).getAbsolutePath();
            }
        } else {
            return "";
        }
    }

    public static String getUrlSuffix(String url) {

        // Any URL containing ".m3u8" anywhere counts as M3U8. A null or empty URL, or anything
        // else, is treated as MP4.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(".m3u8")) {
                return ".m3u8";
            }
        }
        return ".mp4";
    }

    /**
     * 注册下载事件监听
     */
    @UniJSMethod(uiThread = true)
    public void createDownloadPath(JSONObject option, UniJSCallback callback) {
        // Registers like createM3u8Path but stores no user id and answers status "0".
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        JSONObject jsonObjectRet = new JSONObject();
        jsonObjectRet.put("status", "0");
        callback.invoke(jsonObjectRet);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateProgress(DownloadEvent event) {
        // Sticky subscription with MAIN mode means the handlers run on the UI thread and also
        // receive the last event posted before registration.
        if (event != null) {
            try {
                if (progressCallback != null) {
                    // invokeAndKeepAlive lets the same JS callback receive every later progress
                    // event.
                    progressCallback.invokeAndKeepAlive(event.toResult());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void pauseDownload(DownloadPauseEvent event) {
        // The finally clears pauseCallback even if invoking it throws, so each pause request is
        // answered at most once.
        try {
            if (event != null) {
                try {
                    if (pauseCallback != null) {
                        pauseCallback.invokeAndKeepAlive(event.toResult());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            pauseCallback = null;
        }
    }

    /**
     * 删除文件
     *
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath, OnDeleteTaskListener listener) {
        // onStart fires first. onFail fires both when the path does not exist and when deletion
        // fails, and true is returned only after a successful delete.
        if (listener != null) {
            listener.onStart();
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                if (listener != null) {
                    listener.onSuccess();
                }
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                if (listener != null) {
                    listener.onFail();
                }
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            if (listener != null) {
                listener.onFail();
            }
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * @param local 参数为 m3u8等本地化地址 或者 本地Mp4等路径
     * @return 返回对应的 playUrl
     */
    public String createLocalHttpUrl(String local) {
        Uri uri = Uri.parse(local);
        String path = uri.getScheme() == null ? uri.getPath() : uri.toString();
        if (path != null) {
            return String.format("http://127.0.0.1:%d%s", M3U8HttpServer.PORT, path);
        }
        return null;
    }

    /**
     * 使用系统默认的证书校验初始化 HTTPS
     */
    public static void handleSSLHandshake() {
        try {
            // Passing null key and trust managers makes the context use the platform defaults. Any
            // failure is swallowed and the previous default factory stays in place.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void destroy() {
        // Removes every sticky event on the default bus, not only this module's, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        callbackMap.clear();
    }

    @UniJSMethod(uiThread = true)
    public void deallocCallback(JSONObject option, UniJSCallback callback) {
        // Drops both callbacks so later events are no longer forwarded; the passed callback is not
        // invoked.
        progressCallback = null;
        pauseCallback = null;
        callbackMap.clear();
    }
}
