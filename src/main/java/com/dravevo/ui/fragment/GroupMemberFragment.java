/*
 * Shows a group's member avatars in a grid and lets the viewer open a member's contact details,
 * invite friends or remove members. The host must hand in the group info through
 * setGroupCreateInfo or setUserData before onStart, which turns the member string into the avatar
 * list (owner first, at most gridSize entries) and builds the adapter. Friend picks come back
 * through onActivityResult, while removals and quits arrive as EventBus events. Each of these
 * paths updates the adapter and the shared group info, then pushes the info or the member count to
 * the host GroupMainPageActivity.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.common.Globals;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.HeadName;
import com.dravevo.model.QuitGroupModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.view.widget.MyGridView;

import io.rong.app.DemoContext;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.adapter.ImageAdapter;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupMemberFragment extends Fragment {
    /**
     * Request code shared by the add and delete pickers, so both picker returns go through the
     * same branch in onActivityResult.
     */
    private static final int REQUEST_FRIEND_LIST = 0x001;
    /**
     * True only when the stored login uuid equals the group's creator id; onStart recomputes it on
     * every start and hands it to the adapter.
     */
    private boolean groupState = true;
    private ImageAdapter imageAdapter;
    /**
     * Group info shared by every path: onStart reads it, both pickers pass its member string and
     * id, and the event and result handlers rewrite it.
     */
    private GroupCreateInfo mApiResult;
    private MyGridView gridView;
    private List<HeadName> data;
    /**
     * Created inside getAvatarList, so the detail lookup in onGridItemClick works only after
     * onStart has built the list.
     */
    private DatabaseUtil dataUtil;
    private SharedPreferences mySharedPreferences;

    // 最多显示的成员头像数量
    private int gridSize = 18;

    private String groupCreateId = "";

    public void setGroupCreateInfo(GroupCreateInfo groupCreateInfo) {
        this.mApiResult = groupCreateInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Private preferences file from which onStart reads the current user's "uuid" to decide
        // owner rights.
        mySharedPreferences = getActivity().getSharedPreferences("ysp_rongCloud",
                Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the root are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.group_member_fragment, null);
        gridView = (MyGridView) view.findViewById(R.id.avatar_grid);
        return view;
    }

    @Override
    public void onStart() {
        // Dereferences mApiResult directly, so a fragment started without group info fails here;
        // the list and adapter are rebuilt on every start.
        groupCreateId = mApiResult.getCreate_user_id();
        data = getAvatarList(mApiResult.getGourpMembers(), groupCreateId);
        if (groupCreateId != null && groupCreateId.equals(mySharedPreferences.getString("uuid", ""))) {
            groupState = true;
        } else {
            groupState = false;
        }
        imageAdapter = new ImageAdapter(getActivity(), data, groupState);
        // A colour of 0 is fully transparent, which hides the grid's default pressed highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(parent, view, position, id);
            }
        });
        super.onStart();
    }

    /**
     * Chooses the action from the position relative to adapter.getSize(): getSize()+1 deletes only
     * when the adapter's state is true, getSize() either leaves remove mode or opens the add
     * picker, and smaller positions open details unless remove mode is on. For example, with
     * getSize() 5, tapping position 5 while removing only turns removing off and redraws.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageAdapter adapter = (ImageAdapter) gridView.getAdapter();
        if (position == adapter.getSize() + 1 && adapter.getState()) {
            // 删除组员
            deleteGroupMember();
        } else if (position == adapter.getSize()) {
            // 添加新成员
            if (adapter.getRemoveState()) {
                adapter.setRemoveState(false);
                adapter.notifyDataSetChanged();
            } else {
                addNewmember();
            }
        } else if (position < adapter.getSize() && !adapter.getRemoveState()) {
            // 查看详细资料
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A member without a stored UserInfo gets no detail screen; the tap is silently
            // ignored.
            UserInfo userInfo = dataUtil.queryUserInfoById(data.get(position).getUuid());
            if (userInfo != null) {
                bundle.putSerializable("userInfo", userInfo);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), DetailContactsActivity.class);
                startActivity(intent);
            }

        }

    }

    private void deleteGroupMember() {
        Intent intent = new Intent(getActivity(),
                FriendListActivity.class);
        intent.putExtra("uuids", mApiResult.getGourpMembers());
        Bundle bundle = new Bundle();
        // Opens the same friend list as adding but with state 3, where adding uses 2, along with
        // the member string and group id.
        bundle.putInt("state", 3);
        intent.putExtra("from", bundle);

        intent.putExtra("gid", mApiResult.getId());
        startActivityForResult(intent, REQUEST_FRIEND_LIST);
    }

    public void addNewmember() {
        // Limits invitations by the group's reported member count; at or above Globals.GROUPMAX
        // only a long toast stating the member limit appears.
        if (mApiResult.getNumber() < Globals.GROUPMAX) {
            Intent intent = new Intent(getActivity(),
                    FriendListActivity.class);
            intent.putExtra("uuids", mApiResult.getGourpMembers());
            Bundle bundle = new Bundle();
            bundle.putInt("state", 2);
            intent.putExtra("from", bundle);

            intent.putExtra("gid", mApiResult.getId());
            startActivityForResult(intent, REQUEST_FRIEND_LIST);
        } else {
            Toast.makeText(getActivity(), "群组成员上限为"
                    + Globals.GROUPMAX
                    + "人", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Parses originalStr as a JSON array of member ids and looks each one up in the local
     * database. The cap applies before lookups: with gridSize 18 and 25 ids only the first 18 are
     * read, and a gridSize of 0 reads all. Ids without a local record are skipped, so the list can
     * be shorter than the cap. A JSONException is logged and whatever was built so far is
     * returned, which is empty if the string itself is not an array.
     */
    public List<HeadName> getAvatarList(String originalStr, String groupCreateId) {
        List<HeadName> list = new ArrayList<HeadName>();
        dataUtil = new DatabaseUtil();
        try {
            JSONArray groupMemIdArray = new JSONArray(originalStr);
            int length = groupMemIdArray.length();

                if (gridSize != 0) {
                    if (length > gridSize) {
                        length = gridSize;
                    }
                }

                for (int i = 0; i < length; i++) {
                    HeadName hName = new HeadName();
                    io.rong.imlib.model.UserInfo userInfo = dataUtil.queryByUuid(groupMemIdArray.getString(i));
                    if(userInfo != null) {
                        hName.setUuid(userInfo.getUserId());
                        hName.setName(userInfo.getName());
                        // The braceless if covers only the avatar line; the owner check below runs
                        // for every member found.
                        if (userInfo.getPortraitUri() != null)
                            hName.setAvatarUri(userInfo.getPortraitUri().toString());
                            // 群主排在第一位
                            if (!TextUtils.isEmpty(userInfo.getUserId()) && userInfo.getUserId().equals(groupCreateId)) {
                                // Moving the owner to index 0 happens only if the owner's id lies
                                // within the first gridSize ids read.
                                list.add(0, hName);
                            } else {
                                list.add(hName);
                            }
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same assignment as setGroupCreateInfo; it does not refresh the grid, which happens on the
     * next onStart.
     */
    public void setUserData(GroupCreateInfo groupCreateInfo) {
        this.mApiResult = groupCreateInfo;
    }

    //群组踢成员删除通知.
    public void onEventMainThread(QuitGroupModel quitGroupModel) {
        // Reloads the group from DemoContext by id instead of using the event's data, refills the
        // adapter the grid already holds and hands the fresh info to the host, which must be a
        // GroupMainPageActivity.
        if(quitGroupModel != null){
            mApiResult = DemoContext.getInstance(getActivity()).getOneResult(quitGroupModel.getGroupId());
            imageAdapter = (ImageAdapter) gridView.getAdapter();
            imageAdapter.clear();
            imageAdapter.add(getAvatarList(mApiResult.getGourpMembers(), mApiResult.getCreate_user_id()));
            ((GroupMainPageActivity) getActivity()).setGroupCreateInfo(mApiResult);
        }
    }

    public void onEventMainThread(YspEvent.DeleteGroupMember event) {
        // Relies on imageAdapter having been built in onStart; the event's uuid string becomes the
        // group's member list.
        mApiResult.setGourpMembers(event.getUuids());
        // The grid holds at most gridSize avatars; the host gets the count of all remaining members.
        data = getAvatarList(event.getUuids(), mApiResult.getCreate_user_id());
        imageAdapter.clear();
        imageAdapter.add(data);

        ((GroupMainPageActivity)getActivity()).setGroupCreateInfo(mApiResult);
        ((GroupMainPageActivity)getActivity()).setGroupNumber(event.getUuids().split(",").length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // newUuids is a comma-separated id list; each id is looked up, appended to the group's
        // member string through StringUtilSub.addNewMemberUuid and collected. The Intent parameter
        // hides the avatar list field named data.
        if (requestCode == REQUEST_FRIEND_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                String newUuids = data.getStringExtra("newUuids");

                String[] uuids = newUuids.split(",");
                List<String> list = Arrays.asList(uuids);

                System.out.println("uuids-Length" + uuids.length);
                HeadName newMember;
                List<HeadName> newMembers = new ArrayList<HeadName>();
                for (String originalUuid : list) {
                    // A new DatabaseUtil per id, which also hides the field of that name.
                    DatabaseUtil dataUtil = new DatabaseUtil();
                    newMember = new HeadName();
                    io.rong.imlib.model.UserInfo userInfo = dataUtil.queryByUuid(originalUuid);
                    newMember.setUuid(userInfo.getUserId());
                    newMember.setName(userInfo.getName());
                    if (userInfo.getPortraitUri() != null)
                        newMember.setAvatarUri(userInfo.getPortraitUri().toString());
                    String result = StringUtilSub.addNewMemberUuid(
                            mApiResult.getGourpMembers(), originalUuid);
                    mApiResult.setGourpMembers(result);
                    newMembers.add(newMember);
                }

                // Only free grid slots are filled: with 16 avatars shown, gridSize 18 and 5 new
                // members, the first 2 are added; at 18 none are, yet the host still gets the full
                // comma-split count below.
                int imageAdapterSize = imageAdapter.getData().size();

                if (imageAdapterSize < gridSize) {
                    if (gridSize - imageAdapterSize < newMembers.size()) {
                        imageAdapter.add(newMembers.subList(0, gridSize - imageAdapterSize));
                    } else {
                        imageAdapter.add(newMembers);
                    }
                }
                ((GroupMainPageActivity) getActivity()).setGroupNumber(mApiResult.getGourpMembers().split(",").length);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
