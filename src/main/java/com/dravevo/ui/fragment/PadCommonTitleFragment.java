/*
 * Hosts one child fragment under a title bar, choosing the child from a class name passed in the
 * arguments. newInstance packs the shared MainExtraBean, the title and the class name into the
 * arguments. onCreate reads the title and name back, and onViewCreated sets the title and adds the
 * chosen child to fl_pad_common_body under that name as its tag.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.MainExtraBean;

public class PadCommonTitleFragment extends BaseBodyFragment {
    public static final String ARGS_TITLE="args.title";
    public static final String ARGS_TARGET_FRAGMENT_NAME="args.target.fragment.name";

    @Bind(R.id.title_bar)
    protected YspTitleBar titleBar;

    private String title;
    private String targetFragmentName;
    public static PadCommonTitleFragment newInstance(MainExtraBean data,String title,String targetFragmentName){
        PadCommonTitleFragment target=new PadCommonTitleFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(ARGS_MAIN_DATA,data);
        bundle.putString(ARGS_TITLE,title);
        bundle.putString(ARGS_TARGET_FRAGMENT_NAME,targetFragmentName);
        target.setArguments(bundle);
        return target;
    }

    /**
     * Relies on the arguments bundle that newInstance sets; the title and target name are read
     * only here, before the view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title=getArguments().getString(ARGS_TITLE);
        targetFragmentName=getArguments().getString(ARGS_TARGET_FRAGMENT_NAME);
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_pad_common_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar.setTitle(title);
        // An empty or missing name is rejected before any lookup, because the name serves both as
        // the child's tag and as the key for picking its class.
        if(TextUtils.isEmpty(targetFragmentName)) {
            throw new RuntimeException("Illegal call,need target fragment name...");
        }
        // The tag lookup finds a child the manager restored after recreation, so the child is
        // added only once rather than stacked again.
        if (getChildFragmentManager().findFragmentByTag(targetFragmentName) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_pad_common_body,
                    getTargetFragment(targetFragmentName), targetFragmentName).commit();
        }
    }

    /**
     * Compares the full class name with SettingsFragment and AboutFragment and builds the match
     * with the shared bean; any other name leaves the result null.
     */
    private Fragment getTargetFragment(String name){
        Fragment targetFragment=null;
        if(name.equals(SettingsFragment.class.getName())) {
            targetFragment=SettingsFragment.newInstance(mMainExtraBean);
        }
        if(name.equals(AboutFragment.class.getName())) {
            targetFragment=AboutFragment.newInstance(mMainExtraBean);
        }
        return targetFragment;
    }
}
