/*
 * Declares the Retrofit calls the app makes to its main backend, each returning an RxJava Flowable
 * that carries the decoded reply, either a JSONObject or one of the model types. Most calls are
 * form-encoded POSTs. The @Field strings, not the Java parameter names, are what the server sees,
 * and several of them differ from the parameter names. Multipart calls take a map of part name to
 * RequestBody, and two calls take their full target URL at call time through @Url. Paths begin
 * with a slash, so Retrofit resolves them against the host of the base URL and drops any path the
 * base URL has.
 */
package com.dravevo.common.net.api;

import com.dravevo.model.AppConfigModel;
import com.dravevo.model.CollectionData;
import com.dravevo.model.FrequentContacts;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface InterfaceApi {

    @FormUrlEncoded
    @POST("/v2/getUserInfo")
    Flowable<JSONObject> getUserInfo(
            @Field("companyId") String companyId, // cid
            @Field("uuid") String uuid            // uuid
    );

    /**
     * The reply is decoded into AppConfigModel rather than a JSONObject, so the server response
     * has to fit that model for the configured converter.
     */
    @FormUrlEncoded
    @POST("/v2/getSetting")
    Flowable<AppConfigModel> getSetting(
            @Field("companyId") String companyId        // cid
    );

    /**
     * Each map key becomes a multipart part name, and its RequestBody supplies that part's content
     * and media type.
     */
    @Multipart
    @POST("/v2/imgupload")
    Flowable<JSONObject> modifyPersonalAvatar(
            @PartMap Map<String, RequestBody> requestBodies
    );

    @FormUrlEncoded
    @POST("/v2/showup")
    Flowable<JSONObject> processRestart(
            @Field("companyId") String companyId,       // cid
            @Field("name") String name,
            @Field("uuid") String uuid
    );


    @FormUrlEncoded
    @POST("/v2/position")
    Flowable<JSONObject> sendLocation(
            @Field("deviceId") String deviceId,
            @Field("position") String position
    );


    @FormUrlEncoded
    @POST("/V2/addGroupByDepId")
    Flowable<JSONObject> addGroupByDepId(
            @Field("did") String did,
            @Field("uuid") String uuid,
            @Field("cid") String cid,
            @Field("name") String name
    );

    /**
     * cids is a single String, so several ids must already be joined by the caller before this
     * call.
     */
    @FormUrlEncoded
    @POST("/v2/addgroup")
    Flowable<JSONObject> addIMGroupMembers(
            @Field("id") String id,
            @Field("name") String name,
            @Field("cids") String cids
    );

    /**
     * The cid parameter is sent under the field name companyId.
     */
    @FormUrlEncoded
    @POST("/u/colleagues")
    Flowable<FrequentContacts> getColleagues(

            @Field("companyId") String cid,
            @Field("uuid") String uuid,
            @Field("departmentId") String departmentId
    );


    /**
     * Shares /v2/editGroup with modifyIMGroupAvatar below; this form-encoded variant sends the id
     * parameter under the field name gid together with the new name.
     */
    @FormUrlEncoded
    @POST("/v2/editGroup")
    Flowable<JSONObject> modifyGroupName(


            @Field("gid") String id,
            @Field("name") String name
    );

    /**
     * Multipart variant of the same /v2/editGroup endpoint, for requests that carry parts such as
     * files; the map keys are the part names.
     */
    @Multipart
    @POST("/v2/editGroup")
    Flowable<JSONObject> modifyIMGroupAvatar(
            @PartMap Map<String, RequestBody> requestBodies
    );


    @FormUrlEncoded
    @POST("/v2/joingroup")
    Flowable<JSONObject> makeIMGroup(


            @Field("cids") String cids,
            @Field("gid") String gid
    );

    @FormUrlEncoded
    @POST("/u/addColleague")
    Flowable<JSONObject> addColleague(

            @Field("uuid") String uuid,
            @Field("targetUuid") String targetUuid,
            @Field("cid") String cid
    );


    @FormUrlEncoded
    @POST("/u/deleteColleague")
    Flowable<JSONObject> deleteColleague(
            @Field("uuid") String uuid,
            @Field("targetUuid") String targetUuid,
            @Field("cid") String cid
    );

    @FormUrlEncoded
    @POST("/u/ssos/token")
    Flowable<JSONObject> getSingleSign(
            @Field("companyId") String cid,
            @Field("uuid") String uuid,
            @Field("password") String password
    );


    @FormUrlEncoded
    @POST
    Flowable<JSONObject> retrievePassword(
            @Url String url,
            @FieldMap Map<String, String> params
    );


    @FormUrlEncoded
    @POST("/v2/addstatistics")
    Flowable<JSONObject> statisticData(
            @Field("sobj") String sobj
    );

    /**
     * The did parameter goes out under the field name id.
     */
    @FormUrlEncoded
    @POST("/departmentmembers")
    Flowable<FrequentContacts> fetchDepartment(


            @Field("id") String did,
            @Field("companyId") String companyId
    );


    @FormUrlEncoded
    @POST("/all")
    Flowable<FrequentContacts> fetchContactsList(


            @Field("companyId") String companyId,
            @Field("uuid") String uuid,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("/v2/group")
    Flowable<JSONObject> fetchGroupById(
            @Field("gid") String gid
    );

    @FormUrlEncoded
    @POST("/v2/collections")
    Flowable<CollectionData> getCollectionList(
            @Field("companyId") String companyId,
            @Field("uuid") String uuid
    );


    /**
     * The collection argument is sent as the item field; deleteCollection below sends the same
     * three fields to the remove endpoint.
     */
    @FormUrlEncoded
    @POST("/v2/addCollection")
    Flowable<JSONObject> addCollection(
            @Field("companyId") String companyId,
            @Field("uuid") String uuid,
            @Field("item") String collection
    );

    @FormUrlEncoded
    @POST("/v2/deleteCollection")
    Flowable<JSONObject> deleteCollection(
            @Field("companyId") String companyId,
            @Field("uuid") String uuid,
            @Field("item") String collection
    );


    /**
     * isActive is a boolean, which Retrofit writes into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("/v2/quitgroup")
    Flowable<JSONObject> exitIMGroup(
            @Field("isActive") boolean isActive,
            @Field("companyId") String companyId,
            @Field("uuid") String uuid,
            @Field("gid") String gid
    );

    /**
     * Retrofit repeats the uuids[] field once per array element, so {"a","b"} is sent as two
     * uuids[] fields with values a and b, and an empty array sends no uuids[] field at all.
     */
    @FormUrlEncoded
    @POST("/v2/newQuitGroup")
    Flowable<JSONObject> newExitIMGroup(
            @Field("isActive") boolean isActive,
            @Field("companyId") String companyId,
            @Field("uuids[]") String[] uuids,
            @Field("gid") String gid
    );

    /**
     * The uuid parameter is sent under the field name id.
     */
    @FormUrlEncoded
    @POST("/v2/groups")
    Flowable<JSONObject> reFetchGroupInfo(
            @Field("id") String uuid
    );

    @FormUrlEncoded
    @POST("/v2/getToken")
    Flowable<JSONObject> reFetchToken(
            @Field("uuid") String uuid
    );


    @FormUrlEncoded
    @POST("/v2/getCode")
    Flowable<JSONObject> fetchReCaptcha(
            @Field("uuid") String uuid,
            @Field("byWhich") String byWhich
    );


    @FormUrlEncoded
    @POST("/v2/checkApkVersion")
    Flowable<JSONObject> checkUpdate(
            @Field("companyId") String companyId            /* companyId AKA: cid */
    );

    /**
     * All three beacon values travel as strings, so numeric major and minor values have to be
     * converted to text by the caller.
     */
    @FormUrlEncoded
    @POST("/v2/checkIn")
    Flowable<JSONObject> checkIn(
            @Field("beaconUuid") String beaconUuid,
            @Field("beaconMajor") String beaconMajor,
            @Field("beaconMinor") String beaconMinor,
            @Field("companyId") String companyId,
            @Field("username") String username
    );

    @FormUrlEncoded
    @POST("/v2/changepwd")
    Flowable<JSONObject> modifyPassword(
            @Field("uuid") String uuid,
            @Field("password") String password
    );

    /**
     * Like retrievePassword, the target URL is given per call; the parts come from requestBodyMap,
     * keyed by part name.
     */
    @Multipart
    @POST
    Flowable<JSONObject> uploadFile(
            @Url String url,
            @PartMap Map<String, RequestBody> requestBodyMap);
}
