/*
 * Static insert, update and lookup of Grade rows through the shared session that DbHelper opened,
 * so DbHelper.init must have run first. Every method catches exceptions and logs them; failure
 * shows as a null result, a false result, or no effect.
 */
package com.drarovik.main.db;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.SharedPrefUtil;

import java.util.List;

/**
 * 课程信息的数据库操作，包括增加更新查询
 */
public class GradeDaoHelper {

    /**
     * The current user's course with this id, or null when there is none or the query fails.
     */
    public static Grade queryOneGrade(Long gradeId) {
        try {
            // Filters on the course id and the stored user id together; if several rows match, the
            // first in the list is returned.
            List<Grade> grades = DbHelper.getInstance().getDaoSession().getGradeDao().queryBuilder().where(GradeDao.Properties.GradeID.eq(gradeId), GradeDao.Properties.UserID.eq(SharedPrefUtil.getInstance().getUserID())).list();
            if (grades.size() != 0) {
                return grades.get(0);
            }
        } catch (Exception e) {
            LogUtils.d("查询课程失敗");
        }
        return null;
    }

    public static boolean increaseGrade(Grade entity) {
        if (entity != null) {
            try {
                // insert returns the new row id, which is logged and also set on the entity; an
                // insert that throws, such as one reusing an existing id, returns false.
                LogUtil.i("GradeDaoHelper", DbHelper.getInstance().getDaoSession().getGradeDao().insert(entity) + "");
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

    /**
     * Rewrites the row whose id equals grade.getId(); the class lock keeps two updates apart but
     * not inserts or queries.
     */
    public static synchronized void update(Grade grade) {
        if (grade != null) {
            try {
                DbHelper.getInstance().getDaoSession().getGradeDao().update(grade);
                LogUtils.d("更新课程成功");
            } catch (Exception e) {
                LogUtils.d("更新课程失敗");
            }
        }
    }
}
