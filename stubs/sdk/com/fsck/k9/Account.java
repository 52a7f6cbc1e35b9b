// Stand-in for the mail client's account: address, sender name and the incoming/outgoing server settings.
package com.fsck.k9;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Account {
    private final String mUuid;
    private String mEmail;
    private String mName;
    private String mStoreUri;
    private String mTransportUri;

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

    /** Incoming server, e.g. "imap+ssl+://user:password@host:993". */
    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    /** Outgoing server, e.g. "smtp+ssl+://user:password@host:465". */
    public String getTransportUri() {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    /** Stores the account (new or changed) in the client's preferences. */
    public void save(Preferences preferences) {
        preferences.store(mUuid, toJson());
    }

    String toJson() {
        try {
            return new JSONObject().put("email", mEmail).put("name", mName)
                    .put("storeUri", mStoreUri).put("transportUri", mTransportUri).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Account fromJson(String uuid, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Account account = new Account(uuid);
        account.mEmail = object.optString("email", null);
        account.mName = object.optString("name", null);
        account.mStoreUri = object.optString("storeUri", null);
        account.mTransportUri = object.optString("transportUri", null);
        return account;
    }
}
