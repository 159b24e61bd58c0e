/*
 * Wraps the GradeHourDao from DbHelper's shared session in static methods that insert, delete,
 * update and query lesson-hour rows, each lookup scoped to the user id read from SharedPrefUtil at
 * call time. The single-row updates load a row by video id and current user, change one or more
 * download fields (status, length, finished amount, URL), then write the whole row back. They are
 * synchronized on the class, so they do not interleave with each other; insert, delete, the
 * queries and resetAll take no lock. Query results are sorted in memory with the two nested
 * comparators. Exceptions are caught and logged, and callers get false, an empty list or a blank
 * GradeHour instead.
 */
package com.drarovik.main.db;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.main.listener.DownLoadState;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 课时信息的数据库操作，包括增加更新删除查询
 */
public class GradeHourDaoHelper {
    //删除一个GradeHour
    public static boolean deleteGradeHour(GradeHour gradeHour) {
        if (gradeHour != null) {
            try {
                // Deletes the row stored for this entity's video id and the current user, not the
                // passed object itself, so the caller's instance only supplies the video id. Any
                // exception from the lookup or the delete is caught below and yields false.
                DbHelper.getInstance().getDaoSession().getGradeHourDao().delete(queryOneGradeHourId(gradeHour.getVideo_id()));
                LogUtil.i("GradeHourDaoHelper", "删除成功");
                return true;
            } catch (Exception e) {
                LogUtil.i("GradeHourDaoHelper", "删除失敗");
                return false;
            }

        } else {
            LogUtil.i("GradeHourDaoHelper", "删除失敗");
            return false;
        }
    }

    // 删除多个GradeHour
    public static boolean deleteGradeHour(List<GradeHour> gradeHours) {
        if (gradeHours != null) {
            try {
                // deleteInTx removes all given entities in one transaction; an empty list deletes
                // nothing and still reports true.
                DbHelper.getInstance().getDaoSession().getGradeHourDao().deleteInTx(gradeHours);
                LogUtil.i("GradeHourDaoHelper", "删除成功");
                return true;
            } catch (Exception e) {
                LogUtil.i("GradeHourDaoHelper", "删除失敗");
                return false;
            }

        } else {
            LogUtil.i("GradeHourDaoHelper", "删除失敗");
            return false;
        }
    }

    public static boolean increaseGradeHour(GradeHour entity) {
        if (entity != null) {
            try {
                // insert returns the new row id, which is only logged; any exception it throws is
                // caught and turned into false.
                LogUtil.i("GradeHourDaoHelper", DbHelper.getInstance().getDaoSession().getGradeHourDao().insert(entity) + "");
                LogUtils.d("存儲成功");
                return true;
            } catch (Exception e) {
                LogUtils.d("存儲失敗");
                return false;
            }
        } else {
            LogUtils.d("存儲失敗");
            return false;
        }
    }

    //更新一个GradeHour中的状态
    public static synchronized void updateGradeHour(GradeHour gradeHour) {
        if (gradeHour != null) {
            try {
                // Writes every column of the given entity over the row with its key. A null entity
                // is skipped without a log line, and errors reach only the log.
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新状态成功");
            } catch (Exception e) {
                LogUtils.d("更新状态失敗");
            }
        }
    }

    //更新一个GradeHour中的myDownloadStatus状态
    public static synchronized void updateGradeHourState(String state, Long courseHourId) {
        try {
            // unique() returns null when no row matches, and throws when more than one row
            // matches. Both cases leave the database unchanged, the second through the catch
            // below.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setMyDownloadStatus(state);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新状态成功");
            }
        } catch (Exception e) {
            LogUtils.d("更新状态失敗");
        }
    }

    public static synchronized void updateGradeHourLength(Long filelength, Long courseHourId) {
        try {
            // Same lookup as updateGradeHourState; only the stored length changes, and the other
            // columns are written back as loaded.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setLenght(filelength);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新长度成功");
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
    }

    /**
     * Sets URL and download status in one write and returns the updated row. When no row matches
     * or an exception occurs, a new blank GradeHour is returned, so the result is never null and
     * callers must check its fields instead.
     */
    public static synchronized GradeHour updateGradeHourUrl(String url, long courseHourId, String myDownloadStatus) {
        try {
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setVideo_url(url);
                gradeHour.setMyDownloadStatus(myDownloadStatus);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新长度成功");
                return gradeHour;
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new GradeHour();
    }

    public static synchronized void updateGradeHourFinish(Long finishLen, Long courseHourId, String myDownloadStatus) {
        try {
            // Finished amount and status are changed together in a single update; a missing row is
            // only logged.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setFinish(finishLen);
                gradeHour.setMyDownloadStatus(myDownloadStatus);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新完成成功");
            } else {
                LogUtils.d("更新完成长度失敗");
            }
        } catch (Exception e) {
            LogUtils.d("更新完成长度失敗");
        }
    }

    public static synchronized void updateGradeHourFinish(Long finishLen, Long courseHourId) {
        try {
            // Changes only the finished amount and leaves the stored status as it is.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setFinish(finishLen);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新完成成功");
            } else {
                LogUtils.d("更新完成长度失敗");
            }
        } catch (Exception e) {
            LogUtils.d("更新完成长度失敗");
        }
    }

    public static synchronized void update(long finish, long filelength, Long courseHourId, String state) {
        try {
            // Writes finished amount, total length and status in one update. For example,
            // finish=300, filelength=1000 and state s leave the row at 300 of 1000 with status s.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setFinish(finish);
                gradeHour.setLenght(filelength);
                gradeHour.setMyDownloadStatus(state);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新完成成功");
            } else {
                LogUtils.d("更新完成长度失敗");
            }
        } catch (Exception e) {
            LogUtils.d("更新完成长度失敗");
        }
    }

    //更新一个GradeHour中的状态
    public static synchronized void updateGradeHourState(Long courseHourId, String state) {
        try {
            // Same effect as updateGradeHourState(String, Long) with the arguments swapped, except
            // that a missing row is also logged here.
            GradeHour gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(courseHourId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).build().unique();
            if (gradeHour != null) {
                gradeHour.setMyDownloadStatus(state);
                DbHelper.getInstance().getDaoSession().getGradeHourDao().update(gradeHour);
                LogUtils.d("更新完成成功");
            } else {
                LogUtils.d("更新完成长度失敗");
            }
        } catch (Exception e) {
            LogUtils.d("更新完成长度失敗");
        }
    }

    //根据classId查询所有的GradeHour
    public static List<GradeHour> queryGradeId(Long gradeId) {
        List<GradeHour> gradeHour;
        try {
            // Results are sorted ascending by video id, so rows with video ids 12, 5 and 9 come
            // back as 5, 9, 12. A row with a null video id makes the sort throw, and the catch
            // then returns an empty list.
            gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Class_id.eq(gradeId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHour != null) {
                Collections.sort(gradeHour, new GradeHourIdComparator());
                return gradeHour;
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new ArrayList<>();
    }

    //根据classId查询所有的GradeHour
    public static List<GradeHour> queryHasDownByGradeId(Long gradeId) {
        List<GradeHour> gradeHour;
        try {
            // Same filter and order as queryGradeId, kept to the downloaded rows (status "1").
            gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Class_id.eq(gradeId), GradeHourDao.Properties.MyDownloadStatus.eq(DownLoadState.DOWNLOADSUCCESS), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHour != null) {
                Collections.sort(gradeHour, new GradeHourIdComparator());
                return gradeHour;
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new ArrayList<>();
    }

    //根据myDownloadStatus为"1"，查询所有已经下载好的GradeHour
    public static List<GradeHour> queryHasDown() {
        List<GradeHour> gradeHour;
        try {
            // Spans every class of the current user and is sorted by video id, like queryGradeId.
            gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.MyDownloadStatus.eq(DownLoadState.DOWNLOADSUCCESS), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHour != null) {
                Collections.sort(gradeHour, new GradeHourIdComparator());
                return gradeHour;
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new ArrayList<>();
    }

    //根据myDownloadStatus不为"1"，查询所有未下载完成的GradeHour
    public static List<GradeHour> queryDownloadingGradeHour() {
        List<GradeHour> gradeHour;
        try {
            // notEq builds a SQL <> test, so rows whose status is NULL do not match and are left
            // out. This result is ordered by entity id rather than by video id.
            gradeHour = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(
                    GradeHourDao.Properties.MyDownloadStatus.notEq(DownLoadState.DOWNLOADSUCCESS), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHour != null) {
                Collections.sort(gradeHour, new GradeIdComparator());
                return gradeHour;
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new ArrayList<>();
    }

    public static void resetAll() {
        try {
            GradeHourDao gradeHourDao = DbHelper.getInstance().getDaoSession().getGradeHourDao();
            // Uses the same <> filter as queryDownloadingGradeHour, so rows with a NULL status are
            // not touched. Every other non-success row of the current user is set to the paused
            // state.
            List<GradeHour> gradeHours = gradeHourDao.queryBuilder().where(
                    GradeHourDao.Properties.MyDownloadStatus.notEq(DownLoadState.DOWNLOADSUCCESS), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            for (GradeHour gradeHour : gradeHours) {
                gradeHour.setMyDownloadStatus(DownLoadState.DOWNLOADPAUSE);
            }
            // updateInTx writes all changed rows in one transaction, so on an exception none of
            // them are paused. Unlike the single-row updates, this method is not synchronized.
            gradeHourDao.updateInTx(gradeHours);
        } catch (Exception e) {
            LogUtils.d("更新状态失敗");
        }
    }

    public static GradeHour queryOneGradeHourId(Long videoId) {
        try {
            // Uses list() rather than unique(), so duplicate rows do not throw and the first one
            // returned is taken. When nothing matches, a blank GradeHour is returned instead of
            // null.
            List<GradeHour> gradeHours = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(videoId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHours != null) {
                LogUtils.d("根据GradeId 查询课时成功");
                if (gradeHours.size() == 0)
                    return new GradeHour();
                else {
                    return gradeHours.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return new GradeHour();
    }

    public static boolean queryGradeHourId(long videoId) {
        try {
            // Returns true when at least one row exists for this video id and the current user; an
            // exception counts as absent.
            List<GradeHour> gradeHours = DbHelper.getInstance().getDaoSession().getGradeHourDao().queryBuilder().where(GradeHourDao.Properties.Video_id.eq(videoId), GradeHourDao.Properties.UserId.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (gradeHours != null) {
                LogUtils.d("根据GradeId 查询课时成功");
                LogUtils.d(gradeHours.size() + "");
                if (gradeHours.size() == 0)
                    return false;
                else {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.d("更新长度失敗");
        }
        return false;
    }

    /**
     * Orders by entity id; getId must be non-null on both entities, or compareTo throws.
     */
    static class GradeIdComparator implements Comparator<GradeHour> {

        public int compare(GradeHour course1, GradeHour course2) {
            return course1.getId().compareTo(course2.getId());
        }
    }

    /**
     * Orders ascending by video id; both video ids must be non-null, or compareTo throws.
     */
    static class GradeHourIdComparator implements Comparator<GradeHour> {

        public int compare(GradeHour course1, GradeHour course2) {
            return course1.getVideo_id().compareTo(course2.getVideo_id());
        }
    }
}
