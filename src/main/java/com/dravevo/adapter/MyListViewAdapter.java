package com.dravevo.adapter;

import com.cofocoko.ssl.R;

/**
 * Placeholder avatars for contacts without a picture.
 */
public class MyListViewAdapter {

    public static final int[] person_logos = {
            R.drawable.person_logo_1,
            R.drawable.person_logo_2,
            R.drawable.person_logo_3,
            R.drawable.person_logo_4
    };
}
