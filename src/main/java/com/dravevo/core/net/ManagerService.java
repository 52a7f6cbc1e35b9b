package com.dravevo.core.net;

import io.reactivex.Flowable;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Manager server calls of the SDK (company lookup and device login) and the developer app
 * manifest.
 */
public interface ManagerService {

    @FormUrlEncoded
    @POST("/v2/companyInfo")
    Flowable<JSONObject> getCompanyInfo(
            @Field("cid") String companyName
    );

    @FormUrlEncoded
    @POST("/v2/newLogin")
    Flowable<JSONObject> newLogin(
            @Field("companyId") String companyId,
            @Field("timestamp") long timestamp,
            @Field("deviceInfo") String deviceInfo,
            @Field("sdk_sum") String sdkSum
    );

    @GET
    Flowable<JSONObject> getManifest(@Url String url);
}
