package com.dravevo.base;

import com.dravevo.core.manager.XCloudSDKManager;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * A subscriber that ignores everything unless overridden. It requests all items on subscribe and
 * turns an error into its user-visible message for onError(String).
 */
public class BaseSubscriberAdapter<T> implements Subscriber<T> {

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
        onError(XCloudSDKManager.getInstance().generateError(t));
    }

    public void onError(String errorMessage) {
    }

    @Override
    public void onComplete() {
    }
}
