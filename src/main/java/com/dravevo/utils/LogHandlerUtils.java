/*
 * Saves a usage point as an AppStatistics row built from the model and its UserInfo; the insert
 * runs on ThreadUtils' single pool, so the caller does not wait on the database.
 */
package com.dravevo.utils;

import com.dravevo.db.green.AppStatistics;
import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.model.PointModel;
import com.dravevo.model.UserInfo;

public class LogHandlerUtils {
    public static void savePoint(final PointModel pointModel) {
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {

                UserInfo userInfo = pointModel.getUserInfo();
                AppStatisticsDao appStatisticsDao = EnterDbManager.getInstances().getAppStatisticsDao();
                // The time is taken when the task runs, not when savePoint is called.
                AppStatistics appStatistics = new AppStatistics(userInfo.getUuid(), pointModel.getUrl(),pointModel.getAppId(), pointModel.getTitle(), userInfo.getCompanyId(),System.currentTimeMillis(),userInfo.getDepartmentId());

                appStatisticsDao.insert(appStatistics);
            }
        });
    }
}
