package com.dravevo.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravevo.EnterApplication;
import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.db.green.DaoMaster;
import com.dravevo.db.green.DaoSession;
import com.dravevo.db.green.XCloudSignDao;

/**
 * Holds the greenDAO session of the app's second database: usage points waiting to be sent and
 * the stored SSO sign-ins.
 */
public class EnterDbManager {

    public static final String DB_NAME = "enterplorer_green.db";

    private static EnterDbManager sInstance;

    private final Context mContext;
    private final DaoMaster.DevOpenHelper mHelper;
    private final DaoSession mDaoSession;

    private EnterDbManager(Context context) {
        mContext = context.getApplicationContext();
        mHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    /**
     * Called by EnterApplication.onCreate. An instance left from an earlier application object is
     * closed first.
     */
    public static synchronized void init(Context context) {
        if (sInstance != null) {
            sInstance.mHelper.close();
        }
        sInstance = new EnterDbManager(context);
    }

    public static synchronized EnterDbManager getInstances() {
        if (sInstance == null) {
            sInstance = new EnterDbManager(EnterApplication.getApp());
        }
        return sInstance;
    }

    public AppStatisticsDao getAppStatisticsDao() {
        return mDaoSession.getAppStatisticsDao();
    }

    public XCloudSignDao getXCloudSignDao() {
        return mDaoSession.getXCloudSignDao();
    }

    /**
     * Wipes the database on logout: the file is deleted and the next getInstances() opens a new,
     * empty one.
     */
    public void delete() {
        synchronized (EnterDbManager.class) {
            mDaoSession.clear();
            mHelper.close();
            mContext.deleteDatabase(DB_NAME);
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
