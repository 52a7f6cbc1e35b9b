package com.dravevo.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The navigation page that MainActivity shows beside the browser (added under this class's name
 * as tag).
 */
public abstract class BaseNavFragment extends Fragment {

    /** Path of a snapshot of the home page, for the first row of the tab list. */
    public abstract String captureHomeWebView();

    /** Loads the contacts and connects the IM service again. */
    public abstract void resetIM();
}
