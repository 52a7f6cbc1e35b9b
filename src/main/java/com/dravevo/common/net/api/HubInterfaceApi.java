/*
 * Retrofit GET call that puts the cid into the URL path and emits the JSON reply as a Flowable.
 */
package com.dravevo.common.net.api;

import io.reactivex.Flowable;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface HubInterfaceApi {
    @GET("/api/companies/manager/url/{cid}")
    Flowable<JSONObject> authHub(@Path("cid") String cid);
}
