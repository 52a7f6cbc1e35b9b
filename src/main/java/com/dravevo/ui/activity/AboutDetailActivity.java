/*
 * Builds the intent for one detail page and, on first creation, places a single
 * AboutDetailFragment in the layout with that intent's title and URL.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.ui.fragment.AboutDetailFragment;

/**
 * Phone host of AboutDetailFragment (feature introduction, service agreement, privacy policy).
 */
public class AboutDetailActivity extends BaseActivity {

    /**
     * The extra keys are private, so getHandlerIntent is the only way callers can supply the title
     * and URL.
     */
    private static final String EXTRA_TITLE = "extra.about.detail.title";
    private static final String EXTRA_URL = "extra.about.detail.url";

    public static Intent getHandlerIntent(Context context, String title, String url) {
        return new Intent(context, AboutDetailActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        // After recreation the fragment manager restores the tagged fragment itself, and looking
        // it up by tag stops a second copy being added on top.
        if (getSupportFragmentManager().findFragmentByTag(AboutDetailFragment.class.getName()) == null) {
            // newInstance takes the URL first and the title second, the reverse of the order in
            // getHandlerIntent.
            AboutDetailFragment fragment = AboutDetailFragment.newInstance(
                    getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_TITLE));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_about_detail, fragment, AboutDetailFragment.class.getName())
                    .commit();
        }
    }
}
