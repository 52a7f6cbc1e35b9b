/*
 * Handles two reporting jobs. sendPoint reads every stored AppStatistics row and turns the rows
 * into one JSON array. It posts that array through HttpMethods.pointsFlowable and clears the table
 * when the server answers with status 1. All of this runs on the io scheduler, and failures are
 * only logged. sendAdapterLog builds a log file name from the company, the user and the current
 * time, then hands it to YspLogUtils.uploadLog.
 */
package com.dravevo.common;

import android.text.TextUtils;

import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.db.green.AppStatistics;
import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.manager.EnterDbManager;

import de.greenrobot.dao.query.Query;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * 描述：发送埋点 发送适配日志
 */

public class SendManager {
    /**
     * 发送埋点
     */
    public void sendPoint() {
        // The DAO is fetched on the calling thread, but it is queried and cleared inside the flow
        // on the io scheduler.
        AppStatisticsDao statisticsDao = EnterDbManager.getInstances().getAppStatisticsDao();
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // No filter is applied, so every stored tracking row is sent in one batch.
                Query<AppStatistics> query = statisticsDao.queryBuilder().build();
                List<AppStatistics> appList = query.list();//获取所有的埋点数据
                JSONArray jsonArray = new JSONArray();
                if (appList != null && appList.size() > 0) {
                    for (AppStatistics appStatistics : appList) {
                        JSONObject jsonObject = new JSONObject();
                        //companyId 与 url 存反时交换回来
                        if (!TextUtils.isEmpty(appStatistics.getCompanyId()) && (appStatistics.getCompanyId().contains("http") || appStatistics.getCompanyId().contains("enterplorer") || appStatistics.getCompanyId().contains("://"))) {
                            jsonObject.put("companyId", appStatistics.getUrl());
                            jsonObject.put("url", appStatistics.getCompanyId());
                        } else {
                            jsonObject.put("url", appStatistics.getUrl());
                            jsonObject.put("companyId", appStatistics.getCompanyId());
                        }
                        jsonObject.put("uuid", appStatistics.getUuid());
                        jsonObject.put("title", appStatistics.getTitle());
                        jsonObject.put("timeStamp", appStatistics.getTimeStamp());
                        jsonObject.put("appId", appStatistics.getAppId());
                        jsonObject.put("departmentId", appStatistics.getDepartmentId());

                        jsonArray.put(jsonObject);
                    }
                }
                // An empty table produces an error instead of a request, and the error consumer
                // only logs it.
                if (jsonArray.length() > 0) {
                    e.onNext(jsonArray.toString());
                } else {
                    e.onError(new XCloudException("无埋点信息..."));
                }

            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<String, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(String s) throws Exception {
                        // The whole array goes out as one request body string.
                        return HttpMethods.getInstance().pointsFlowable(s);
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(JSONObject jsonObject) throws Exception {
                        // A missing status reads as 0 and counts as failure; only status 1 clears
                        // the local rows.
                        int status = jsonObject.optInt("status", 0);
                        if (status == 1) {
                            //删除埋点数据
                            statisticsDao.deleteAll();
                            return Flowable.just(true);
                        }
                        // On failure the rows stay in the database, so the next sendPoint call
                        // sends them again.
                        return Flowable.error(new XCloudException(jsonObject.optString("message", "未知错误信息...")));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    // Success needs no further action, because the rows were already deleted
                    // inside the flow.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        YspLogUtils.d("埋点发送失败：" + throwable);
                    }
                });
    }

    /**
     * 发送适配日志
     *
     * @param companyName
     * @param userName
     */
    public void sendAdapterLog(String companyName, String userName) {
        // The time uses hyphens instead of colons, which gives names such as
        // "company+user+yyyy-MM-dd HH-mm-ss.log"; Locale.CHINA fixes the digit format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        String fileName = companyName + "+" + userName + "+" + time + ".log";
        YspLogUtils.uploadLog(fileName);
    }
}
