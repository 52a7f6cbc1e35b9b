package com.dravevo.inter;

/**
 * Called once the old password has been checked.
 */
public interface ModifyPasCallBack {

    void oldPasCheckFinished();
}
