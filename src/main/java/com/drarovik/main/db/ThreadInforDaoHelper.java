/*
 * Wraps greenDAO access to ThreadInfor rows, which hold each download thread's byte range and
 * progress. Reads, updates and deletes match rows by HourID or ThreadId together with the current
 * user's id from SharedPrefUtil; the one exception is a count that is only logged. All methods are
 * static, and all but getThreads are synchronized on the class, so writes from several download
 * threads run one at a time. Each failure is caught and logged and never reaches the caller:
 * writes then do nothing, getThreads returns an empty list and isExist returns false.
 */
package com.drarovik.main.db;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.main.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

public class ThreadInforDaoHelper {

     /**
      * Inserts the row as given and logs the value insert returns, the new row key. A failure such
      * as a duplicate key is only logged.
      */
     synchronized public static void  increaseThread(ThreadInfor threadInfor) {
         try {

             LogUtils.d(DbHelper.getInstance().getDaoSession().getThreadInforDao().insert(threadInfor)+"");
             LogUtils.d("存儲成功");
         } catch (Exception e) {
             LogUtils.d("存儲失敗");

         }
     }

     /**
      * Removes the current user's saved rows for one video in a single transaction, and does
      * nothing when none match. checkAllThread calls it once every thread of a download is done.
      */
     synchronized public static void  deleteThread(Long videoId) {
         try {
             List<ThreadInfor> list = DbHelper.getInstance().getDaoSession().getThreadInforDao().
                     queryBuilder().where(ThreadInforDao.Properties.HourID.eq(videoId),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).list();
             if (list.size()!=0){
                 DbHelper.getInstance().getDaoSession().getThreadInforDao().deleteInTx(list);
                 LogUtils.d("删除线程成功"+list.size());
             }
         } catch (Exception e) {
             LogUtils.d("删除线程失敗");
             LogUtils.d(""+e.toString());

         }
     }
     /**
      * Same deletion as the Long overload, keyed by the hour's video id. A null gradeHour throws
      * inside the try and is only logged.
      */
     synchronized public static void  deleteThread(GradeHour gradeHour) {
         try {
             List<ThreadInfor> list = DbHelper.getInstance().getDaoSession().getThreadInforDao().
                     queryBuilder().where(ThreadInforDao.Properties.HourID.eq(gradeHour.getVideo_id()),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).list();
             if (list.size()!=0){
                 DbHelper.getInstance().getDaoSession().getThreadInforDao().deleteInTx(list);
                 LogUtils.d("删除线程成功");
             }
         } catch (Exception e) {
             LogUtils.d("删除线程失敗");
             LogUtils.d(""+e.toString());

         }
     }

     /**
      * Matches on ThreadId. unique() throws when more than one row matches, and the catch turns
      * that into a logged failure with nothing updated.
      */
     synchronized public static void  updateThread(String url,Long threadId) {
         try {
             ThreadInfor threadInfor = DbHelper.getInstance().getDaoSession().getThreadInforDao().
                     queryBuilder().where(ThreadInforDao.Properties.ThreadId.eq(threadId),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).
                     build().unique();
             if (threadInfor!=null){
                 threadInfor.setUrl(url);
                 DbHelper.getInstance().getDaoSession().getThreadInforDao().update(threadInfor);
                 LogUtils.d("更新url成功");
             }
         } catch (Exception e) {
             LogUtils.d("更新url失敗");

         }
     }


     /**
      * Saves a thread's finished byte count; the download threads call it every 1.5 seconds, on
      * pause and on failure. Unlike the url overload, a missing row is also logged as a failure.
      */
     synchronized public static void  updateThread(Long threadId, Long finish) {
         try {
             ThreadInfor threadInfor = DbHelper.getInstance().getDaoSession().getThreadInforDao().
                     queryBuilder().where(ThreadInforDao.Properties.ThreadId.eq(threadId),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).
                     build().unique();
             if (threadInfor!=null){
                 threadInfor.setFinish(finish);
                 DbHelper.getInstance().getDaoSession().getThreadInforDao().update(threadInfor);
                 LogUtils.d("更新线程成功");
             }else {
                 LogUtils.d("更新线程失敗");
             }
         } catch (Exception e) {
             LogUtils.d("更新线程失敗");

         }
     }

     /**
      * Returns the current user's saved rows for a video, or an empty list on error. It is not
      * synchronized, so it does not wait for the class lock. Each list() call runs the query
      * again, so the returned list is a fresh read.
      */
     public static List<ThreadInfor> getThreads(Long video_id) {
         try {
             ThreadInforDao threadInforDao = DbHelper.getInstance().getDaoSession().getThreadInforDao();
             Query<ThreadInfor> query = threadInforDao.queryBuilder().where(ThreadInforDao.Properties.HourID.eq(video_id),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).build();
             LogUtils.d("查询文件的线程信息成功1"+query.list().size());
             // This count has no user filter, so it covers every user's rows for the video; it
             // only feeds the log.
             LogUtils.d("查询文件的线程信息成功2"+threadInforDao.queryBuilder().where(ThreadInforDao.Properties.HourID.eq(video_id)).build().list().size());
             if(query!=null){
                 LogUtils.d("查询文件的线程信息成功");
                 return query.list();

             }
         } catch (Exception e) {
             LogUtils.d("查询文件的线程信息失敗");
         }
         return new ArrayList<>();
     }


     /**
      * True when at least one row of the current user has this ThreadId. An error counts as
      * absent, so commonDownload would then try an insert.
      */
     synchronized public static boolean isExist(Long threadId) {
         try {
             List<ThreadInfor> threadInfors = DbHelper.getInstance().getDaoSession().getThreadInforDao().
                     queryBuilder().where(ThreadInforDao.Properties.ThreadId.eq(threadId),ThreadInforDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).
                     build().list();
             if (threadInfors.size() > 0){
                 LogUtils.d("文件的线程信息存在");
                 return true;
             }else {
                 LogUtils.d("文件的线程信息不存在");

             }
         } catch (Exception e) {
             LogUtils.d("文件的线程信息不存在"+e.getMessage());

         }
         return false;
     }
}
