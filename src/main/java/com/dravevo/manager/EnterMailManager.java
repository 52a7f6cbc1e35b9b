package com.dravevo.manager;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's handle on the embedded mail client.
 */
public class EnterMailManager {

    private static final EnterMailManager INSTANCE = new EnterMailManager();

    private EnterMailManager() {
    }

    public static EnterMailManager getInstance() {
        return INSTANCE;
    }

    /** Removes every mail account (and its stored mail) on logout. */
    public void exitEnterEmail(Context context) {
        Preferences preferences = Preferences.getPreferences(context.getApplicationContext());
        List<Account> accounts = new ArrayList<>(preferences.getAccounts());
        for (Account account : accounts) {
            preferences.deleteAccount(account);
        }
    }
}
