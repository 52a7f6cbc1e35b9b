package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dravevo.core.utils.SystemUtils;
import com.dravevo.model.MainExtraBean;

/**
 * Base of the settings and "me" body fragments. The MainExtraBean comes from the
 * "args.customer.main.data" argument (null when absent); the view is inflated from viewLayout()
 * and bound with ButterKnife, and unbound again in onDestroyView.
 */
public abstract class BaseBodyFragment extends Fragment {

    public static final String ARGS_MAIN_DATA = "args.customer.main.data";

    protected Context mContext;
    protected MainExtraBean mMainExtraBean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMainExtraBean = (MainExtraBean) args.getSerializable(ARGS_MAIN_DATA);
        }
    }

    public abstract int viewLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(viewLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected boolean isPad() {
        return SystemUtils.isPad(mContext);
    }
}
