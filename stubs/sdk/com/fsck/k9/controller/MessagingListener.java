// Stand-in for the mail client's listener of mail operations; each callback does nothing unless overridden.
package com.fsck.k9.controller;

import com.fsck.k9.Account;

public class MessagingListener {

    public void sendPendingMessagesFailed(Account account) {
    }
}
