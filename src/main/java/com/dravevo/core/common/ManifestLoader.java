/*
 * Fetches an app's manifest JSON from the manager server and turns it into an AppManifest. load()
 * builds a Retrofit service over the shared manager HTTP client, requests the manifest for the
 * wrapped app model, and maps each JSON reply through AppModelParser.
 */
package com.dravevo.core.common;

import com.dravevo.core.manager.AppModelParser;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.AppManifest;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.net.ManagerService;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ManifestLoader {

    private DeveloperAppModel appModel;

    public ManifestLoader(DeveloperAppModel appModel) {
        this.appModel = appModel;
    }

    public Flowable<AppManifest> load() {
        OkHttpClient client = EnterClient.getInstances().getManagerClient();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:1080").client(client).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(JsonConverterFactory.create()).build();
        ManagerService service = retrofit.create(ManagerService.class);
        // The request path is the app path with manifest.json appended directly, so an app path of
        // apps/demo/ yields apps/demo/manifest.json. The app path therefore needs its own trailing
        // slash.
        return service.getManifest(appModel.getAppPath() + "manifest.json").flatMap(new Function<JSONObject, Publisher<AppManifest>>() {
            @Override
            public Publisher<AppManifest> apply(JSONObject jsonObject) throws Exception {
                return Flowable.just(AppModelParser.getInstance().parse(jsonObject));
            }
        });
    }
}
