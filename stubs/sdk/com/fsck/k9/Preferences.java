// Stand-in for the mail client's account store, kept in the app's SharedPreferences file "k9_accounts".
package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Preferences {
    private final SharedPreferences mStorage;

    private Preferences(Context context) {
        mStorage = context.getApplicationContext().getSharedPreferences("k9_accounts", Context.MODE_PRIVATE);
    }

    public static Preferences getPreferences(Context context) {
        return new Preferences(context);
    }

    /** Returns a new account; it is kept once saved with Account.save. */
    public Account newAccount() {
        return new Account();
    }

    public List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mStorage.getAll().entrySet()) {
            try {
                accounts.add(Account.fromJson(entry.getKey(), String.valueOf(entry.getValue())));
            } catch (JSONException e) {
                // not an account entry
            }
        }
        return accounts;
    }

    public void deleteAccount(Account account) {
        mStorage.edit().remove(account.getUuid()).commit();
    }

    void store(String uuid, String json) {
        mStorage.edit().putString(uuid, json).commit();
    }
}
