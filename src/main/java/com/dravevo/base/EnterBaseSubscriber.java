package com.dravevo.base;

import org.json.JSONObject;

/**
 * Splits a manager reply {status, message, data}: status 1 calls onSuccess with the reply's data
 * object (the reply itself when it has none), any other status calls onFailure with the message.
 * Request errors also go to onFailure.
 */
public abstract class EnterBaseSubscriber extends BaseSubscriberAdapter<JSONObject> {

    @Override
    public void onNext(JSONObject response) {
        if (response.optInt("status", 0) == 1) {
            JSONObject data = response.optJSONObject("data");
            onSuccess(data != null ? data : response);
        } else {
            onFailure(response.optString("message", "未知接口异常，请联系管理员"));
        }
    }

    @Override
    public void onError(String errorMessage) {
        onFailure(errorMessage);
    }

    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(String msg);
}
