/*
 * Lists the user's collected pages from the server. A tapped page is opened through the hosting
 * activity, and a long-pressed one is deleted after a confirmation dialog; the static
 * addCollection posts a new one. mItems is the one list shared by the adapter, both click handlers
 * and the network callbacks, and showItems redraws the list and the empty text after each change.
 * Every request takes the company id and uuid from the MainExtraBean stored in the activity's
 * intent under MainActivity.EXTRA_MAIN_DATA, so without that extra no request is sent. The first
 * load runs in onViewCreated, after the adapter exists.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.model.CollectionData;
import com.dravevo.model.CollectionItemData;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's collected pages (server /v2/collections): a tap opens one, a long press offers to
 * delete it. addCollection stores the page the browser shows.
 */
public class CollectionFragment extends Fragment {

    /**
     * Backing list of the adapter: refresh clears and refills it, and a delete shrinks it in
     * place, so the adapter always reads the current contents.
     */
    private final List<CollectionItemData> mItems = new ArrayList<>();
    /**
     * Set only when the host context implements the interface; otherwise, and after onDetach, it
     * is null and taps open nothing.
     */
    private CollectionShowInteractionListener mListener;
    private CollectionAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollectionShowInteractionListener) {
            mListener = (CollectionShowInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_collection);
        mEmptyView = (TextView) view.findViewById(R.id.tv_collection_empty);
        mAdapter = new CollectionAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mItems.get(position).url;
                // The enclosing menu is closed before the page opens, even when the URL turns out
                // to be empty.
                if (getParentFragment() instanceof MenuFragment) {
                    ((MenuFragment) getParentFragment()).hideMoreMenu(true);
                }
                // Rows without a URL are ignored, and so are all taps while no listener is
                // attached.
                if (mListener != null && !TextUtils.isEmpty(url)) {
                    mListener.onCollectionItemClick(url);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CollectionItemData item = mItems.get(position);
                DialogHelper.showDeleteCollectionDialog(getActivity(), item.title, new CancelCollectionCallBack() {
                    @Override
                    public void removeCollection() {
                        deleteCollection(item);
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** Reloads the list from the server. */
    public void refresh() {
        // Without a user no request is made and the current rows stay as they are.
        UserInfo userInfo = optUserInfo(getActivity());
        if (userInfo == null) {
            return;
        }
        HttpMethods.getInstance().getCollection(userInfo.getCompanyId(), userInfo.getUuid(), new BaseSubscriberAdapter<CollectionData>() {
            @Override
            public void onNext(CollectionData collectionData) {
                // The list is cleared before the response is checked, so a reply with null data
                // leaves an empty list and shows the empty text.
                mItems.clear();
                if (collectionData != null && collectionData.data != null) {
                    mItems.addAll(collectionData.data);
                }
                showItems();
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    private void showItems() {
        // The reply can arrive before onCreateView or after the view is destroyed; these checks
        // keep the update away from views that do not exist.
        if (mAdapter != null && getView() != null) {
            mAdapter.notifyDataSetChanged();
            // The empty text is toggled here by hand, since this list has no setEmptyView.
            mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void deleteCollection(final CollectionItemData item) {
        UserInfo userInfo = optUserInfo(getActivity());
        if (userInfo == null) {
            return;
        }
        // The item is sent as its Gson JSON text, built from the object the list holds.
        HttpMethods.getInstance().deleteCollection(userInfo.getCompanyId(), userInfo.getUuid(), new Gson().toJson(item),
                new BaseSubscriberAdapter<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                        // Status 1 marks success, and only then is the row dropped locally;
                        // otherwise the row stays and the server's message is shown, or a fixed
                        // fallback text when the reply has none.
                        if (result != null && result.optInt("status") == 1) {
                            mItems.remove(item);
                            showItems();
                        } else {
                            ToastUtils.showToast(result == null ? "删除失败" : result.optString("message", "删除失败"));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showToast(message);
                    }
                });
    }

    /** Stores a page among the user's collections. */
    public static void addCollection(Activity activity, CollectionItemData item) {
        // Static, so it needs no shown list; the user comes from the given activity's intent. A
        // missing user or a null item returns without a request.
        UserInfo userInfo = optUserInfo(activity);
        if (userInfo == null || item == null) {
            return;
        }
        HttpMethods.getInstance().addCollection(userInfo.getCompanyId(), userInfo.getUuid(), new Gson().toJson(item),
                new BaseSubscriberAdapter<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                        // Same status rule as deleteCollection; success only shows a toast and
                        // does not reload any shown list.
                        if (result != null && result.optInt("status") == 1) {
                            ToastUtils.showToast("收藏成功");
                        } else {
                            ToastUtils.showToast(result == null ? "收藏失败" : result.optString("message", "收藏失败"));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showToast(message);
                    }
                });
    }

    private static UserInfo optUserInfo(Activity activity) {
        // A detached fragment passes a null activity, which yields no user.
        if (activity == null) {
            return null;
        }
        MainExtraBean bean = (MainExtraBean) activity.getIntent().getSerializableExtra(MainActivity.EXTRA_MAIN_DATA);
        return bean == null ? null : bean.getUserInfo();
    }

    private class CollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both text fields are set on every call, so no old contents
            // remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
            }
            // An empty title falls back to the URL, so a page saved without a title shows its
            // address in both fields.
            CollectionItemData item = mItems.get(position);
            ((TextView) convertView.findViewById(R.id.tv_collection_title)).setText(
                    TextUtils.isEmpty(item.title) ? item.url : item.title);
            ((TextView) convertView.findViewById(R.id.tv_collection_url)).setText(item.url);
            return convertView;
        }
    }

    /**
     * Implemented by the hosting activity to open a collected URL.
     */
    public interface CollectionShowInteractionListener {
        void onCollectionItemClick(String url);
    }

    /**
     * Handed to the delete dialog; removeCollection runs the server delete for the long-pressed
     * item.
     */
    public interface CancelCollectionCallBack {
        void removeCollection();
    }
}
