/*
 * Retrofit calls for the login stage: checking a company id, logging a user in and querying a
 * portal web service.
 */
package com.dravevo.common.net.api;

import io.reactivex.Flowable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginAuthApi {

    /**
     * timestamp is a long sent as its decimal text, and the cid parameter goes out under the field
     * name companyId.
     */
    @FormUrlEncoded
    @POST("/v2/newLogin")
    Flowable<JSONObject> authUser(
            @Field("companyId") String cid,        /* cid */
            @Field("uuid") String uuid,
            @Field("password") String password,                /* password */
            @Field("timestamp") long timestamp,                /* Timestamp */
            @Field("deviceInfo") String deviceInfo,
            @Field("sdk_sum") String sdkSum
    );

    @FormUrlEncoded
    @POST("/v2/companyInfo")
    Flowable<JSONObject> authCompany(
            @Field("cid") String cid                /* cid */
    );

    /**
     * Returns a plain Call instead of a Flowable, so the caller runs it with execute or enqueue
     * and receives the reply body as a String.
     */
    @FormUrlEncoded
    @POST("/PortalService/WebService.asmx")
    Call<String> portalService(
            @Field("userID") String uuid,
            @Field("userPwd") String password,                /* password */
            @Field("domain") String domain            /* domain */
    );
}
