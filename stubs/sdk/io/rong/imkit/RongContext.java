// Stand-in for the IM SDK: the kit's context (the application context), current user and event bus.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

    private static RongContext instance;
    private UserInfo currentUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    /** Creates the kit context once; later calls keep the existing one (and its current user). */
    public static synchronized void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new RongContext(app != null ? app : context);
        }
    }

    /** Null until {@link #init} (or RongIM.init) ran. */
    public static RongContext getInstance() {
        return instance;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
        }
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
