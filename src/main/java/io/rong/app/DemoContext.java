package io.rong.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imlib.model.Group;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the user's groups: the group records from the server (result) and the IM groups by id
 * (groupMap), which gates opening a group chat.
 */
public class DemoContext {

    /** updateGroupInfoById(gid, value, type): value is the new name. */
    public static final int GROUP_NAME = 0;
    /** updateGroupInfoById(gid, value, type): value is the new avatar address. */
    public static final int GROUP_AVATAR = 1;

    private static DemoContext instance;

    private List<GroupCreateInfo> result = new ArrayList<GroupCreateInfo>();
    private Map<String, Group> groupMap = new HashMap<String, Group>();

    public static synchronized DemoContext getInstance(Context context) {
        if (instance == null) {
            instance = new DemoContext();
        }
        return instance;
    }

    /** Replaces the groups, and the IM group map with one entry per group. */
    public synchronized void setResult(List<GroupCreateInfo> groups) {
        result = new ArrayList<GroupCreateInfo>();
        groupMap = new HashMap<String, Group>();
        if (groups != null) {
            for (GroupCreateInfo info : groups) {
                addGroupCreateInfo(info);
                groupMap.put(info.getId(), toGroup(info));
            }
        }
    }

    public synchronized List<GroupCreateInfo> getResult() {
        return result;
    }

    public synchronized GroupCreateInfo getOneResult(String gid) {
        for (GroupCreateInfo info : result) {
            if (info.getId() != null && info.getId().equals(gid)) {
                return info;
            }
        }
        return null;
    }

    /** Adds a group, replacing the one with the same id. */
    public synchronized void addGroupCreateInfo(GroupCreateInfo info) {
        if (info == null) {
            return;
        }
        removeResult(info.getId());
        result.add(info);
    }

    public synchronized void addInfoGroupMap(Map<String, Group> groups) {
        if (groups != null) {
            groupMap.putAll(groups);
        }
    }

    public synchronized Map<String, Group> getGroupMap() {
        return groupMap;
    }

    /** New member list (JSON array of uuids) of a group; the member count follows it. */
    public synchronized void updateGroupInfoById(String gid, String memberUuids) {
        GroupCreateInfo info = getOneResult(gid);
        if (info != null) {
            info.setGourpMembers(memberUuids);
            info.setNumber(countMembers(memberUuids));
        }
    }

    /** New name (type GROUP_NAME) or avatar address (GROUP_AVATAR) of a group. */
    public synchronized void updateGroupInfoById(String gid, String value, int type) {
        GroupCreateInfo info = getOneResult(gid);
        if (info != null) {
            if (type == GROUP_NAME) {
                info.setName(value);
            } else if (type == GROUP_AVATAR) {
                info.setPortraitUri(value);
            }
        }
        Group old = groupMap.get(gid);
        if (old != null || info != null) {
            String name = type == GROUP_NAME ? value : (old != null ? old.getName() : info.getName());
            Uri avatar = type == GROUP_AVATAR ? (TextUtils.isEmpty(value) ? null : Uri.parse(value))
                    : (old != null ? old.getPortraitUri() : null);
            groupMap.put(gid, new Group(gid, name, avatar));
        }
    }

    /** Forgets a group (the user left it). */
    public synchronized void removeGroupById(String gid) {
        removeResult(gid);
        groupMap.remove(gid);
    }

    private void removeResult(String gid) {
        Iterator<GroupCreateInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next().getId();
            if (id != null && id.equals(gid)) {
                iterator.remove();
            }
        }
    }

    private static Group toGroup(GroupCreateInfo info) {
        String avatar = info.getPortraitUri();
        return new Group(info.getId(), info.getName(), TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
    }

    private static int countMembers(String members) {
        if (TextUtils.isEmpty(members)) {
            return 0;
        }
        try {
            return new JSONArray(members).length();
        } catch (JSONException e) {
            return members.split(",").length;
        }
    }
}
