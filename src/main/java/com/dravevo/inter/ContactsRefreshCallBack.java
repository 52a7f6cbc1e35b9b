package com.dravevo.inter;

import android.widget.ListView;

/**
 * Lets the contacts pages tell their host which list scrolls and when each page has finished
 * refreshing.
 */
public interface ContactsRefreshCallBack {

    void setChildFragmentListView(ListView listView);

    void setContactsToRefreshFinished(boolean isFinished);

    void setDepartmentRefreshFinished(boolean isFinished);
}
