/*
 * Maps contacts (UserInfo), IM groups (GroupCreateInfo) and reminders (NotifyInfo) to and from
 * three tables of the shared EnterplorerHelper database. Full-list writes delete the table and
 * reinsert every entry inside one transaction, so readers never see a half-replaced list.
 * Single-row reads bind their key as a selection argument and map the first row back to an object.
 * Each object is built by a private readX helper, which is the counterpart of the xValues helper
 * used for writing. Every query closes its cursor in a finally block.
 */
package com.dravevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.EnterApplication;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.UserInfo;

import io.rong.app.model.GroupCreateInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the contacts, groups and reminders kept in EnterplorerHelper's database.
 */
public class DatabaseUtil {

    /**
     * The single shared helper, so every DatabaseUtil works on the same open database connection.
     */
    private final EnterplorerHelper mHelper;

    public DatabaseUtil() {
        // Uses the application object, so creating this class from any screen does not replace the
        // shared helper.
        mHelper = EnterplorerHelper.getInstance(EnterApplication.getApp());
    }

    /**
     * Replaces the stored contacts with the given list (the full address book).
     */
    public void insertAllUser(List<UserInfo> users) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Delete and inserts share one transaction. If any insert throws, endTransaction runs
        // without the success flag and the old contacts are restored.
        db.beginTransaction();
        try {
            db.delete(EnterplorerHelper.TABLE_USER, null, null);
            if (users != null) {
                for (UserInfo user : users) {
                    // Null entries and entries without a uuid are skipped, because uuid is the NOT
                    // NULL primary key.
                    if (user == null || TextUtils.isEmpty(user.getUuid())) {
                        continue;
                    }
                    // CONFLICT_REPLACE keeps the last entry for a repeated uuid. For example, two
                    // entries with uuid "u1" leave one row holding the second entry's fields.
                    db.insertWithOnConflict(EnterplorerHelper.TABLE_USER, null, userValues(user),
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All contacts, in a list the caller may change. */
    public List<UserInfo> queryAll() {
        // A new ArrayList is built on every call, so changing it never touches the database. An
        // empty table gives an empty list, never null.
        List<UserInfo> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(EnterplorerHelper.TABLE_USER, null, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(readUser(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The contact with this uuid, or null. */
    public UserInfo queryUserInfoById(String uuid) {
        // A null uuid is bound as "" because selection arguments may not be null. insertAllUser
        // never stores an empty uuid, so such a lookup finds no row written by this class.
        Cursor cursor = mHelper.getReadableDatabase().query(EnterplorerHelper.TABLE_USER, null, "uuid=?",
                new String[]{uuid == null ? "" : uuid}, null, null, null);
        try {
            // uuid is the primary key, so there is at most one matching row. No row returns null.
            return cursor.moveToFirst() ? readUser(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The contact with this uuid as the IM library's user (id, name, avatar), or null. */
    public io.rong.imlib.model.UserInfo queryByUuid(String uuid) {
        UserInfo user = queryUserInfoById(uuid);
        if (user == null) {
            return null;
        }
        // An empty or null avatar becomes a null Uri rather than Uri.parse(""), which would give
        // an empty, non-null Uri.
        String avatar = user.getAvatar();
        return new io.rong.imlib.model.UserInfo(user.getUuid(), user.getName(),
                TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
    }

    /**
     * Changes only the avatar column of the matching contact. With no such row, nothing is changed
     * and no row is created.
     */
    public void updateUserInfoById(String uuid, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("avatar", avatarUrl);
        mHelper.getWritableDatabase().update(EnterplorerHelper.TABLE_USER, values, "uuid=?",
                new String[]{uuid == null ? "" : uuid});
    }

    /** Stores one group (replacing a stored one with the same id); false if it could not be written. */
    public boolean insertGroup(GroupCreateInfo group) {
        // A group without an id cannot be keyed, so it is rejected before any database access.
        if (group == null || TextUtils.isEmpty(group.getId())) {
            return false;
        }
        long row = mHelper.getWritableDatabase().insertWithOnConflict(EnterplorerHelper.TABLE_GROUP, null,
                groupValues(group), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 when the row could not be written. Any other value is
        // the new row id.
        return row != -1;
    }

    /** Replaces the stored groups with the given list. */
    public void resetGroupsTable(List<GroupCreateInfo> groups) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(EnterplorerHelper.TABLE_GROUP, null, null);
            if (groups != null) {
                for (GroupCreateInfo group : groups) {
                    if (group == null || TextUtils.isEmpty(group.getId())) {
                        continue;
                    }
                    db.insertWithOnConflict(EnterplorerHelper.TABLE_GROUP, null, groupValues(group),
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<GroupCreateInfo> queryGroups() {
        // Returns every stored group in the order SQLite returns them, because no ORDER BY is
        // given.
        List<GroupCreateInfo> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(EnterplorerHelper.TABLE_GROUP, null, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(readGroup(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The group with this id, or null. */
    public GroupCreateInfo findGroupById(String id) {
        // As with contacts, a null id is bound as "" so that it matches nothing stored here.
        Cursor cursor = mHelper.getReadableDatabase().query(EnterplorerHelper.TABLE_GROUP, null, "id=?",
                new String[]{id == null ? "" : id}, null, null, null);
        try {
            return cursor.moveToFirst() ? readGroup(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The reminders of one user, earliest first. With all false, only those not yet due.
     */
    public List<NotifyInfo> queryNotifiAll(boolean all, String uuid) {
        List<NotifyInfo> list = new ArrayList<>();
        // With all false, the query becomes "uuid=? AND remind_time>?" with the arguments [uuid,
        // current time in milliseconds]. A reminder due exactly now is therefore left out.
        String selection = "uuid=?";
        List<String> args = new ArrayList<>();
        args.add(uuid == null ? "" : uuid);
        if (!all) {
            selection += " AND remind_time>?";
            args.add(String.valueOf(System.currentTimeMillis()));
        }
        Cursor cursor = mHelper.getReadableDatabase().query(EnterplorerHelper.TABLE_NOTIFY, null, selection,
                args.toArray(new String[args.size()]), null, null, "remind_time ASC");
        try {
            while (cursor.moveToNext()) {
                NotifyInfo info = new NotifyInfo();
                // _id is copied so that the caller can later pass it to deleteNotifi.
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                info.getSpeechRecognition().setContent(cursor.getString(cursor.getColumnIndex("content")));
                int timeIndex = cursor.getColumnIndex("remind_time");
                // A null remind_time leaves the date unset instead of creating Date(0).
                if (!cursor.isNull(timeIndex)) {
                    info.getSpeechRecognition().getDateTime().setInfactDate(new Date(cursor.getLong(timeIndex)));
                }
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes by the autoincrement _id that queryNotifiAll reads. An unknown id deletes nothing.
     */
    public void deleteNotifi(int id) {
        mHelper.getWritableDatabase().delete(EnterplorerHelper.TABLE_NOTIFY, "_id=?",
                new String[]{String.valueOf(id)});
    }

    private static ContentValues userValues(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("uuid", user.getUuid());
        values.put("name", user.getName());
        values.put("tel", user.getTel());
        values.put("email", user.getEmail());
        values.put("companyId", user.getCompanyId());
        values.put("departmentId", user.getDepartmentId());
        values.put("department", user.getDepartment());
        values.put("position", user.getPosition());
        values.put("avatar", user.getAvatar());
        values.put("isAdmin", user.getIsAdmin());
        // The common list is stored as JSON array text. For example, ["a","b"] is stored as the
        // string '["a","b"]'. A null list is stored as NULL.
        values.put("common", user.getCommon() == null ? null : new JSONArray(user.getCommon()).toString());
        return values;
    }

    private static UserInfo readUser(Cursor cursor) {
        UserInfo user = new UserInfo();
        user.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setTel(cursor.getString(cursor.getColumnIndex("tel")));
        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        user.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
        user.setDepartmentId(cursor.getString(cursor.getColumnIndex("departmentId")));
        user.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
        user.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        user.setIsAdmin(cursor.getString(cursor.getColumnIndex("isAdmin")));
        // Always sets a non-null list. A NULL or empty column, or text that is not a JSON array,
        // gives an empty list.
        List<String> common = new ArrayList<>();
        String commonText = cursor.getString(cursor.getColumnIndex("common"));
        if (!TextUtils.isEmpty(commonText)) {
            try {
                JSONArray array = new JSONArray(commonText);
                for (int i = 0; i < array.length(); i++) {
                    common.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }
        }
        user.setCommon(common);
        return user;
    }

    /**
     * Each column name here must match a column read back in readGroup and created in
     * EnterplorerHelper.onCreate.
     */
    private static ContentValues groupValues(GroupCreateInfo group) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("name", group.getName());
        values.put("introduce", group.getIntroduce());
        values.put("number", group.getNumber());
        values.put("max_number", group.getMax_number());
        values.put("create_user_id", group.getCreate_user_id());
        values.put("create_dateTime", group.getCreate_dateTime());
        values.put("portraitUri", group.getPortraitUri());
        // The stored text is written to the groupMembers column, using the getter name as it
        // stands.
        values.put("groupMembers", group.getGourpMembers());
        return values;
    }

    private static GroupCreateInfo readGroup(Cursor cursor) {
        GroupCreateInfo group = new GroupCreateInfo();
        group.setId(cursor.getString(cursor.getColumnIndex("id")));
        group.setName(cursor.getString(cursor.getColumnIndex("name")));
        group.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
        // getInt returns 0 for a NULL number column, so missing counts read back as 0.
        group.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        group.setMax_number(cursor.getInt(cursor.getColumnIndex("max_number")));
        group.setCreate_user_id(cursor.getString(cursor.getColumnIndex("create_user_id")));
        group.setCreate_dateTime(cursor.getString(cursor.getColumnIndex("create_dateTime")));
        group.setPortraitUri(cursor.getString(cursor.getColumnIndex("portraitUri")));
        group.setGourpMembers(cursor.getString(cursor.getColumnIndex("groupMembers")));
        return group;
    }
}
