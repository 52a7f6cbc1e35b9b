// Stand-in server: the in-memory store of the manager API stand-in (users, companies, groups, ...), seeded from standin-data.json.
package com.dravevo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Every manager request reads or changes this store. Replies use the envelope the app tests:
 * {status: 1 | 0, message, data}.
 */
public class Store {

    static class Company {
        String companyId, domain, hub, managerUrl, managerProxy, title, iconUrl, placeHolder, themeCode, adDomain, topId;
        int managerCode;
        JsonObject company, settings, managedSingleSignOn, update, packages;
        JsonArray ssos, vpns, groupList, beacons;
        List<Department> departments = new ArrayList<>();
    }

    static class Department {
        String id, name;
    }

    static class User {
        String uuid, login, name, tel, email, companyId, departmentId, position, avatar, isAdmin, password;
        List<String> common = new ArrayList<>();
        int state = 1;
    }

    static class Group {
        String id, name, introduce, create_user_id, create_dateTime, avatar;
        int max_number;
        List<String> members = new ArrayList<>();
    }

    private static class Seed {
        List<Company> companies;
        List<User> users;
        List<Group> groups;
        Map<String, List<JsonObject>> collections;
        Map<String, String> packages, documents, pages, files;
    }

    /** One request's fields: form fields (repeated names keep every value) and uploaded files. */
    public static class Form {
        final Map<String, List<String>> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        public String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        void add(String name, String value) {
            List<String> values = fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            values.add(value);
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Company> companies;
    private final List<User> users;
    private final List<Group> groups;
    private final Map<String, List<JsonObject>> collections;
    final Map<String, String> packages, pages;
    final Map<String, byte[]> documents = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, byte[]> logs = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> adSessions = new HashMap<>();
    final Map<String, String> positions = new HashMap<>();
    final List<String> outbox = new ArrayList<>();
    final List<JsonObject> statistics = new ArrayList<>();
    final List<JsonObject> checkIns = new ArrayList<>();
    final List<JsonObject> showups = new ArrayList<>();
    private int nextId = 1;

    public Store(Reader seedText) {
        JsonReader reader = new JsonReader(seedText);
        reader.setLenient(true); // the seed file opens with a "//" comment line
        Seed seed = gson.fromJson(JsonParser.parseReader(reader), Seed.class);
        companies = seed.companies;
        users = seed.users;
        groups = seed.groups == null ? new ArrayList<Group>() : seed.groups;
        collections = seed.collections == null ? new HashMap<String, List<JsonObject>>() : seed.collections;
        packages = seed.packages;
        pages = seed.pages == null ? new HashMap<String, String>() : seed.pages;
        if (seed.documents != null) {
            for (Map.Entry<String, String> e : seed.documents.entrySet()) {
                documents.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (seed.files != null) {
            for (Map.Entry<String, String> e : seed.files.entrySet()) {
                files.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- lookups

    private Company company(String idOrDomain) {
        for (Company c : companies) {
            if (c.companyId.equals(idOrDomain) || c.domain.equalsIgnoreCase(String.valueOf(idOrDomain))) {
                return c;
            }
        }
        return null;
    }

    /** A user is named by uuid, login name, phone number or e-mail address. */
    private User user(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (name.equals(u.uuid) || name.equals(u.login) || name.equals(u.tel) || name.equalsIgnoreCase(String.valueOf(u.email))) {
                return u;
            }
        }
        return null;
    }

    private User member(Company c, String name) {
        User u = user(name);
        return u != null && c != null && c.companyId.equals(u.companyId) ? u : null;
    }

    private Group group(String gid) {
        for (Group g : groups) {
            if (g.id.equals(gid)) {
                return g;
            }
        }
        return null;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- replies

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("message", "成功");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("name", u.name);
        o.addProperty("tel", u.tel);
        o.addProperty("email", u.email);
        o.addProperty("companyId", u.companyId);
        o.addProperty("departmentId", u.departmentId);
        Company c = company(u.companyId);
        for (Department d : c == null ? new ArrayList<Department>() : c.departments) {
            if (d.id.equals(u.departmentId)) {
                o.addProperty("department", d.name);
            }
        }
        o.addProperty("position", u.position);
        o.addProperty("avatar", u.avatar);
        o.addProperty("isAdmin", u.isAdmin);
        o.add("common", gson.toJsonTree(u.common));
        return o;
    }

    private JsonObject members(List<User> list) {
        JsonArray array = new JsonArray();
        for (User u : list) {
            array.add(userJson(u));
        }
        JsonObject data = new JsonObject();
        data.add("members", array);
        return ok(data);
    }

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("introduce", g.introduce == null ? "" : g.introduce);
        o.addProperty("number", g.members.size());
        o.addProperty("max_number", g.max_number);
        o.addProperty("create_user_id", g.create_user_id);
        o.addProperty("create_dateTime", g.create_dateTime);
        o.addProperty("avatar", g.avatar == null ? "" : g.avatar);
        o.add("groupMembers", gson.toJsonTree(g.members));
        return o;
    }

    private JsonObject managedSingleSignOn(Company c) {
        JsonObject sso = c.managedSingleSignOn.deepCopy();
        sso.addProperty("SingleSignOn", newToken());
        return sso;
    }

    // ---------------------------------------------------------------- hub and AD portal

    /** The hub at host: the manager address of a company registered there, or a message. */
    public synchronized JsonObject hub(String host, String cid) {
        Company c = company(cid);
        JsonObject reply = new JsonObject();
        if (c == null || !c.hub.equalsIgnoreCase(host)) {
            reply.addProperty("message", "未找到该企业: " + cid);
            return reply;
        }
        reply.addProperty("manager_url", c.managerUrl);
        if (c.managerProxy != null && !c.managerProxy.isEmpty()) {
            reply.addProperty("manager_proxy", c.managerProxy);
        }
        return reply;
    }

    /** ADLogin: the user and password of a company whose AD domain is domain. */
    public synchronized JsonObject adLogin(String userId, String password, String domain) {
        JsonObject reply = new JsonObject();
        User u = user(userId);
        Company c = u == null ? null : company(u.companyId);
        if (c == null || !domain.equalsIgnoreCase(String.valueOf(c.adDomain)) || !u.password.equals(password)) {
            reply.addProperty("Flag", "0");
            reply.addProperty("Message", "域账号或密码错误");
            return reply;
        }
        String session = newToken();
        adSessions.put(session, u.uuid);
        reply.addProperty("Flag", "1");
        reply.addProperty("SessionID", session);
        reply.addProperty("UserName", u.name);
        reply.addProperty("DomainAccount", c.adDomain + "\\" + userId);
        reply.addProperty("Message", "登录成功");
        return reply;
    }

    // ---------------------------------------------------------------- manager API

    /** Runs one manager call; null when path is no manager endpoint. baseUrl is the address the caller used. */
    public synchronized JsonObject manager(String path, Form f, String baseUrl) {
        switch (path) {
            case "/v2/companyInfo": return companyInfo(f.get("cid"));
            case "/v2/newLogin": return newLogin(f);
            case "/v2/getSetting": {
                Company c = company(f.get("companyId"));
                return c == null ? fail("企业不存在") : ok(c.settings);
            }
            case "/v2/getUserInfo": {
                User u = member(company(f.get("companyId")), f.get("uuid"));
                return u == null ? fail("用户不存在") : ok(userJson(u));
            }
            case "/v2/imgupload": return avatar(f, baseUrl);
            case "/v2/showup": return record(showups, f, "companyId", "name", "uuid");
            case "/v2/position":
                positions.put(f.get("deviceId"), f.get("position"));
                return ok(null);
            case "/V2/addGroupByDepId": return groupOfDepartment(f);
            case "/v2/addgroup": return createGroup(f.get("id"), f.get("name"), split(f.get("cids")));
            case "/u/colleagues": return colleagues(f);
            case "/v2/editGroup": return editGroup(f, baseUrl);
            case "/v2/joingroup": return joinGroup(f.get("gid"), split(f.get("cids")));
            case "/u/addColleague": return colleague(f, true);
            case "/u/deleteColleague": return colleague(f, false);
            case "/u/ssos/token": {
                Company c = company(f.get("companyId"));
                User u = member(c, f.get("uuid"));
                if (u == null || !u.password.equals(f.get("password"))) {
                    return fail("用户名或密码错误");
                }
                JsonObject data = new JsonObject();
                data.add("managedSingleSignOn", managedSingleSignOn(c));
                return ok(data);
            }
            case "/v2/changepwd": return changePassword(f.get("uuid"), f.get("password"));
            case "/v2/addstatistics": return statistics(f.get("sobj"));
            case "/departmentmembers": {
                List<User> list = new ArrayList<>();
                for (User u : users) {
                    if (u.companyId.equals(f.get("companyId")) && u.departmentId.equals(f.get("id"))) {
                        list.add(u);
                    }
                }
                return members(list);
            }
            case "/all": {
                Company c = company(f.get("companyId"));
                User u = member(c, f.get("uuid"));
                if (u == null || !u.password.equals(f.get("password"))) {
                    return fail("用户名或密码错误");
                }
                List<User> list = new ArrayList<>();
                for (User other : users) {
                    if (other.companyId.equals(c.companyId)) {
                        list.add(other);
                    }
                }
                return members(list);
            }
            case "/v2/group": {
                Group g = group(f.get("gid"));
                return g == null ? fail("群组不存在") : ok(groupJson(g));
            }
            case "/v2/groups": {
                JsonArray array = new JsonArray();
                for (Group g : groups) {
                    if (g.members.contains(f.get("id"))) {
                        array.add(groupJson(g));
                    }
                }
                return ok(array);
            }
            case "/v2/collections": {
                User u = member(company(f.get("companyId")), f.get("uuid"));
                if (u == null) {
                    return fail("用户不存在");
                }
                List<JsonObject> list = collections.get(u.uuid);
                return ok(gson.toJsonTree(list == null ? new ArrayList<JsonObject>() : list));
            }
            case "/v2/addCollection": return collection(f, true);
            case "/v2/deleteCollection": return collection(f, false);
            case "/v2/quitgroup": {
                List<String> one = new ArrayList<>();
                one.add(f.get("uuid"));
                return quitGroup(f.get("gid"), one);
            }
            case "/v2/newQuitGroup": return quitGroup(f.get("gid"), f.all("uuids[]"));
            case "/v2/getToken": {
                User u = user(f.get("uuid"));
                if (u == null) {
                    return fail("用户不存在");
                }
                String token = newToken();
                tokens.put(u.uuid, token);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                JsonObject reply = ok(data);
                reply.addProperty("token", token);
                return reply;
            }
            case "/v2/getCode": {
                User u = user(f.get("uuid"));
                if (u == null) {
                    return fail("用户不存在");
                }
                String to = "tel".equals(f.get("byWhich")) ? u.tel : u.email;
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(u.uuid, code);
                outbox.add(to + ":" + code);
                return ok(null);
            }
            case "/v2/checkCode": {
                User u = user(f.get("uuid"));
                String code = u == null ? null : codes.get(u.uuid);
                if (code == null || !code.equals(f.get("code"))) {
                    return fail("验证码错误");
                }
                codes.remove(u.uuid);
                return ok(null);
            }
            case "/v2/checkApkVersion": {
                Company c = company(f.get("companyId"));
                if (c == null) {
                    return fail("企业不存在");
                }
                JsonObject reply = ok(c.update);
                for (Map.Entry<String, JsonElement> e : c.update.entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
                return reply;
            }
            case "/v2/checkIn": return checkIn(f);
            case "/v2/uploadLog": {
                if (f.files.isEmpty()) {
                    return fail("没有日志文件");
                }
                for (Map.Entry<String, byte[]> e : f.files.entrySet()) {
                    logs.put(f.fileNames.get(e.getKey()), e.getValue());
                }
                return ok(null);
            }
            default: return null;
        }
    }

    private JsonObject companyInfo(String cid) {
        Company c = company(cid);
        if (c == null) {
            return fail("企业不存在: " + cid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("companyId", c.companyId);
        data.addProperty("iconUrl", c.iconUrl);
        data.addProperty("placeHolder", c.placeHolder);
        data.addProperty("themeCode", c.themeCode);
        return ok(data);
    }

    /** User login (uuid and password given) or the SDK's device login (company only). */
    private JsonObject newLogin(Form f) {
        Company c = company(f.get("companyId"));
        if (c == null) {
            return fail("企业不存在");
        }
        User u = null;
        if (f.get("uuid") != null) {
            u = member(c, f.get("uuid"));
            if (u == null || !u.password.equals(f.get("password"))) {
                return fail("用户名或密码错误");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("managerCode", c.managerCode);
        data.addProperty("companyTitle", c.title);
        data.addProperty("topId", c.topId);
        JsonObject company = c.company.deepCopy();
        company.addProperty("companyId", c.companyId);
        company.addProperty("managerServer", c.managerUrl);
        data.add("company", company);
        data.add("ssos", c.ssos);
        data.add("vpns", c.vpns);
        data.add("managedSingleSignOn", managedSingleSignOn(c));
        JsonObject datajsApps = new JsonObject();
        datajsApps.add("groupList", c.groupList);
        JsonObject versions = new JsonObject();
        versions.add("applications", new JsonArray());
        for (Map.Entry<String, JsonElement> e : c.packages.entrySet()) {
            JsonObject pkg = e.getValue().getAsJsonObject();
            String url = c.managerUrl + "/packages/" + pkg.get("package").getAsString() + ".zip";
            JsonObject v = new JsonObject();
            v.add("incrementalVersion", pkg.get("version"));
            v.addProperty("downloadUrl", url);
            v.addProperty("absoluteURL", url);
            versions.add(e.getKey(), v);
        }
        datajsApps.add("incrementalVersions", versions);
        data.add("datajsApps", datajsApps);
        if (u != null) {
            String token = newToken();
            tokens.put(u.uuid, token);
            data.addProperty("uuid", u.uuid);
            data.addProperty("token", token);
            data.addProperty("state", u.state);
            JsonObject user = userJson(u);
            user.addProperty("password", u.password); // the app sends it back with /all
            data.add("user", user);
        }
        return ok(data);
    }

    private JsonObject avatar(Form f, String baseUrl) {
        User u = user(f.get("uuid"));
        byte[] photo = f.files.get("photo");
        if (u == null || photo == null) {
            return fail(u == null ? "用户不存在" : "没有头像文件");
        }
        String name = "avatar-" + u.uuid + "-" + (nextId++) + ".jpg";
        files.put(name, photo);
        u.avatar = baseUrl + "/files/" + name;
        JsonObject reply = ok(null);
        reply.addProperty("data", u.avatar);
        return reply;
    }

    private JsonObject record(List<JsonObject> list, Form f, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) {
            o.addProperty(n, f.get(n));
        }
        list.add(o);
        return ok(null);
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        for (String s : (joined == null ? "" : joined).split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private JsonObject groupOfDepartment(Form f) {
        List<String> uuids = new ArrayList<>();
        for (User u : users) {
            if (u.companyId.equals(f.get("cid")) && u.departmentId.equals(f.get("did"))) {
                uuids.add(u.uuid);
            }
        }
        if (uuids.isEmpty()) {
            return fail("部门不存在或没有成员");
        }
        return createGroup(f.get("uuid"), f.get("name"), uuids);
    }

    private JsonObject createGroup(String creator, String name, List<String> uuids) {
        User owner = user(creator);
        if (owner == null) {
            return fail("创建者不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("群名称不能为空");
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(owner.uuid);
        for (String id : uuids) {
            User u = member(company(owner.companyId), id);
            if (u == null) {
                return fail("用户不存在: " + id);
            }
            members.add(u.uuid);
        }
        Group g = new Group();
        do {
            g.id = "group" + (nextId++);
        } while (group(g.id) != null);
        g.name = name.trim();
        g.introduce = "";
        g.avatar = "";
        g.create_user_id = owner.uuid;
        g.create_dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        g.max_number = 500;
        g.members.addAll(members);
        groups.add(g);
        return ok(groupJson(g));
    }

    private JsonObject editGroup(Form f, String baseUrl) {
        Group g = group(f.get("gid"));
        if (g == null) {
            return fail("群组不存在");
        }
        byte[] photo = f.files.get("photo");
        if (photo != null) {
            String name = "group-" + g.id + "-" + (nextId++) + ".jpg";
            files.put(name, photo);
            g.avatar = baseUrl + "/files/" + name;
        } else {
            String name = f.get("name");
            if (name == null || name.trim().isEmpty()) {
                return fail("群名称不能为空");
            }
            g.name = name.trim();
        }
        return ok(groupJson(g));
    }

    private JsonObject joinGroup(String gid, List<String> uuids) {
        Group g = group(gid);
        if (g == null) {
            return fail("群组不存在");
        }
        Set<String> members = new LinkedHashSet<>(g.members);
        for (String id : uuids) {
            User u = user(id);
            if (u == null) {
                return fail("用户不存在: " + id);
            }
            members.add(u.uuid);
        }
        if (members.size() > g.max_number) {
            return fail("超过群成员上限");
        }
        g.members = new ArrayList<>(members);
        return ok(groupJson(g));
    }

    private JsonObject quitGroup(String gid, List<String> uuids) {
        Group g = group(gid);
        if (g == null) {
            return fail("群组不存在");
        }
        if (uuids.isEmpty() || !g.members.containsAll(uuids)) {
            return fail("不是群成员");
        }
        g.members.removeAll(uuids);
        if (g.members.isEmpty()) {
            groups.remove(g);
        } else if (uuids.contains(g.create_user_id)) {
            g.create_user_id = g.members.get(0);
        }
        return ok(groupJson(g));
    }

    private JsonObject colleagues(Form f) {
        User u = member(company(f.get("companyId")), f.get("uuid"));
        if (u == null) {
            return fail("用户不存在");
        }
        String department = f.get("departmentId");
        List<User> list = new ArrayList<>();
        for (String id : u.common) {
            User colleague = user(id);
            if (colleague != null && (department == null || department.isEmpty() || department.equals(colleague.departmentId))) {
                list.add(colleague);
            }
        }
        return members(list);
    }

    private JsonObject colleague(Form f, boolean add) {
        Company c = company(f.get("cid"));
        User u = member(c, f.get("uuid"));
        User target = member(c, f.get("targetUuid"));
        if (u == null || target == null) {
            return fail("用户不存在");
        }
        if (add) {
            if (u == target || u.common.contains(target.uuid)) {
                return fail(u == target ? "不能添加自己" : "已是常用联系人");
            }
            u.common.add(target.uuid);
        } else if (!u.common.remove(target.uuid)) {
            return fail("不是常用联系人");
        }
        return ok(userJson(u));
    }

    private JsonObject changePassword(String name, String password) {
        User u = user(name);
        if (u == null) {
            return fail("用户不存在");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        u.password = password;
        u.state = 1;
        JsonObject reply = ok(null);
        reply.addProperty("message", "密码修改成功");
        return reply;
    }

    private JsonObject statistics(String sobj) {
        JsonArray points;
        try {
            points = JsonParser.parseString(String.valueOf(sobj)).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("埋点数据格式错误");
        }
        for (JsonElement point : points) {
            if (!point.isJsonObject() || user(optString(point.getAsJsonObject(), "uuid")) == null) {
                return fail("埋点数据格式错误");
            }
        }
        for (JsonElement point : points) {
            statistics.add(point.getAsJsonObject());
        }
        return ok(null);
    }

    private JsonObject collection(Form f, boolean add) {
        User u = member(company(f.get("companyId")), f.get("uuid"));
        if (u == null) {
            return fail("用户不存在");
        }
        JsonObject item;
        try {
            item = JsonParser.parseString(String.valueOf(f.get("item"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("收藏数据格式错误");
        }
        String url = optString(item, "url");
        if (url == null || url.isEmpty()) {
            return fail("收藏数据格式错误");
        }
        List<JsonObject> list = collections.get(u.uuid);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(u.uuid, list);
        }
        JsonObject found = null;
        for (JsonObject o : list) {
            if (url.equals(optString(o, "url"))) {
                found = o;
            }
        }
        if (add) {
            if (found != null) {
                return fail("已收藏");
            }
            list.add(item);
        } else {
            if (found == null) {
                return fail("收藏不存在");
            }
            list.remove(found);
        }
        return ok(gson.toJsonTree(list));
    }

    private JsonObject checkIn(Form f) {
        Company c = company(f.get("companyId"));
        boolean known = member(c, f.get("username")) != null;
        for (User u : users) {
            known |= c != null && u.companyId.equals(c.companyId) && u.name.equals(f.get("username"));
        }
        if (!known) {
            return fail("用户不存在");
        }
        for (JsonElement e : c.beacons) {
            JsonObject b = e.getAsJsonObject();
            if (optString(b, "uuid").equalsIgnoreCase(String.valueOf(f.get("beaconUuid")))
                    && optString(b, "major").equals(f.get("beaconMajor"))
                    && optString(b, "minor").equalsIgnoreCase(String.valueOf(f.get("beaconMinor")))) {
                JsonObject record = new JsonObject();
                record.addProperty("username", f.get("username"));
                record.addProperty("place", optString(b, "place"));
                record.addProperty("time", System.currentTimeMillis());
                checkIns.add(record);
                return ok(record);
            }
        }
        return fail("不在签到范围内");
    }

    private static String optString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
