// Stand-in for the mail client's controller: keeps the listeners of mail operations (the stand-in sends no mail).
package com.fsck.k9.controller;

import android.app.Application;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessagingController {
    private static MessagingController sInstance;

    private final Set<MessagingListener> mListeners = new CopyOnWriteArraySet<>();

    private MessagingController() {
    }

    public static synchronized MessagingController getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new MessagingController();
        }
        return sInstance;
    }

    /** Adds a listener that is told of failures but starts no refresh. */
    public void addNoRefreshListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }
}
