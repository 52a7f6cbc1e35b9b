/*
 * Binds the contacts fragment's views for ButterKnife. bind looks up six views by id in the
 * inflated layout, casts each one to its field's type and stores it in the fragment's protected
 * fields. unbind clears the same six fields. ButterKnife.bind(this, view) in the fragment's
 * onCreateView reaches this binder, so the fields are set before onViewCreated reads them.
 */
package io.rong.app.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.SimpleSwipeRefreshLayout;

public class ContactsFragment$$ViewBinder<T extends ContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field description, when the layout has no view
    // with that id, so every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mRefreshView'");
    target.mRefreshView = finder.castView(view, R.id.swipe_container, "field 'mRefreshView'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
    target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
    view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
    target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tlTabs'");
    target.tlTabs = finder.castView(view, R.id.tab_layout, "field 'tlTabs'");
  }

  @Override public void unbind(T target) {
    // Nulls exactly the six fields that bind set, so the fragment no longer holds references to
    // the views.
    target.mRefreshView = null;
    target.pager = null;
    target.tvCompanyName = null;
    target.ivRightIcon = null;
    target.rlTitleContent = null;
    target.tlTabs = null;
  }
}
