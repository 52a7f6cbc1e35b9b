/*
 * Static helpers that share no state. Group member lists are handled by one private parser,
 * parseMembers, which accepts either JSON array text or a comma list; the two editing helpers
 * always write JSON array text back. jsonToGroupInfo maps a server group object onto a
 * GroupCreateInfo. base64 and getEncodeBase64 are a matched pair that turns a Serializable object
 * into one-line Base64 text and back. The rest check passwords, look for CJK characters, shorten
 * text, name photo files and read manifest meta-data.
 */
package io.rong.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.app.model.GroupCreateInfo;
import io.rong.app.model.SortModelHaveCheck;

/**
 * String helpers of the IM part: group member lists (JSON array text of uuids), group parsing,
 * object <-> Base64 for preferences, password rule, text shortening.
 */
public class StringUtilSub {

    /**
     * Made lazily by getInstance; every helper is static, so the instance holds no state.
     */
    private static StringUtilSub instance;

    public static StringUtilSub getInstance() {
        if (instance == null) {
            instance = new StringUtilSub();
        }
        return instance;
    }

    /**
     * 密码必须是6-16位字母数字组合
     */
    public static boolean isPassword(String password) {
        // The two lookaheads demand at least one digit and one ASCII letter, and the class allows
        // nothing else: "abc123" matches, "abcdef" fails for having no digit, and "abc_123" fails
        // on the underscore. Null gives false.
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }

    /**
     * 是否含有汉字
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each UTF-16 char is tested against U+4E00 to U+9FA5, so CJK punctuation and
            // ideographs outside that range, including those stored as surrogate pairs, do not
            // count.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * 从 start 起截取最多 maxLength 个字符,超出时以"..."结尾
     */
    public static String SubStringAddCH(int start, String str, int maxLength) {
        if (str == null) {
            return "";
        }
        // A start at or past the end gives "" instead of making substring throw; a negative start
        // is not checked, so substring throws.
        if (start >= str.length()) {
            return "";
        }
        String sub = str.substring(start);
        // "..." is added on top of maxLength, so the result can be maxLength + 3 chars long: start
        // 0, "abcdefgh" and maxLength 5 give "abcde...". A negative maxLength makes substring
        // throw.
        if (sub.length() > maxLength) {
            return sub.substring(0, maxLength) + "...";
        }
        return sub;
    }

    /**
     * 拍照/裁剪用的图片文件名
     */
    public static String getPhotoFileName() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale. The quoted IMG is literal
        // text before the date, time and milliseconds, and two calls in the same millisecond give
        // the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US);
        return format.format(new Date()) + ".jpg";
    }

    /**
     * 将可序列化对象转成 Base64 文本
     */
    public static String base64(Object object) {
        if (object == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the object stream's buffer into bos; reading bos before this could
            // give truncated bytes.
            oos.close();
            // NO_WRAP keeps the text on one line. Any failure, such as a non-Serializable object,
            // is printed and gives "", the same as null input.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * base64(Object) 的逆操作;空文本或失败时返回 null
     */
    public static Object getEncodeBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // DEFAULT decoding accepts text with or without line breaks, so output of
            // base64(Object) reads back. Bad Base64 throws IllegalArgumentException, which the
            // catch turns into null. The caller must cast the result.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取应用 manifest 中的 meta-data;没有时返回 ""
     */
    public static String getApplicationMetaData(Context context, String packageName, String key) {
        try {
            // packageName can name a package other than the caller's own; an unknown package is
            // printed and gives "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data values may be numbers or booleans, hence String.valueOf; a missing key or
            // bundle also gives "".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 服务器返回的群对象转为 GroupCreateInfo
     */
    public static GroupCreateInfo jsonToGroupInfo(JSONObject group) {
        GroupCreateInfo info = new GroupCreateInfo();
        info.setId(group.optString("id"));
        info.setName(group.optString("name"));
        info.setIntroduce(group.optString("introduce"));
        // optInt gives 0 when the key is missing or not numeric, and turns numeric strings such as
        // "12" into numbers.
        info.setNumber(group.optInt("number"));
        info.setMax_number(group.optInt("max_number"));
        info.setCreate_user_id(group.optString("create_user_id"));
        info.setCreate_dateTime(group.optString("create_dateTime"));
        info.setPortraitUri(group.optString("avatar"));
        Object members = group.opt("groupMembers");
        // opt returns null for a missing key and JSONObject.NULL for an explicit null, and both
        // become "[]". A JSONArray value becomes its JSON text; a string value is kept as it is,
        // and parseMembers also accepts that as a comma list.
        info.setGourpMembers(members == null || members == JSONObject.NULL ? "[]" : members.toString());
        return info;
    }

    /**
     * 选中联系人的 uuid,以","连接;没有时为 ""
     */
    public static String splitString(List<SortModelHaveCheck> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (SortModelHaveCheck item : list) {
                // The comma goes before every item but the first, so three items give "a,b,c" with
                // no trailing comma. getStatus is not read, so every item of the list is joined.
                // An item without a SortModel or user info throws.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item.getSortModel().getUserInfo().getUuid());
            }
        }
        return sb.toString();
    }

    /**
     * uuid 是否在成员文本(JSON 数组,或以","分隔)中
     */
    public static boolean judgeExist(String uuid, String members) {
        // Only whole uuids match, since parseMembers splits the text into items: "12" is not found
        // in ["123"]. An empty uuid never matches, even when the members include an empty item.
        return !TextUtils.isEmpty(uuid) && parseMembers(members).contains(uuid);
    }

    /**
     * 从成员中去掉 uuid,返回 JSON 数组文本
     */
    public static String removeOldMemberUuid(String members, String uuid) {
        List<String> list = parseMembers(members);
        // List.remove(Object) drops only the first equal entry, so a uuid listed twice stays once,
        // and an absent uuid changes nothing. Comma input comes back as JSON: "a,b" minus "a"
        // gives ["b"].
        list.remove(uuid);
        return new JSONArray(list).toString();
    }

    /**
     * 在成员末尾加上 uuid(已有时不重复),返回 JSON 数组文本
     */
    public static String addNewMemberUuid(String members, String uuid) {
        List<String> list = parseMembers(members);
        // Empty and already present uuids are skipped, so adding "b" to ["a","b"] returns the same
        // array; duplicates already in the input are kept.
        if (!TextUtils.isEmpty(uuid) && !list.contains(uuid)) {
            list.add(uuid);
        }
        return new JSONArray(list).toString();
    }

    private static List<String> parseMembers(String members) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(members)) {
            return list;
        }
        String text = members.trim();
        // Text that starts with "[" is tried as a JSON array first; getString turns number
        // elements into text, so [1,2] gives "1" and "2".
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                return list;
            } catch (JSONException e) {
                // Malformed JSON throws away whatever was read and falls through to the comma
                // split, so "[a,b" becomes "[a" and "b".
                list.clear();
            }
        }
        // The text was trimmed above; each piece is trimmed again and blank pieces are dropped, so
        // "a, ,b" gives "a" and "b".
        for (String s : text.split(",")) {
            if (!TextUtils.isEmpty(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
