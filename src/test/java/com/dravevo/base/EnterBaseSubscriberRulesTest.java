/*
 * Robolectric tests of EnterBaseSubscriber's routing. Each case passes a Flowable to run, whose
 * anonymous subscriber appends "ok:" or "fail:" plus a value to the shared seen buffer. The
 * assertions compare the whole buffer, so they check both the order of the calls and their count.
 */
package com.dravevo.base;

import static org.junit.Assert.assertEquals;

import com.dravevo.core.common.XCloudException;

import io.reactivex.Flowable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager reply envelope: status 1 gives onSuccess with data, anything else onFailure with the message. */
@RunWith(RobolectricTestRunner.class)
public class EnterBaseSubscriberRulesTest {

    /**
     * A field of the test object, and JUnit makes a new test object for each test method, so each
     * test starts with an empty buffer.
     */
    private final StringBuilder seen = new StringBuilder();

    private void run(Flowable<JSONObject> reply) {
        reply.subscribe(new EnterBaseSubscriber() {
            @Override
            public void onSuccess(JSONObject data) {
                seen.append("ok:").append(data.optString("token"));
            }

            @Override
            public void onFailure(String msg) {
                seen.append("fail:").append(msg);
            }
        });
    }

    @Test
    public void statusOneHandsOnTheData() throws Exception {
        // The token is read from the data object, not the top level, so the expected text holds
        // "t1" and not "top".
        run(Flowable.just(new JSONObject("{\"status\":1,\"data\":{\"token\":\"t1\"},\"token\":\"top\"}")));
        assertEquals("ok:t1", seen.toString());
    }

    @Test
    public void otherStatusAndErrorsGiveTheMessage() throws Exception {
        run(Flowable.just(new JSONObject("{\"status\":0,\"message\":\"企业不存在\",\"data\":{\"token\":\"t1\"}}")));
        // A reply with no status counts as a failure, and its message is still passed on.
        run(Flowable.just(new JSONObject("{\"message\":\"无状态\"}")));
        // An error signal also reaches onFailure, carrying the exception's message.
        run(Flowable.<JSONObject>error(new XCloudException("网络异常")));
        assertEquals("fail:企业不存在fail:无状态fail:网络异常", seen.toString());
    }
}
