/*
 * Downloads one GradeHour video into one cache file using one or more ranged HTTP threads, and
 * resumes from per-thread progress stored through ThreadInforDaoHelper. download() calls
 * commonDownload, which loads or creates the thread rows, stores them and submits one
 * DownloadThread per row to DownloadService's pool. Each thread writes its byte range into the
 * shared file at its own offset, adds to the task-wide mFinishd counter, and at intervals saves
 * progress and posts a sticky DownloadEvent. The last thread to finish completes the job through
 * checkAllThread. Setting isPause makes each running thread save its progress and stop.
 */
package com.drarovik.main.download;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.main.db.GradeHour;
import com.drarovik.main.db.GradeHourDaoHelper;
import com.drarovik.main.db.ThreadInfor;
import com.drarovik.main.db.ThreadInforDaoHelper;
import com.drarovik.main.events.DownloadEvent;
import com.drarovik.main.listener.DownLoadState;
import com.drarovik.main.service.DownloadService;
import com.drarovik.main.utils.SharedPrefUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GradeDownloadTask extends DownloadTask {
    private GradeHour gradeHour;
    /**
     * Used only when no saved rows exist; otherwise the number of saved rows sets how many threads
     * run.
     */
    private int threadCount = 1;
    private List<DownloadThread> downloadThreads;
    /**
     * Bytes done across all threads of this task, starting from the progress each thread had saved
     * before. Every thread adds to it.
     */
    private long mFinishd = 0;
    public GradeDownloadTask(GradeHour gradeHour) {
        this.gradeHour = gradeHour;
    }



    public GradeDownloadTask(GradeHour gradeHour, int threadCount) {
        this.gradeHour = gradeHour;
        this.threadCount = threadCount;
    }




    /**
     * Fetches the byte range of one ThreadInfor row. checkAllThread reads isFinish to decide
     * whether the whole file is done.
     */
    public class DownloadThread extends Thread {
        private ThreadInfor threadInfor;
        private boolean isFinish = false;

        public DownloadThread(ThreadInfor threadInfor) {
            this.threadInfor = threadInfor;
        }


        /**
         * Resumes at start + finish using an HTTP Range header. Progress is handled on a 206 reply;
         * a 416 reply means the range was saved whole before, and any other reply is a failure.
         */
        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            RandomAccessFile randomAccessFile = null;
            BufferedInputStream bufferedInputStream = null;
            GradeHourDaoHelper.updateGradeHourState(DownLoadState.DOWNLOADING, gradeHour.getVideo_id());   //正在下载
            try {
                URL url = new URL(gradeHour.getVideo_url());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(3 * 1000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Referer", "video.example");
                // Example: start 333, finish 100 and end 665 give "bytes=433-665", so only the
                // missing part is fetched.
                httpURLConnection.setRequestProperty("Range", "bytes=" + (threadInfor.getStart() + threadInfor.getFinish()) + "-" + threadInfor.getEnd());
                LogUtils.d("bytes=" + (threadInfor.getStart() + threadInfor.getFinish()) + "-" + threadInfor.getEnd());

                LogUtils.d(httpURLConnection.getResponseCode() + "");
                if (httpURLConnection.getResponseCode() == 206) {
                    // Bytes saved in an earlier run count toward the total, so reported progress
                    // continues from where it stopped.
                    mFinishd += threadInfor.getFinish();
                    long lastTime = System.currentTimeMillis();
                    // Every thread opens the same path, cache_path/title+video_id+suffix, and
                    // writes at its own offset, so all ranges fill one file.
                    File file = new File(gradeHour.getCache_path() + File.separator +
                            gradeHour.getTitle() + gradeHour.getVideo_id() + getUrlSuffix(gradeHour.getVideo_url()));
                    bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    // Mode "rwd" writes file content to storage synchronously on each write, so
                    // the data is on disk before the finish count for it is saved.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.seek((threadInfor.getStart() + threadInfor.getFinish()));
                    // A 4096-byte buffer; the pause flag is checked after each buffer is written.
                    byte[] bytes = new byte[1024 << 2];
                    int len;
                    while ((len = bufferedInputStream.read(bytes)) != -1) {
                        randomAccessFile.write(bytes, 0, len);
                        mFinishd += len;
                        threadInfor.setFinish(threadInfor.getFinish() + len);
                        // Limits database writes and progress events to at most one per 1.5
                        // seconds for each thread.
                        if (System.currentTimeMillis() - lastTime > 1500) {
                            lastTime = System.currentTimeMillis();
                            //eventbus超过1.5秒返回一次信息
                            sendEventBus(gradeHour.getVideo_url(), mFinishd, gradeHour.getLenght(), gradeHour.getVideo_id(), DownLoadState.DOWNLOADING);
                            ThreadInforDaoHelper.updateThread(threadInfor.getThreadId(), threadInfor.getFinish());
                            GradeHourDaoHelper.updateGradeHourFinish(mFinishd, gradeHour.getVideo_id());
                        }
                        // isPause is one field shared by all threads of the task, so a single flag
                        // stops all of them. Each thread records its own progress before
                        // returning, and finally then closes its streams.
                        if (isPause) { //判断是否下载暂停
                            ThreadInforDaoHelper.updateThread(threadInfor.getThreadId(), threadInfor.getFinish());
                            GradeHourDaoHelper.updateGradeHourFinish(mFinishd, gradeHour.getVideo_id(), DownLoadState.DOWNLOADPAUSE);
                            sendEventBus(gradeHour.getVideo_url(), mFinishd, gradeHour.getLenght(), gradeHour.getVideo_id(), DownLoadState.DOWNLOADPAUSE);
                            LogUtils.d("暂停更新此线程完成长度" + threadInfor.getFinish() + "\n状态变更-1\n暂停更新此课程完成长度" + mFinishd);
                            return;
                        }
                    }
                    isFinish = true;
                    checkAllThread(threadInfor);
                } else if (httpURLConnection.getResponseCode() == 416) {
                    mFinishd += threadInfor.getFinish();
                    isFinish = true;
                    checkAllThread(threadInfor);
                } else {
                    throw new IOException("HTTP " + httpURLConnection.getResponseCode());
                }

            } catch (Exception e) {
                // Setting the shared pause flag makes the other threads of this task stop at their
                // next buffer, as they do on a pause.
                isPause = true;
                ThreadInforDaoHelper.updateThread(threadInfor.getThreadId(), threadInfor.getFinish());
                GradeHourDaoHelper.updateGradeHourFinish(mFinishd, gradeHour.getVideo_id(), DownLoadState.DOWNLOADFAIL);//下载失败
                sendEventBus(gradeHour.getVideo_url(), mFinishd, gradeHour.getLenght(), gradeHour.getVideo_id(), DownLoadState.DOWNLOADFAIL);
                LogUtils.d("暂停更新此线程完成长度" + threadInfor.getFinish() + "\n状态变更-1\n暂停更新此课程完成长度" + mFinishd);
                e.printStackTrace();
            } finally {
                // Each stream that was opened is closed, and the connection is released.
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Returns early while any thread is unfinished, so only the call that finds every thread done
     * records success and posts the success event. Deleting the saved rows means a later download
     * of this video starts with a fresh split. It holds the same task lock as commonDownload and
     * sendEventBus.
     */
    synchronized public void checkAllThread(ThreadInfor threadInfor) {
        for (DownloadThread downloadThread : downloadThreads) {
            if (!downloadThread.isFinish) {
                return;
            }
        }
        isAll = true;
        GradeHourDaoHelper.updateGradeHourFinish(mFinishd, gradeHour.getVideo_id(), DownLoadState.DOWNLOADSUCCESS);//下载完成
        ThreadInforDaoHelper.deleteThread(gradeHour.getVideo_id());
        LogUtils.d("下载完成" + mFinishd + "\n" + "状态变更1" + "\n" + "删除线程" + threadInfor.getFinish());
        sendEventBus(gradeHour.getVideo_url(), mFinishd, gradeHour.getLenght(), gradeHour.getVideo_id(), DownLoadState.DOWNLOADSUCCESS);

    }


    synchronized private void commonDownload() {
        // Saved rows for this video and the current user; a reused row keeps its own start, end
        // and finish.
        List<ThreadInfor> threadInfors = ThreadInforDaoHelper.getThreads(gradeHour.getVideo_id());//获取数据库列表
        LogUtils.d("查询线程个数" + threadInfors.size());
        if (threadInfors.size() == 0) {//如果没有,按线程数新建
            LogUtils.d("长度" + gradeHour.getLenght());
            // Example: lenght 1000 and threadCount 3 give sizePerfen 333. The bound values passed
            // are 332 and 0, then 665 and 333, then 998 and 666, and the last row's end is then
            // set to 1000, so the remainder of the division goes to the last thread. A threadCount
            // of 0 makes this division throw.
            Long sizePerfen = gradeHour.getLenght() / threadCount;
            for (int i = 0; i < threadCount; i++) {
                // Thread ids are the current time plus the loop index, so the rows made in one
                // call have different ids.
                ThreadInfor threadInfor = new ThreadInfor(System.currentTimeMillis() + i, SharedPrefUtil.getInstance().getUserID(), gradeHour.getVideo_id(), gradeHour.getVideo_url(), sizePerfen * (i + 1) - 1, sizePerfen * i, 0L);
                // 最后一个线程下载到文件末尾
                if (i == threadCount - 1) {
                    threadInfor.setEnd(gradeHour.getLenght());
                }
                threadInfors.add(threadInfor);
            }
        }
        downloadThreads = new ArrayList<>();
        for (ThreadInfor threadInfor : threadInfors) {
            LogUtils.d("添加"+threadInfors.size());
            LogUtils.d("添加" + threadInfor.getThreadId());
            DownloadThread downloadThread = new DownloadThread(threadInfor);
            // Only rows not yet stored for this user are inserted, so resumed rows are not stored
            // twice.
            if (!ThreadInforDaoHelper.isExist(threadInfor.getThreadId())) {
                ThreadInforDaoHelper.increaseThread(threadInfor);
                LogUtils.d("插入线程");
            }
            //更新数据库中url
            ThreadInforDaoHelper.updateThread(gradeHour.getVideo_url(), threadInfor.getThreadId());
            try {
                // Starts the thread before it is added to downloadThreads. checkAllThread holds the
                // same lock, so a fast finish waits until the list is complete.
                DownloadService.threadPoolExecutor.execute(downloadThread);   //開始下载线程
            }catch(Exception e){
                // A failed submission is only logged.
                LogUtils.d(e.getMessage()+"");
            }
            downloadThreads.add(downloadThread);
        }


    }

    /**
     * A null or empty url gives ".mp4"; a URL containing ".m3u8" anywhere, including its query,
     * gives ".m3u8".
     */
    public static String getUrlSuffix(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(".m3u8")) {
            return ".m3u8";
        } else {
            return ".mp4";
        }
    }

    @Override
    public DownloadTask download() {

            // The work runs on the pool threads, so this returns before the download ends.
            commonDownload();

        return this;
    }
    @Override
    synchronized public void sendEventBus(String downLoadUrl, long mFinished, long lenght, Long video_id, String state) {
        event = new DownloadEvent();
        event.setVideo_url(downLoadUrl);
        // Progress is the done fraction with two decimals in the default locale, e.g. 500 of 1000
        // gives "0.50".
        event.setProgress(String.format("%.2f", (float)mFinished / lenght));
        // Long division: status is true only when mFinished is at least lenght and below twice
        // lenght, e.g. 1000/1000 gives 1 but 999/1000 gives 0. A zero lenght makes this division
        // throw ArithmeticException.
        if (mFinished / lenght == 1) {
            event.setStatus(true);   //設置狀態為完成
        } else {
            event.setStatus(false);
        }
        event.setVideo_id(video_id);
        event.state = state;

        // Each state is a new event object, posted sticky, so late subscribers get the latest
        // state.
        EventBus.getDefault().postSticky(event);
    }
}
