/*
 * Shows the signed-in user's friends in collapsible groups. Group names come from the IM SDK's
 * friend groups, and members come from a JSON HTTP request that is sent only after the groups have
 * loaded. loadGroup rebuilds the static friendList and the shared Vo.groupingList from the SDK
 * result and moves the default group to the front, then calls loadFriendList. The httpListener
 * parses the response and files each friend into the group whose name matches its group field, in
 * both lists. Reloads happen when the tab becomes visible, on resume when a flag is set, and when
 * the move screen returns RESULT_OK.
 */
package com.elnero.cloud.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.IMApplication;
import com.elnero.cloud.R;
import com.elnero.cloud.activity.chat.IMChatActivity;
import com.elnero.cloud.activity.friend.FriendInformation;
import com.elnero.cloud.activity.groupManager.GroupManagerActivity;
import com.elnero.cloud.activity.move.MoveActivity;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.cloud.fragment.OnFriendGroupingAdapterListener;
import com.elnero.cloud.fragment.adapter.FriendGroupingAdapter;
import com.elnero.cloud.fragment.bean.FriendBean;
import com.elnero.cloud.fragment.bean.FriendListBean;
import com.elnero.commonality.Vo;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment implements OnFriendGroupingAdapterListener {

    private String TAG = FriendFragment.class.getName();
    private View view = null;
    private RecyclerView recyclerView;
    private FriendGroupingAdapter friendGroupingAdapter;
    /**
     * Static, so it outlives fragment instances and other classes can read it. The adapter holds
     * this same list object, so loads clear and refill it in place instead of assigning a new
     * list.
     */
    public static List<FriendBean> friendList = new ArrayList<>();
    /**
     * Set elsewhere to ask for a reload; onResume resets it to false when it acts on it.
     */
    public static boolean IS_REFRESH = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.friend_fragment, null);
        // initView must run before loadGroup, because the SDK callback calls notifyDataSetChanged
        // on the adapter created there.
        initView();
        loadGroup();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Reloads if either flag is set. Both flags are cleared before loading, so one request
        // causes one reload.
        if (IS_REFRESH || MemberProfileUtil.getInstance().isUpdate()) {
            MemberProfileUtil.getInstance().setUpdate(false);
            IS_REFRESH = false;
            loadGroup();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The profile-update flag is cleared because this unconditional reload already covers
            // it, so onResume won't reload again for the same change.
            MemberProfileUtil.getInstance().setUpdate(false);
            loadGroup();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Counts groups whose member list is null or empty and returns true only when exactly four
     * such groups exist. For example, five groups with four empty give true, and five groups with
     * all empty give false. A null list gives false.
     */
    private boolean isNull() {
        if (friendList == null) {
            return false;
        }
        int sum = 0;
        for (FriendBean listBean : friendList) {
            if (listBean.getList() == null || listBean.getList().size() == 0) {
                sum++;
            }
        }
        return sum == 4;
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.one_friend_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Zero change duration means fold and unfold redraws switch at once, with no cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10 px gap below every item.
                outRect.bottom = 10;
            }
        });
        // The adapter is given the static friendList itself, so the later in-place changes plus
        // notifyDataSetChanged are enough to update the screen.
        friendGroupingAdapter = new FriendGroupingAdapter(getContext(), friendList, this);
        recyclerView.setAdapter(friendGroupingAdapter);
    }

    //加载所有的群
    public void loadGroup() {
        List<String> stringList = new ArrayList<>();
        // This friend-list request only logs its result. The displayed data comes from the group
        // request below and the HTTP call it starts.
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getFriendList==onError");
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                Log.e(TAG, "getFriendList==onSuccess==" + timFriends.toString());
            }
        });
        TIMFriendshipManager.getInstance().getFriendGroups(stringList, new TIMValueCallBack<List<TIMFriendGroup>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "onError: " + i + s);
            }

            @Override
            public void onSuccess(List<TIMFriendGroup> timFriendGroups) {
                // A null result leaves the current lists and adapter as they are and skips the
                // member fetch.
                if (timFriendGroups == null) {
                    return;
                }
                // Both lists are cleared and rebuilt with one entry per SDK group, in SDK order,
                // so groups deleted since the last load don't remain.
                if (friendList.size() != 0) {
                    friendList.clear();
                }
                if (Vo.groupingList != null && Vo.groupingList.size() != 0) {
                    Vo.groupingList.clear();
                }

                for (TIMFriendGroup group : timFriendGroups) {
                    FriendBean bean = new FriendBean();
                    bean.setGroupName(group.getName());
                    // This is the SDK's count for now; the HTTP response later overwrites it with
                    // the number of members actually matched to the group.
                    bean.setGroupNum((int) group.getUserCnt());
                    if (TextUtils.equals("朋友", bean.getGroupName())) {
                        bean.setDefault(true);
                    }
                    friendList.add(bean);

                    // Adds a matching selection entry with the same group name to Vo.groupingList.
                    // Later code matches the two lists by name, not by index, because their orders
                    // differ once the default group is moved.
                    FriendSelectedBean selectedBean = new FriendSelectedBean();
                    selectedBean.setGruopName(group.getName());
                    if (Vo.groupingList != null) {
                        Vo.groupingList.add(selectedBean);
                    }

                }

                // Moves the default group to index 0. For [A, 朋友, B], the loop finds it at i = 1,
                // removes it and reinserts it at the front, giving [朋友, A, B]. The break is needed
                // because the list has just shifted. Vo.groupingList keeps SDK order.
                if (friendList.size() > 1) {
                    for (int i = 0; i < friendList.size(); i++) {
                        FriendBean bean = friendList.get(i);
                        if (TextUtils.equals("朋友", bean.getGroupName())) {
                            friendList.remove(i);
                            friendList.add(0, bean);
                            break;
                        }
                    }


                }

                friendGroupingAdapter.notifyDataSetChanged();
                // Members are fetched only after the groups exist, because the response handler
                // sorts friends into the groups built above.
                loadFriendList();
            }
        });
    }


    /**
     * Handles the friends response. It acts only when code is 200 and result.statusCode is 1; any
     * other response changes nothing. A JSONException stops processing at the point it is thrown
     * and is only printed.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String response) {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        //返回朋友列表

                        for (int i = 0; i < friendList.size(); i++) {
                            // Existing members are removed from every group, in both lists, before
                            // regrouping, so repeated loads don't duplicate friends.
                            if (friendList.get(i).getList() != null && friendList.get(i).getList().size() > 0) {
                                friendList.get(i).getList().clear();
                            }
                        }
                        if (Vo.groupingList != null) {
                            for (FriendSelectedBean selectedBean : Vo.groupingList) {
                                if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                                    continue;
                                }
                                selectedBean.getList().clear();
                            }
                        }

                        // A flat list of parsed friends, later sorted into groups by name.
                        List<FriendListBean> listBeans = new ArrayList<>();
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Skips the signed-in user's own record by comparing its userId
                                // with the stored user id.
                                if (MemberProfileUtil.getInstance().getUsid() == json.getInt("userId")) {
                                    continue;
                                }
                                FriendListBean bean = new Gson().fromJson(json.toString(), FriendListBean.class);
                                if (bean != null) {
                                    // A missing group, or the literal text "null", is mapped to
                                    // the default group so that friend still appears under it.
                                    if (TextUtils.isEmpty(bean.getGroup()) || TextUtils.equals("null", bean.getGroup())) {
                                        bean.setGroup("朋友");
                                    }
                                    listBeans.add(bean);
                                }

                            }

                        }
                        // Each group collects the friends whose group exactly equals its name, and
                        // its count becomes that number. For example, with groups [朋友, Work] and
                        // friends grouped [Work, 朋友, Work], Work gets 2 and 朋友 gets 1. A friend
                        // whose group matches no SDK group is not placed in any group.
                        for (int i = 0; i < friendList.size(); i++) {
                            List<FriendListBean> beanList = new ArrayList<>();
                            for (int j = 0; j < listBeans.size(); j++) {
                                if (friendList.get(i).getGroupName().equals(listBeans.get(j).getGroup())) {
                                    beanList.add(listBeans.get(j));
                                }
                            }
                            friendList.get(i).setList(beanList);
                            friendList.get(i).setGroupNum(beanList.size());
                        }


                        if (Vo.groupingList != null) {

                            // Applies the same name matching to the selection model, copying the
                            // needed fields into FriendSelectedListBean. The thumbnail head image
                            // is stored as headImgUrl.
                            for (int i = 0; i < Vo.groupingList.size(); i++) {
                                List<FriendSelectedListBean> friendSelectedBeans = new ArrayList<>();
                                for (int j = 0; j < listBeans.size(); j++) {
                                    FriendListBean listBean = listBeans.get(j);
                                    if (Vo.groupingList.get(i).getGruopName().equals(listBean.getGroup())) {
                                        FriendSelectedListBean selectedListBean = new FriendSelectedListBean();
                                        selectedListBean.setGroup(listBean.getGroup());
                                        selectedListBean.setHandNum(listBean.getHandNum());
                                        selectedListBean.setHeadImgUrl(listBean.getThumbHeadImg());
                                        selectedListBean.setInFatherFamilyTree(listBean.getInFatherFamilyTree());
                                        selectedListBean.setIntroduction(listBean.getIntroduction());
                                        selectedListBean.setMarkInfo(listBean.getMarkInfo());
                                        selectedListBean.setName(listBean.getName());
                                        selectedListBean.setUserId(listBean.getUserId());
                                        friendSelectedBeans.add(selectedListBean);
                                    }

                                }

                                Vo.groupingList.get(i).setList(friendSelectedBeans);

                            }

                        }

                        // Redraws once, after both lists have their new members and counts.
                        friendGroupingAdapter.notifyDataSetChanged();

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {

        }

    };

    /**
     * Sends the stored token to the friends-info endpoint. AsyncHttpConnect passes the response to
     * httpListener.
     */
    private void loadFriendList() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/friends/info";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.httpListener = httpListener;
        asyncHttpConnect.execute(httpParam);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新加载数据
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Request code 100 is the one used when MoveActivity is opened from a long press, so a
            // successful move reloads groups and members.
            loadGroup();
        }
    }

    @Override
    public void onItemClick(int position, int itemPosition, int function, Object object) {
        // function identifies what was clicked. For 111, object is a FriendBean group; for 222 and
        // 333, it is a FriendListBean friend.
        switch (function) {
            case 111:
                FriendBean bean = (FriendBean) object;
                // Groups with no members can't be folded or unfolded, so the click is ignored.
                if (bean.getList() == null || bean.getList().size() == 0) {
                    return;
                }
                // Flips the group's fold state on the shared bean; the adapter reads it on the
                // redraw below.
                if (!bean.isFold()) {
                    bean.setFold(true);
                } else {
                    bean.setFold(false);
                }
                friendGroupingAdapter.notifyDataSetChanged();
                break;
            /**
             * 跳转聊天列表
             */
            case 222:
                FriendListBean timFriend = (FriendListBean) object;
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(String.valueOf(timFriend.getUserId()));
                // If the friend has a non-empty remark, it becomes the chat title; otherwise the
                // friend's name is used.
                if (timFriend.getMarkInfo() != null && !TextUtils.isEmpty(timFriend.getMarkInfo().getMark())) {
                    chatInfo.setChatName(timFriend.getMarkInfo().getMark());
                } else {
                    chatInfo.setChatName(timFriend.getName());
                }
                chatInfo.setType(TIMConversationType.C2C);
                Intent intent = new Intent(IMApplication.getAppContext(), IMChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                startActivity(intent);
                break;
            case 333:
                FriendListBean timFriend1 = (FriendListBean) object;
                ChatInfo chatInfo1 = new ChatInfo();
                chatInfo1.setId(String.valueOf(timFriend1.getUserId()));
                // Unlike the chat case, the profile screen always gets the plain name, never the
                // remark.
                chatInfo1.setChatName(timFriend1.getName());
                chatInfo1.setType(TIMConversationType.C2C);
                Intent intent1 = new Intent(getActivity(), FriendInformation.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("content", chatInfo1);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemLongClick(View v, int function, int position, Object object) {
        // A long press on a group header (111) opens group management. Any other function opens
        // the move screen for a result, which onActivityResult turns into a reload. Both screens
        // receive the whole static friendList as a Serializable extra; the cast works because the
        // list is an ArrayList.
        if (function == 111) {
            Intent intent = new Intent(getContext(), GroupManagerActivity.class);
            intent.putExtra("group_manager", (Serializable) friendList);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MoveActivity.class);
            intent.putExtra("move_key", (Serializable) friendList);
            startActivityForResult(intent, 100);
        }

    }


}
