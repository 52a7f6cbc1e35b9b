/*
 * Binds the fragment's web view and loading overlay by looking each id up in the given source and
 * casting it into the matching field, and unbind clears both fields.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

import org.xwalk.core.XWalkView;

public class H5HomeFragment$$ViewBinder<T extends H5HomeFragment>
    implements ButterKnife.ViewBinder<T>
{

    public H5HomeFragment$$ViewBinder()
    {
    }

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object obj)
    {
        // findRequiredView fails with the quoted field name when the id is absent, so a layout
        // lacking either view stops binding here.
        target.mWebView = (XWalkView)finder.castView((View)finder.findRequiredView(obj, R.id.h5_web_view, "field 'mWebView'"), R.id.h5_web_view, "field 'mWebView'");
        target.mLoadingView = (RelativeLayout)finder.castView((View)finder.findRequiredView(obj, R.id.h5_loading_view, "field 'mLoadingView'"), R.id.h5_loading_view, "field 'mLoadingView'");
    }

    @Override
    public void unbind(T t)
    {
        t.mWebView = null;
        t.mLoadingView = null;
    }
}
