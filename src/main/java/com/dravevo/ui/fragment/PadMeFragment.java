/*
 * Builds a pad "me" screen with MeFragment in the left pane, SettingsFragment and AboutFragment
 * stacked in the sub menu pane, and a third pane for detail screens. onViewCreated adds any
 * missing child under its class name as tag and registers for EventBus events. Each event handler
 * then either switches which of settings and about is shown, or replaces the third pane's content.
 * Every handler sets one of subMenu and thirdMenu visible and the other invisible, so only one
 * right-hand pane shows after it runs.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

public class PadMeFragment extends BaseBodyFragment {
    @Bind(R.id.fl_sub_menu)
    protected FrameLayout subMenu;

    @Bind(R.id.fl_third_part)
    protected FrameLayout thirdMenu;

    /**
     * Kept so the PadClick handler can show and hide them; onViewCreated fills them from the
     * manager or with new instances.
     */
    private Fragment settingsFragment, aboutFragment;

    public static PadMeFragment newInstance(MainExtraBean data) {
        PadMeFragment target = new PadMeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MAIN_DATA, data);
        target.setArguments(bundle);
        return target;
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_pad_me;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so each view lifetime holds exactly one
        // registration.
        EventBus.getDefault().register(this);
        //初始化左侧我的界面
        Fragment leftFrag = getChildFragmentManager().findFragmentByTag(MeFragment.class.getName());
        // Tags are class names; looking them up first reuses children the manager restored, so
        // recreation doesn't add duplicates.
        if (leftFrag == null) {
            leftFrag = MeFragment.newInstance(mMainExtraBean);
            getChildFragmentManager().beginTransaction().add(R.id.fl_main_menu, leftFrag, leftFrag.getClass().getName()).commit();
        }
        //初始化右侧设置fragmnet
        settingsFragment = getChildFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance(mMainExtraBean);
            getChildFragmentManager().beginTransaction().add(R.id.fl_sub_menu, settingsFragment, settingsFragment.getClass().getName()).commit();
        }
        //初始化右侧关于fragment
        aboutFragment = getChildFragmentManager().findFragmentByTag(AboutFragment.class.getName());
        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance(mMainExtraBean);
            getChildFragmentManager().beginTransaction().add(R.id.fl_sub_menu, aboutFragment, aboutFragment.getClass().getName()).commit();
        }
        //初始化右侧fragmnet到设置状态
        if (settingsFragment.isHidden()) {
            // Both share fl_sub_menu, so showing settings and hiding about leaves settings as the
            // visible one of the pair at start.
            getChildFragmentManager().beginTransaction().show(settingsFragment).commit();
        }
        if (!aboutFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().hide(aboutFragment).commit();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread through EventBus's onEventMainThread naming. It returns to the
     * sub menu pane, then shows about or settings by class name and hides the other; any other
     * class name only changes pane visibility.
     */
    public void onEventMainThread(YspEvent.PadClick padClick) {
        subMenu.setVisibility(View.VISIBLE);
        thirdMenu.setVisibility(View.INVISIBLE);
        //通过类名判断右栏需要显示的fragment
        String toClass = padClick.className;
        if (toClass.equals(AboutFragment.class.getName())) {
            if (aboutFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(aboutFragment).commit();
            }
            if (!settingsFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(settingsFragment).commit();
            }
        } else if (toClass.equals(SettingsFragment.class.getName())) {
            if (!aboutFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(aboutFragment).commit();
            }
            if (settingsFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(settingsFragment).commit();
            }
        }
    }


    /**
     * The third pane is replaced only for AboutDetailFragment, but showThirdPart runs for any
     * class name and reveals whatever the pane already holds.
     */
    public void onEventMainThread(YspEvent.AboutDetailClick detailClick) {
        String toClass = detailClick.className;
        if (toClass.equals(AboutDetailFragment.class.getName())) {
            String url = detailClick.url;
            String detailTitle = detailClick.name;//这个是点击title
            Fragment fragment = AboutDetailFragment.newInstance(url, detailTitle);
            // replace drops whatever fragment the third pane held, so it keeps one detail screen
            // at a time.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_third_part, fragment, fragment.getClass().getName()).commit();
        }

        showThirdPart();
    }

    public void onEventMainThread(YspEvent.FontSizeSetting setting) {
        Fragment fragment = FontSizeSettingFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_third_part, fragment, fragment.getClass().getName()).commit();
        showThirdPart();
    }

    public void onEventMainThread(YspEvent.SWA swa) {
        Fragment fragment = SWAFragment.newInstance(mMainExtraBean);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_third_part, fragment, fragment.getClass().getName()).commit();
        showThirdPart();
    }

    /**
     * Passes the event's ssoSettingModel along with the shared bean to the detail fragment.
     */
    public void onEventMainThread(YspEvent.SWASetting setting) {
        Fragment fragment = SWADetailFragment.newInstance(mMainExtraBean,setting.ssoSettingModel);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_third_part, fragment, fragment.getClass().getName()).commit();
        showThirdPart();
    }

    public void onEventMainThread(YspEvent.ModifyPwd setting) {
        Fragment fragment = ModifyPwdFragment.newInstance(mMainExtraBean);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_third_part, fragment, fragment.getClass().getName()).commit();
        showThirdPart();
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden pane's layout space.
     */
    private void showThirdPart(){
        subMenu.setVisibility(View.INVISIBLE);
        thirdMenu.setVisibility(View.VISIBLE);
    }
}
