/*
 * Wraps the manager server's REST API as a singleton. initManagerServer builds two Retrofit
 * proxies of the same InterfaceApi against one base URL: one decodes bodies into org.json
 * JSONObject, the other decodes them with Gson into model classes. Every request method goes
 * through one of them, so initManagerServer must first be called with a non-empty URL.
 * Callback-style methods hand the call to toSubscribe, which runs the request on the IO scheduler
 * and delivers results on the Android main thread. Methods that return a Flowable leave threading
 * to the caller, and several first turn the server's status field into either the payload or an
 * XCloudException.
 */
package com.dravevo.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.api.InterfaceApi;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.model.AppConfigModel;
import com.dravevo.model.CollectionData;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.ListAndGroup;
import com.dravevo.model.ManagedSingleSignOn;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.DetailContactsActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpMethods {

    /**
     * Stored by initManagerServer even when empty; retrievePassword prefixes it to a path to build
     * a full URL.
     */
    private String mManagerServer = "";
    /**
     * Both proxies stay null until initManagerServer receives a non-empty URL. The JSON proxy
     * serves endpoints read as raw JSONObject, and the Gson proxy serves those mapped to classes
     * such as FrequentContacts or CollectionData.
     */
    private InterfaceApi mJSONConverterApi;
    private InterfaceApi mGSONConverterApi;

    private HttpMethods() {}

    private static class SingletonHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initManagerServer(String managerServer) {
        mManagerServer = managerServer;
        // An empty or null server still updates mManagerServer but leaves any proxies built by an
        // earlier call in place, so requests keep going to the previous base URL.
        if(!TextUtils.isEmpty(managerServer)) {

            // Both builders take the client from EnterClient's getManagerClient and the RxJava2
            // call adapter and differ only in the converter. That difference is what lets one
            // interface yield JSONObject from one proxy and model objects from the other.
            mJSONConverterApi = new Retrofit.Builder()
                    .client(EnterClient.getInstances().getManagerClient())
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(managerServer)
                    .build()
                    .create(InterfaceApi.class);

            mGSONConverterApi = new Retrofit.Builder()
                    .client(EnterClient.getInstances().getManagerClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(managerServer)
                    .build()
                    .create(InterfaceApi.class);
        }
    }

    public String getManagerServer() {
        return mManagerServer;
    }

    public void modifyPassword(String uuid, String password, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> observable = mJSONConverterApi.modifyPassword(uuid, password);
        toSubscribe(observable, subscriber);
    }

    /**
     * Fire-and-forget: the response goes to a BaseSubscriberAdapter created here, and the caller
     * passes no subscriber and gets no result back.
     */
    public void sendLocation(String devicesID, String address) {
        Flowable<JSONObject> observable = mJSONConverterApi.sendLocation(devicesID, address);
        toSubscribe(observable, new BaseSubscriberAdapter<JSONObject>());
    }

    public void checkUpdate(String companyID, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> observable = mJSONConverterApi.checkUpdate(companyID);
        toSubscribe(observable, subscriber);
    }

    public void checkIn(String beaconUuid, String major, String minor, String companyId, String name,
                        EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> checkInObservable =
                mJSONConverterApi.checkIn(beaconUuid, major, minor, companyId, name);
        toSubscribe(checkInObservable, subscriber);
    }

    public void fetchGroupById(String gid, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> fetchGroupObservable = mJSONConverterApi.fetchGroupById(gid);
        toSubscribe(fetchGroupObservable, subscriber);
    }

    public void fetchDepartment(String id, String companyId, BaseSubscriberAdapter<FrequentContacts> subscriber) {
        Flowable<FrequentContacts> fetchDepartmentObservable = mGSONConverterApi.fetchDepartment(id, companyId);
        toSubscribe(fetchDepartmentObservable, subscriber);
    }

    public void retrievePassword(String path, Map<String, String> map, BaseSubscriberAdapter<JSONObject>
            subscriber) {
        // Plain concatenation with no separator added: server "a/" with path "b" gives "a/b". The
        // full URL overrides the base URL for this call.
        String url = mManagerServer + path;
        Flowable<JSONObject> retrievePasswordObservable =
                mJSONConverterApi.retrievePassword(url, map);
        toSubscribe(retrievePasswordObservable, subscriber);
    }

    /**
     * Unlike most callback methods, this subscribes directly instead of through toSubscribe. No
     * subscribeOn or observeOn is applied, so the subscriber's callbacks are not moved to the main
     * thread.
     */
    public void reFetchGroupInfo(String uuid, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> reFetchGroupObservable = mJSONConverterApi.reFetchGroupInfo(uuid);
        reFetchGroupObservable.subscribe(subscriber);
    }

    /**
     * Turns the group list response into GroupCreateInfo objects. A status of 0, which optInt also
     * returns when the field is missing or not numeric, becomes an XCloudException carrying the
     * server message or a fixed default.
     */
    public Flowable<List<GroupCreateInfo>> allGroups(String uuid) {
        return mJSONConverterApi.reFetchGroupInfo(uuid).flatMap(new Function<JSONObject, Publisher<List<GroupCreateInfo>>>() {
            @Override
            public Publisher<List<GroupCreateInfo>> apply(JSONObject response) throws Exception {
                Flowable<List<GroupCreateInfo>> res;
                int status = response.optInt("status");
                if (status == 0) {
                    res = Flowable.error(new XCloudException(response.optString("message", "未知接口异常...")));
                } else {
                    // A missing data array, or one with no entries, yields an empty list rather
                    // than an error. Entries that are not JSON objects are skipped, so
                    // {"status":1,"data":[{...},null]} gives a one-element list.
                    JSONArray array = response.optJSONArray("data");
                    List<GroupCreateInfo> allGroups = new ArrayList<>();
                    if (array != null) {
                        int length = array.length();
                        if (length > 0) {
                            JSONObject object;
                            for (int i = 0; i < length; i++) {
                                object = array.optJSONObject(i);
                                if (object != null) {
                                    GroupCreateInfo groupCreateInfo = StringUtilSub.jsonToGroupInfo(object);
                                    allGroups.add(groupCreateInfo);
                                }
                            }
                        }
                    }
                    res = Flowable.just(allGroups);
                }
                return res;
            }
        });
    }

    public void fetchContactsList(String cid, String uuid, String password, BaseSubscriberAdapter<FrequentContacts>
            subscriber) {
        Flowable<FrequentContacts> fetchContactsObservable =
                mGSONConverterApi.fetchContactsList(cid, uuid, password);
        // Subscribes directly with no scheduler switch, like reFetchGroupInfo.
        fetchContactsObservable.subscribe(subscriber);
    }

    /**
     * Follows the same status rule as allGroups but reads it from the Gson-mapped
     * FrequentContacts. A status of 0 fails with the response's own message, and no default text
     * is supplied.
     */
    public Flowable<List<UserInfo>> allContacts(String cid, String uuid, String password) {
        return mGSONConverterApi.fetchContactsList(cid, uuid, password)
                .flatMap(new Function<FrequentContacts, Publisher<List<UserInfo>>>() {
                    @Override
                    public Publisher<List<UserInfo>> apply(FrequentContacts response) throws Exception {
                        Flowable<List<UserInfo>> res;
                        int state = response.getStatus();
                        if (state == 0) {
                            res = Flowable.error(new XCloudException(response.getMessage()));
                        } else {
                            List<UserInfo> userInfos = new ArrayList<>();
                            ListAndGroup listAndGroup = response.getData();
                            // Absent data gives an empty list; otherwise the members are copied
                            // into a new list, so the result is not the response's own list
                            // object.
                            if (listAndGroup != null) {
                                List<UserInfo> contactsListInfo = listAndGroup.getMembers();
                                userInfos.addAll(contactsListInfo);
                            }
                            res = Flowable.just(userInfos);
                        }
                        return res;
                    }
                });
    }


    public void reFetchToken(String uuid, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> reFetchTokenObservable = mJSONConverterApi.reFetchToken(uuid);
        toSubscribe(reFetchTokenObservable, subscriber);
    }

    public void fetchReCaptcha(String uuid, String content, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> reCaptchaObservable = mJSONConverterApi.fetchReCaptcha(uuid, content);
        toSubscribe(reCaptchaObservable, subscriber);
    }

    public void addIMGroupMembers(String id, String name, String cIds, BaseSubscriberAdapter<JSONObject>
            subscriber) {
        Flowable<JSONObject> imGroupMembersObservable =
                mJSONConverterApi.addIMGroupMembers(id, name, cIds);
        toSubscribe(imGroupMembersObservable, subscriber);
    }

    public void setupIMGroup(String cid, String gid, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> setupIMGroupObservable = mJSONConverterApi.makeIMGroup(cid, gid);
        toSubscribe(setupIMGroupObservable, subscriber);
    }

    public void quitIMGroup(boolean isActive, String companyId, String quitUuid, String id, BaseSubscriberAdapter<JSONObject>
            subscriber) {
        Flowable<JSONObject> quitIMGroupObservable = mJSONConverterApi.exitIMGroup(isActive, companyId, quitUuid, id);
        toSubscribe(quitIMGroupObservable, subscriber);
    }

    public void modifyIMGroupName(String gid, String name, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> modifyIMGroupNameObservable = mJSONConverterApi.modifyGroupName(gid, name);
        toSubscribe(modifyIMGroupNameObservable, subscriber);
    }

    public void modifyIMGroupAvatar(String gid, File file, BaseSubscriberAdapter<JSONObject> subscriber) {
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), gid);

        map.put("gid", body);
        // The key embeds the file name after the part name photo. For a file named a.png the key
        // reads photo"; filename="a.png", so the name text written for this part also carries a
        // filename attribute.
        map.put("photo\"; filename=\"" + file.getName() + "\"", requestFile);

        Flowable<JSONObject> uploadFileObservable = mJSONConverterApi.modifyIMGroupAvatar(map);
        toSubscribe(uploadFileObservable, subscriber);
    }


    /**
     * Builds the same part layout as modifyIMGroupAvatar, with the user uuid as the text part, and
     * delivers the result through toSubscribe.
     */
    public void modifyPersonalAvatar(File file, String uuid, BaseSubscriberAdapter<JSONObject> subscriber) {
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), uuid);

        map.put("uuid", body);
        map.put("photo\"; filename=\"" + file.getName() + "\"", requestFile);

        Flowable<JSONObject> uploadFileObservable = mJSONConverterApi.modifyPersonalAvatar(map);
        toSubscribe(uploadFileObservable, subscriber);
    }

    /**
     * Builds the same request as the callback overload but returns the Flowable without
     * subscribing or applying schedulers. The caller chooses the threads and when the upload
     * starts by subscribing.
     */
    public Flowable<JSONObject> modifyPersonalAvatar(File file, String uuid) {
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), uuid);

        map.put("uuid", body);
        map.put("photo\"; filename=\"" + file.getName() + "\"", requestFile);

        return mJSONConverterApi.modifyPersonalAvatar(map);
    }

    public void addColleague(String uuid, String targetUuid, String cid, DetailContactsActivity.AddColleagueSubscriber
            subscriber) {
        Flowable<JSONObject> addColleagueObservable = mJSONConverterApi.addColleague(uuid, targetUuid, cid);
        toSubscribe(addColleagueObservable, subscriber);
    }

    public void deleteColleague(String uuid, String targetUuid, String cid, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> deleteColleagueObservable = mJSONConverterApi.deleteColleague(uuid, targetUuid, cid);
        toSubscribe(deleteColleagueObservable, subscriber);
    }

    /**
     * Fire-and-forget like sendLocation; the result goes to an adapter created here.
     */
    public void processRestart(String companyId, String name, String uuid) {
        Flowable<JSONObject> observable = mJSONConverterApi.processRestart(companyId, name, uuid);
        toSubscribe(observable, new BaseSubscriberAdapter<JSONObject>());
    }

    public void getColleagues(String companyId, String uuid, String departmentId, BaseSubscriberAdapter<FrequentContacts>
            subscriber) {
        Flowable<FrequentContacts> getColleaguesObservable = mGSONConverterApi.getColleagues(companyId, uuid, departmentId);
        toSubscribe(getColleaguesObservable, subscriber);
    }

    public void getUserInfoById(String companyId, String uuid, EnterBaseSubscriber subscriber) {
        Flowable<JSONObject> userInfoObservable = mJSONConverterApi.getUserInfo(companyId, uuid);
        toSubscribe(userInfoObservable, subscriber);
    }

    /**
     * Sends several uuids as one array, where quitIMGroup takes a single quitUuid.
     */
    public void newExitIMGroup(boolean isActive, String companyId, String[] uuids, String gid, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> quitIMGroupObservable = mJSONConverterApi.newExitIMGroup(isActive, companyId, uuids, gid);
        toSubscribe(quitIMGroupObservable, subscriber);
    }

    public void addCollection(String companyId, String uuid, String item, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> addCollectionObservable = mJSONConverterApi.addCollection(companyId, uuid, item);
        toSubscribe(addCollectionObservable, subscriber);
    }

    public void deleteCollection(String companyId, String uuid, String item, BaseSubscriberAdapter<JSONObject> subscriber) {
        Flowable<JSONObject> delCollectionObservable = mJSONConverterApi.deleteCollection(companyId, uuid, item);
        toSubscribe(delCollectionObservable, subscriber);
    }

    public void getCollection(String companyId, String uuid, BaseSubscriberAdapter<CollectionData> subscriber) {
        Flowable<CollectionData> getCollectionObservable = mGSONConverterApi.getCollectionList(companyId, uuid);
        toSubscribe(getCollectionObservable, subscriber);
    }

    /**
     * Returns the raw call with no schedulers and no status check; the request runs only when the
     * caller subscribes.
     */
    public Flowable<JSONObject> pointsFlowable(String data) {
        return mJSONConverterApi.statisticData(data);
    }

    /**
     * Resolves SSO settings through two checks. Status 0 fails with the server message or a fixed
     * default. A successful response whose data object lacks managedSingleSignOn fails with a
     * separate fixed message.
     */
    public Flowable<ManagedSingleSignOn> ssoFlowable(String companyId, String userName, String password) {
        return mJSONConverterApi.getSingleSign(companyId, userName, password)
                .flatMap(new Function<JSONObject, Publisher<ManagedSingleSignOn>>() {
                    @Override
                    public Publisher<ManagedSingleSignOn> apply(JSONObject response) throws Exception {
                        Flowable<ManagedSingleSignOn> res;
                        int state = response.optInt("status");
                        if (state == 0) {
                            res = Flowable.error(new XCloudException(response.optString("message", "未知接口异常，请联系管理员")));
                        } else {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject ssoInfo = null;
                            if (data != null) {
                                ssoInfo = data.optJSONObject("managedSingleSignOn");
                            }
                            if (ssoInfo == null) {
                                res = Flowable.error(new XCloudException("数据体为空，请联系管理员"));
                            } else {
                                // Only the nested managedSingleSignOn object is re-serialized and
                                // mapped by a new Gson instance, so fields outside it are not
                                // carried into the result.
                                Gson gson = new Gson();
                                res = Flowable.just(gson.fromJson(ssoInfo.toString(), ManagedSingleSignOn.class));
                            }
                        }
                        return res;
                    }
                });
    }

    /**
     * Unlike the JSON-based helpers, success here needs both a non-zero status and a non-null
     * data. If either is missing, the error branch runs, and an empty or null message is replaced
     * by a fixed default.
     */
    public Flowable<AppConfigModel.Data> getSetting(String companyId) {
        return mGSONConverterApi.getSetting(companyId)
                .flatMap(new Function<AppConfigModel, Publisher<AppConfigModel.Data>>() {
                    @Override
                    public Publisher<AppConfigModel.Data> apply(AppConfigModel response) throws Exception {
                        Flowable<AppConfigModel.Data> res;
                        if (response.status != 0 && response.data != null) {
                            res = Flowable.just(response.data);
                        } else {
                            String message = response.message;
                            if (TextUtils.isEmpty(message)) {
                                message = "未知接口异常，请联系管理员";
                            }
                            res = Flowable.error(new XCloudException(message));
                        }
                        return res;
                    }
                });
    }


    /**
     * Shared path for the callback-style methods. subscribeOn moves the request onto the IO
     * scheduler, and unsubscribeOn runs cancellation there as well. observeOn delivers onNext,
     * onError and onComplete to the subscriber on the Android main thread.
     */
    private <T> void toSubscribe(Flowable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    
}
