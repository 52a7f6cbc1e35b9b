package com.dravevo.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the stand-in server's store enforces, driven over HTTPS as the app sends them.
 */
public class StandInStoreRulesTest {

    private StandInServer server;
    private OkHttpClient client;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        port = server.start(0)[0];
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(StandInServer.DIR + "/standin.p12")) {
            ks.load(in, StandInServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        client = new OkHttpClient.Builder()
                .sslSocketFactory(server.sslContext().getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                .build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String host, String path, String... fields) throws Exception {
        Request.Builder request = new Request.Builder().url("https://" + host + ":" + port + path);
        if (fields.length > 0) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < fields.length; i += 2) {
                form.add(fields[i], fields[i + 1]);
            }
            request.post(form.build());
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private JsonObject manager(String path, String... fields) throws Exception {
        return call("portal.example", path, fields);
    }

    private static int status(JsonObject reply) {
        return reply.get("status").getAsInt();
    }

    @Test
    public void loginNeedsAKnownCompanyAndTheUsersPassword() throws Exception {
        assertEquals(0, status(manager("/v2/companyInfo", "cid", "unknown.example")));
        assertEquals("portal.example",
                manager("/v2/companyInfo", "cid", "company.example").getAsJsonObject("data").get("companyId").getAsString());
        assertFalse(call("hubtest.app.example", "/api/companies/manager/url/company.example").has("manager_url"));
        assertEquals("https://portal.example",
                call("hub.app.example", "/api/companies/manager/url/company.example").get("manager_url").getAsString());

        assertEquals(0, status(manager("/v2/newLogin", "companyId", "unknown.example", "uuid", "zhangsan", "password", "123456")));
        assertEquals(0, status(manager("/v2/newLogin", "companyId", "portal.example", "uuid", "zhangsan", "password", "wrong")));
        assertEquals(0, status(manager("/v2/newLogin", "companyId", "ysptest-demo", "uuid", "zhangsan", "password", "123456")));
        JsonObject login = manager("/v2/newLogin", "companyId", "portal.example", "uuid", "zhangsan", "password", "123456");
        assertEquals("u1001", login.getAsJsonObject("data").getAsJsonObject("user").get("uuid").getAsString());

        assertEquals(1, status(manager("/v2/changepwd", "uuid", "u1001", "password", "654321")));
        assertEquals(0, status(manager("/v2/newLogin", "companyId", "portal.example", "uuid", "zhangsan", "password", "123456")));
        assertEquals(1, status(manager("/v2/newLogin", "companyId", "portal.example", "uuid", "zhangsan", "password", "654321")));
    }

    @Test
    public void groupsChangeOnlyThroughTheirMembers() throws Exception {
        JsonObject group = manager("/v2/addgroup", "id", "u1001", "name", "项目组", "cids", "u1003").getAsJsonObject("data");
        String gid = group.get("id").getAsString();
        assertEquals(2, group.get("number").getAsInt());
        assertEquals(0, status(manager("/v2/addgroup", "id", "u1001", "name", "项目组", "cids", "nobody")));

        assertEquals(0, status(manager("/v2/quitgroup", "isActive", "true", "companyId", "portal.example", "uuid", "u1002", "gid", gid)));
        assertEquals(1, status(manager("/v2/joingroup", "cids", "u1002", "gid", gid)));
        assertEquals(1, status(manager("/v2/newQuitGroup", "isActive", "false", "companyId", "portal.example",
                "uuids[]", "u1003", "gid", gid)));

        assertTrue(manager("/v2/groups", "id", "u1002").toString().contains(gid));
        assertFalse(manager("/v2/groups", "id", "u1003").toString().contains(gid));
        assertEquals(0, status(manager("/v2/group", "gid", "missing")));
    }

    @Test
    public void collectionsAreAddedOnceAndDeletedOnce() throws Exception {
        String item = "{\"url\":\"https://moa.corp.example/report\",\"title\":\"周报\",\"imageUrl\":\"\"}";
        String[] who = {"companyId", "portal.example", "uuid", "u1001", "item", item};
        assertEquals(1, status(manager("/v2/addCollection", who)));
        assertEquals(0, status(manager("/v2/addCollection", who)));
        assertEquals(2, manager("/v2/collections", "companyId", "portal.example", "uuid", "u1001").getAsJsonArray("data").size());
        assertEquals(1, status(manager("/v2/deleteCollection", who)));
        assertEquals(0, status(manager("/v2/deleteCollection", who)));
        assertEquals(0, status(manager("/v2/addCollection", "companyId", "portal.example", "uuid", "u1001", "item", "{}")));
    }
}
