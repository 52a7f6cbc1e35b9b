/*
 * Shows the browser's bottom menu bar and its expandable "more" panel, and forwards every button
 * press to a listener. The listener is looked up in onAttach and cleared in onDetach. User name,
 * avatar URL, unread count and button enable flags are kept in fields, so values set before the
 * view exists take effect when onViewCreated runs. While the view is alive, a global layout
 * listener on the window's decor view hides the menu's container whenever the soft keyboard takes
 * more than a quarter of the screen height. Collections are shown in a child CollectionFragment
 * inside the menu.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.model.CollectionItemData;

/**
 * The browser's menu bar (back, forward, home, more) and its "more" panel (refresh, message,
 * share, PC page, font size, collections, settings). Every action goes to the parent fragment,
 * or else to the activity, through OnFragmentInteractionListener.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys used by newInstance to pass values and by onCreate to read them back.
     */
    private static final String ARGS_USER_NAME = "com.dravevo.menu.user_name";
    private static final String ARGS_USER_AVATAR = "com.dravevo.menu.user_avatar";

    /**
     * Stays null when neither the parent fragment nor the activity implements the interface;
     * onClick then only opens or closes panels and sends no action.
     */
    private OnFragmentInteractionListener mListener;
    private String mUserName;
    private String mAvatarUrl;
    /**
     * Cached so a count set before the view exists is shown by onViewCreated.
     */
    private int mUnreadNum;
    /**
     * Enable flags all start true and are pushed to the buttons by applyEnableStates, whether they
     * were set before or after the view was created.
     */
    private boolean mShareEnable = true;
    private boolean mOpenPCEnable = true;
    private boolean mBackEnable = true;
    private boolean mForwardEnable = true;
    private boolean mHomeEnable = true;
    private boolean mFontSizeEnable = true;

    private View mMoreMenu;
    private View mCollectionContainer;
    private ImageView mAvatarView;
    private TextView mUnreadNumView;
    /**
     * Kept so that onDestroyView can remove exactly this listener from the decor view's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    public static MenuFragment newInstance(String userName, String avatarUrl) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_USER_NAME, userName);
        args.putString(ARGS_USER_AVATAR, avatarUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so it wins when both it and the activity implement
        // the listener.
        Fragment parent = getParentFragment();
        if (parent instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) parent;
        } else if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserName = getArguments().getString(ARGS_USER_NAME);
            // An avatar set through updateUserImage before onCreate takes priority over the one
            // passed in the arguments.
            if (mAvatarUrl == null) {
                mAvatarUrl = getArguments().getString(ARGS_USER_AVATAR);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mMoreMenu = view.findViewById(R.id.ll_menu_more);
        mCollectionContainer = view.findViewById(R.id.fl_menu_collection);
        mAvatarView = (ImageView) view.findViewById(R.id.iv_menu_user_avatar);
        mUnreadNumView = (TextView) view.findViewById(R.id.tv_menu_unread_num);
        ((TextView) view.findViewById(R.id.tv_menu_user_name)).setText(mUserName);
        // All twelve clickable ids share this fragment's single onClick, which tells them apart by
        // id.
        int[] ids = {R.id.tv_menu_back, R.id.tv_menu_forward, R.id.tv_menu_home, R.id.tv_menu_more,
                R.id.tv_menu_refresh, R.id.tv_menu_message, R.id.tv_menu_share, R.id.tv_menu_open_pc,
                R.id.tv_menu_font_size, R.id.tv_menu_add_collection, R.id.tv_menu_collections, R.id.tv_menu_settings};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pushes the state cached in fields, possibly set before the view existed, onto the newly
        // created views.
        applyEnableStates();
        updateUserImage(mAvatarUrl);
        updateUnreadMsgNum(mUnreadNum);
        // The menu's container is hidden while the soft keyboard covers the lower screen.
        final View root = getActivity().getWindow().getDecorView();
        mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The container hidden or shown is the parent of this fragment's view, not the
                // view itself; it is null once the view is detached.
                View container = getView() == null ? null : (View) getView().getParent();
                // A height of zero means the window has not been laid out, so no keyboard decision
                // can be made yet.
                if (container == null || root.getHeight() == 0) {
                    return;
                }
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: root height 1920 and visible bottom 1100 give 820, which is more than
                // 480, so the keyboard counts as open and the container is hidden; a visible
                // bottom of 1800 gives 120, so it stays visible.
                boolean keyboardOpen = root.getHeight() - visible.bottom > root.getHeight() / 4;
                int visibility = keyboardOpen ? View.GONE : View.VISIBLE;
                // The visibility is set only when it differs from the current value, because this
                // callback runs on every layout pass of the window.
                if (container.getVisibility() != visibility) {
                    container.setVisibility(visibility);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
    }

    @Override
    public void onDestroyView() {
        // The decor view outlives this fragment's view, so the listener has to be removed here;
        // getActivity() can already be null at this point.
        if (mKeyboardListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }
        // With mMoreMenu null, hideMoreMenu and isMoreMenuVisible do nothing or return false until
        // the view is created again.
        mMoreMenu = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_menu_more) {
            // Toggles the panel: if it is visible it is closed, and if it is hidden it is opened.
            hideMoreMenu(isMoreMenuVisible());
            return;
        }
        // Collections open on top of the open "more" panel without closing it, and this happens
        // even when there is no listener.
        if (id == R.id.tv_menu_collections) {
            showCollections();
            return;
        }
        // Every other button closes the panel first, even if no listener is attached.
        hideMoreMenu(true);
        if (mListener == null) {
            return;
        }
        if (id == R.id.tv_menu_back) {
            mListener.goBack();
        } else if (id == R.id.tv_menu_forward) {
            mListener.goForward();
        } else if (id == R.id.tv_menu_home) {
            mListener.home();
        } else if (id == R.id.tv_menu_refresh) {
            mListener.refresh();
        } else if (id == R.id.tv_menu_message) {
            mListener.message();
        } else if (id == R.id.tv_menu_share) {
            mListener.share(v);
        } else if (id == R.id.tv_menu_open_pc) {
            mListener.openPC();
        } else if (id == R.id.tv_menu_font_size) {
            mListener.showFontSizeSetting();
        } else if (id == R.id.tv_menu_settings) {
            mListener.settings();
        } else if (id == R.id.tv_menu_add_collection) {
            // A collection is added only when the parent is a BrowserFragment and it returns data;
            // applyEnableStates disables the button in every other case.
            CollectionItemData data = getParentFragment() instanceof BrowserFragment
                    ? ((BrowserFragment) getParentFragment()).getCollectionData() : null;
            if (data != null) {
                CollectionFragment.addCollection(getActivity(), data);
            }
        }
    }

    private void showCollections() {
        // The child fragment is tagged with its class name, so the first tap adds it and later
        // taps refresh the existing instance.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(CollectionFragment.class.getName());
        if (fragment == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_menu_collection, new CollectionFragment(), CollectionFragment.class.getName())
                    .commit();
        } else {
            ((CollectionFragment) fragment).refresh();
        }
        mCollectionContainer.setVisibility(View.VISIBLE);
    }

    public boolean isMoreMenuVisible() {
        return mMoreMenu != null && mMoreMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * hide true closes the "more" panel (and the collections), false opens it; the listener
     * hears which, so it can tell which actions the current page allows.
     */
    public void hideMoreMenu(boolean hide) {
        // Before the view exists or after it is destroyed this does nothing, and the listener is
        // not told.
        if (mMoreMenu == null) {
            return;
        }
        mMoreMenu.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (hide) {
            // Closing the panel also closes the collections, but opening it leaves the collections
            // container as it was.
            mCollectionContainer.setVisibility(View.GONE);
        }
        if (mListener != null) {
            mListener.onMoreMenuHide(hide);
        }
    }

    /**
     * Closes the panel only if it or the collections are open, so the listener gets
     * onMoreMenuHide(true) only when something was actually closed.
     */
    public void hideExtraMenu() {
        if (isMoreMenuVisible() || (mCollectionContainer != null && mCollectionContainer.getVisibility() == View.VISIBLE)) {
            hideMoreMenu(true);
        }
    }

    /**
     * Each setter stores its flag and then reapplies all the flags; with no view yet, the flags
     * wait for onViewCreated.
     */
    public void setShareBtnEnable(boolean enable) {
        mShareEnable = enable;
        applyEnableStates();
    }

    public void setOpenPCBtnEnable(boolean enable) {
        mOpenPCEnable = enable;
        applyEnableStates();
    }

    public void setBackBtnEnable(boolean enable) {
        mBackEnable = enable;
        applyEnableStates();
    }

    public void setForwardBtnEnable(boolean enable) {
        mForwardEnable = enable;
        applyEnableStates();
    }

    public void setHomeBtnEnable(boolean enable) {
        mHomeEnable = enable;
        applyEnableStates();
    }

    public void setFontSizeBtnEnable(boolean enable) {
        mFontSizeEnable = enable;
        applyEnableStates();
    }

    private void applyEnableStates() {
        View view = getView();
        // Returns early before onCreateView; onViewCreated calls this again once the view exists.
        if (view == null) {
            return;
        }
        view.findViewById(R.id.tv_menu_share).setEnabled(mShareEnable);
        view.findViewById(R.id.tv_menu_open_pc).setEnabled(mOpenPCEnable);
        view.findViewById(R.id.tv_menu_back).setEnabled(mBackEnable);
        view.findViewById(R.id.tv_menu_forward).setEnabled(mForwardEnable);
        view.findViewById(R.id.tv_menu_home).setEnabled(mHomeEnable);
        view.findViewById(R.id.tv_menu_font_size).setEnabled(mFontSizeEnable);
        // Enabled only when the parent is a BrowserFragment, the same condition onClick uses to
        // get the collection data.
        view.findViewById(R.id.tv_menu_add_collection).setEnabled(getParentFragment() instanceof BrowserFragment);
    }

    public void updateUserImage(String avatarUrl) {
        mAvatarUrl = avatarUrl;
        // The URL is always stored, but it is loaded only when the view exists and the fragment is
        // added; an empty URL leaves the current image as it is.
        if (mAvatarView != null && isAdded() && !TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).into(mAvatarView);
        }
    }

    public void updateUnreadMsgNum(int num) {
        mUnreadNum = num;
        if (mUnreadNumView == null) {
            return;
        }
        // Zero or a negative count hides the badge; for example 7 shows "7" and 150 shows "99+".
        if (num <= 0) {
            mUnreadNumView.setVisibility(View.GONE);
        } else {
            mUnreadNumView.setVisibility(View.VISIBLE);
            mUnreadNumView.setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }

    /**
     * Implemented by the parent fragment or, failing that, the host activity; onAttach picks
     * whichever comes first in that order.
     */
    public interface OnFragmentInteractionListener {
        void goForward();

        void goBack();

        void refresh();

        void home();

        void message();

        void openPC();

        void settings();

        void share(View view);

        /**
         * hide is true when the "more" panel was closed and false when it was opened.
         */
        void onMoreMenuHide(boolean hide);

        void showFontSizeSetting();
    }
}
