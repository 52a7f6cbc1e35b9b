/*
 * Retrofit POST of a body to a full URL. With @Streaming the response body is left unbuffered, for
 * the caller to read and close.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PackageService {

    @POST
    @Streaming
    Flowable<Response<ResponseBody>> fetchPackage(@Url String url, @Body RequestBody params);
}
