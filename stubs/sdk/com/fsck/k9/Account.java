// Stand-in for the mail client's account: address and sender name.
package com.fsck.k9;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Account {
    private final String mUuid;
    private String mEmail;
    private String mName;

    Account() {
        this(UUID.randomUUID().toString());
    }

    private Account(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /** The sender name shown with the address. */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** Stores the account (new or changed) in the client's preferences. */
    public void save(Preferences preferences) {
        preferences.store(mUuid, toJson());
    }

    /**
     * The whole account is stored as one JSON string under its UUID key; the mail client instead
     * keeps each setting under its own key prefixed with the UUID.
     */
    String toJson() {
        try {
            return new JSONObject().put("email", mEmail).put("name", mName).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Account fromJson(String uuid, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Account account = new Account(uuid);
        account.mEmail = object.optString("email", null);
        account.mName = object.optString("name", null);
        return account;
    }
}
