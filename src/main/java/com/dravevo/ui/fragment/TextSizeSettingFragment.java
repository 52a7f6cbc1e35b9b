/*
 * Hosts a SetTextSizeView slider and forwards each chosen point to an
 * OnFragmentInteractionListener. The listener is taken from the host context in onAttach, or from
 * the parent fragment in onCreate when the context does not implement it. The starting position
 * comes from the arguments written by newInstance and can be changed later with
 * setDefaultFontZoomPosition. After layout, a posted task moves the normal-size label so it sits
 * under the slider.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.SetTextSizeView;

public class TextSizeSettingFragment extends Fragment implements SetTextSizeView.OnPointResultListener {

    private static final String ARGS_DEFAULT_POSITION = "com.dravevo.enterplorer.default.text.zoom.position";
    @Bind(R.id.tv_normal_zise)
    protected TextView tvNormalSizeView;
    @Bind(R.id.ssv_view)
    protected SetTextSizeView mSetTextSizeView;
    /**
     * Replaced in onCreate by the argument value, so a position set before onCreate is
     * overwritten.
     */
    private int defaultPosition = 0;

    private OnFragmentInteractionListener mFragmentInteractionListener;

    public static TextSizeSettingFragment newInstance(int currentFontSize) {
        TextSizeSettingFragment textSizeSettingFragment = new TextSizeSettingFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARGS_DEFAULT_POSITION, currentFontSize);
        textSizeSettingFragment.setArguments(argument);
        return textSizeSettingFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mFragmentInteractionListener = ((OnFragmentInteractionListener) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when onAttach found no listener, so a host activity that implements the
        // interface wins over the parent fragment.
        if (mFragmentInteractionListener == null) {
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof OnFragmentInteractionListener) {
                mFragmentInteractionListener = (OnFragmentInteractionListener) fragment;
            }
        }
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance; a missing key gives position 1.
        defaultPosition = getArguments().getInt(ARGS_DEFAULT_POSITION, 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_size_setting, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted so it runs after layout, when the label's width is known. marginStart = item
        // width + radius − half the label width; for example, item width 100, radius 30 and label
        // width 40 give 130 − 20 = 110. A fixed 30 replaces the radius resource when the fragment
        // is no longer added.
        tvNormalSizeView.post(new Runnable() {
            @Override
            public void run() {
                int textSizeLength = (int) (mSetTextSizeView.getItemWidth() + (isAdded() ? getActivity().getResources().getDimensionPixelOffset(R.dimen.font_size_radius) : 30));
                int tvWidth = tvNormalSizeView.getWidth();
                int marginStart = textSizeLength - tvWidth / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvNormalSizeView.getLayoutParams();
                params.setMarginStart(marginStart);
                tvNormalSizeView.setLayoutParams(params);
            }
        });

        mSetTextSizeView.setOnPointResultListener(this);
        mSetTextSizeView.setCurrentProgress(defaultPosition);
    }

    @Override
    public void onPointResult(int point) {
        // With no listener, the chosen point is dropped.
        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.changeWebSize(point);
        }
    }

    public void setDefaultFontZoomPosition(int position) {
        defaultPosition = position;
        // Before the view exists, only the field is stored, and onViewCreated applies it to the
        // slider.
        if (mSetTextSizeView != null) {
            mSetTextSizeView.setCurrentProgress(position);
        }
    }

    public interface OnFragmentInteractionListener {
        void changeWebSize(int point);
    }
}
