/*
 * Shows pending applications (relation requests, friend requests, group join requests and family
 * copy requests) and lets the user agree, refuse or open a confirmation screen for each one. The
 * "type" argument picks the source: 1 loads friend and group pendencies from the IM SDK, and any
 * other value sends three HTTP GET requests for relation and copy applications. Every loader
 * appends InformBean entries to one shared list behind InformAdapter, and isNull then switches
 * between the list and an empty placeholder. Row actions arrive through returnListener, which
 * records the row in index and pendingBean; HTTP callbacks and onActivityResult later use these to
 * remove the handled entry.
 */
package com.elnero.cloud.activity.inform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.inform.adapter.InformAdapter;
import com.elnero.cloud.activity.inform.bean.InformBean;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.helper.ConversationLayoutHelper;
import com.tencent.qcloud.tim.uikit.utils.PendencyListUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose whole state is the list of application beans plus the position and bean of the
 * row most recently acted on.
 */
public class InformFragment extends BaseFragment {
    private View view = null;
    private RecyclerView recyclerView;
    private InformAdapter adapter;
    /**
     * Shared by every loader and callback and passed to InformAdapter in onCreateView; each change
     * is followed by notifyDataSetChanged or isNull so the rows refresh.
     */
    private List<InformBean> list = new ArrayList<>();
    private String TAG = "InformFragment";

    //  1000 为同意 2000为拒绝,3000 为确认
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(final int position, int function) {
            // Stored before dispatch because refuseApply, refuseCopyApply and removeCopyApply read
            // list.get(index) as soon as they are called.
            index = position;
            final InformBean bean = list.get(position);
            // Kept as an object because onActivityResult removes by identity, so the right entry
            // is removed even if positions shift while the consent screen is open.
            pendingBean = bean;
            Log.e(TAG, "getInformType==" + bean.getInformType() + "---function==" + function);
            switch (bean.getInformType()) {
                //  0为关系申请 1为好友申请 2为群申请 3为家族复制申请
                case 0:
                    switch (function) {
                        case 1000:
                        case 3000:
                            // Agree and confirm both open the consent screen with request code
                            // 100; the row is removed only when that screen returns RESULT_OK.
                            Intent intent = new Intent(getContext(), InformConsentActivity.class);
                            intent.putExtra("bean", bean);
                            startActivityForResult(intent, 100);
                            break;
                        case 2000:
                            // The relation refusal goes to the backend, and the row is removed
                            // only after the server replies with code 200 and statusCode 1.
                            refuseApply(bean.getUserId());
                            break;
                    }
                    break;
                case 2:
                    switch (function) {
                        case 1000:
                            // Only type 2 beans built in getPendency's group callback carry a
                            // TIMGroupPendencyItem, so this path depends on that callback having
                            // run.
                            bean.getItem().accept("", new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    Log.e(TAG, "onError: " + i + s);
                                }

                                @Override
                                public void onSuccess() {
                                    // Removed by object, not by position, because the list may
                                    // have changed while the SDK call was running.
                                    list.remove(bean);
                                    adapter.notifyDataSetChanged();

                                    // Once the last application is handled, the conversation entry
                                    // is removed through ConversationLayoutHelper.
                                    if (list.size() == 0) {
                                        ConversationLayoutHelper.getInstance().removeConversation();
                                    }
                                }
                            });
                            break;
                        case 2000:
                            bean.getItem().refuse("", new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    Log.e(TAG, "onError: " + i + s);
                                }

                                @Override
                                public void onSuccess() {
                                    list.remove(bean);
                                    adapter.notifyDataSetChanged();

                                    if (list.size() == 0) {
                                        ConversationLayoutHelper.getInstance().removeConversation();
                                    }
                                }
                            });
                            break;
                        case 3000:
                            // Confirming a group request opens the group consent screen with
                            // request code 102 instead of answering directly.
                            Intent intent = new Intent(getContext(), InformConsentGroupActivity.class);
                            intent.putExtra("bean", bean);
                            startActivityForResult(intent, 102);
                            break;
                    }
                    break;
                case 1:
                    switch (function) {
                        case 1000:
                        case 3000:
                            Intent intent = new Intent(getContext(), InformConsentActivity.class);
                            intent.putExtra("bean", bean);
                            startActivityForResult(intent, 101);
                            break;
                        case 2000:
                            // Builds a reject response for the requester's identifier; the bean is
                            // dropped only when the SDK result code is 0, and an SDK error leaves
                            // the row in place.
                            TIMFriendResponse response = new TIMFriendResponse();
                            response.setIdentifier(bean.getUserId());
                            response.setResponseType(TIMFriendResponse.TIM_FRIEND_RESPONSE_REJECT);
                            TIMFriendshipManager.getInstance()
                                    .doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
                                        @Override
                                        public void onError(int i, String s) {

                                        }

                                        @Override
                                        public void onSuccess(TIMFriendResult timFriendResult) {
                                            if (timFriendResult.getResultCode() == 0) {
                                                list.remove(bean);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                            break;
                    }
                    break;
                case 3:
                    switch (function) {
                        case 1000:
                        case 3000:
                            // copyType 2 beans come from the "toUserInfo" side of loadCopyApply,
                            // and only state 1 opens InformCopyFamilyActivity (request code 104);
                            // other states do nothing. For copyType 1, state 0 opens the consent
                            // screen with code 103, and any other state shows a toast instead.
                            if (bean.getCopyType() == 2) {
                                if (bean.getCopyStatus() == 1) {
                                    Intent informCopyFamilyActivity = new Intent(getContext(), InformCopyFamilyActivity.class);
                                    informCopyFamilyActivity.putExtra("userId", bean.getUserId());
                                    informCopyFamilyActivity.putExtra("userName", bean.getNick());
                                    startActivityForResult(informCopyFamilyActivity, 104);
                                }
                            } else {
                                if (bean.getCopyStatus() == 0) {
                                    Intent informConsentActivity = new Intent(getContext(), InformConsentActivity.class);
                                    informConsentActivity.putExtra("bean", bean);
                                    startActivityForResult(informConsentActivity, 103);
                                } else {
                                    ToastUtil.toastShortMessage("不可重复操作！");
                                }
                            }
                            break;
                        case 2000:
                            // groupId holds the application "id" read in loadCopyApply. copyType 1
                            // is refused through the handle endpoint, and other copy types are
                            // removed through the remove endpoint.
                            if (bean.getCopyType() == 1) {
                                refuseCopyApply(bean.getGroupId());
                            } else {
                                removeCopyApply(bean.getGroupId());
                            }
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Position of the row last acted on. refuseApply re-resolves it from the captured bean before
     * the shared httpListener removes by position.
     */
    private int index;
    private InformBean pendingBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, and the resulting root is kept in view for initView's
        // lookups.
        view = inflater.inflate(R.layout.inform_fragment, null);
        initView();
        int type = getArguments().getInt("type", 0);
        adapter = new InformAdapter(getContext(), list, returnListener);
        recyclerView.setAdapter(adapter);
        if (type == 1) {
            getPendency();
        } else {
            loadApply();
            loadCopyApply(1);
            loadCopyApply(2);
        }
        return view;
    }

    private LinearLayout nullBackground;
    private TextView nullTextView;

    /**
     * Must run before the adapter is set, because recyclerView is first assigned here. It sets up
     * a one-column grid, and the item decoration adds a one-pixel bottom offset that separates the
     * rows.
     */
    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.inform_item);
        nullBackground = (LinearLayout) view.findViewById(R.id.null_bg);
        nullTextView = (TextView) view.findViewById(R.id.null_tv);
        nullTextView.setText("暂无申请");
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 1;
            }
        });
    }

    /**
     * An empty list hides the RecyclerView and shows the placeholder; otherwise the list is shown
     * and the adapter is told its whole data set changed.
     */
    private void isNull() {
        if (list != null && list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            nullBackground.setVisibility(View.VISIBLE);
        } else {
            nullBackground.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list and then issues two separate IM SDK requests, one for friend pendencies and
     * one for group applications, whose callbacks each append their own beans.
     */
    private void getPendency() {
        list.clear();
        PendencyListUtil.getInstance().getPendencyList(new PendencyListUtil.PendencyCall() {
            @Override
            public void call(List<TIMFriendPendencyItem> l) {
                // Walks backwards so removals don't skip entries. It drops beans without an item,
                // which are the friend beans from an earlier call, while group beans, which always
                // carry their item, are kept.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getItem() == null) {
                        list.remove(i);
                    }
                }
                List<String> stringList = new ArrayList<>();
                // Each friend pendency becomes a bean keyed by the requester's identifier, and the
                // identifiers are collected so their profiles can be fetched in one call.
                for (TIMFriendPendencyItem response : l) {
                    stringList.add(response.getIdentifier());
                    InformBean bean = new InformBean();
                    bean.setUserId(response.getIdentifier());
                    bean.setNick(response.getNickname());
                    bean.setInformType(1);
                    bean.setMessage(response.getAddWording());
                    bean.setDescribe(response.getAddSource());
                    bean.setTime(response.getAddTime());
                    bean.setInformType(response.getType());
                    list.add(bean);
                }
                // With no friend pendencies the placeholder state is settled at once; otherwise
                // isNull runs after loadUserInfo has filled in the profiles.
                if (list == null || list.size() == 0 || stringList.size() == 0) {
                    isNull();
                } else {
                    loadUserInfo(stringList);
                }
            }
        });
        PendencyListUtil.getInstance().loadGroupApply(new PendencyListUtil.GroupPendencyCallBack() {
            @Override
            public void call(List<TIMGroupPendencyItem> pendencyItems) {
                // A null result from the group request leaves the list untouched.
                if (pendencyItems == null) {
                    return;
                }
                List<String> stringList = new ArrayList<>();
                List<String> groupId = new ArrayList<>();
                for (TIMGroupPendencyItem response : pendencyItems) {
                    // Only applications not yet handled become beans, so accepted or refused group
                    // requests never reappear.
                    if (response.getHandledStatus() == TIMGroupPendencyHandledStatus.NOT_HANDLED) {
                        stringList.add(response.getFromUser());
                        groupId.add(response.getGroupId());
                        InformBean bean = new InformBean();
                        bean.setUserId(response.getFromUser());
                        bean.setGroupId(response.getGroupId());
                        bean.setInformType(2);
                        bean.setMessage(response.getRequestMsg());
                        bean.setTime(response.getAddTime());
                        bean.setItem(response);
                        list.add(bean);
                    }
                }
                // Profiles add avatar, gender and nickname to the group beans, and the group
                // lookup adds the group name; each call is skipped when it has nothing to look up.
                if (stringList.size() > 0) loadUserInfo(stringList);
                if (groupId.size() > 0) loadGroupInfo(groupId);
            }
        });

        if (list != null && list.size() == 0) {
            ConversationLayoutHelper.getInstance().removeConversation();
        }
    }

    /**
     * 获取群信息
     *
     * @param l
     */
    private void loadGroupInfo(List<String> l) {
        // Matches each returned group to every type 2 bean with the same group id, so several
        // requests for one group all get its name. On a non-null result the list is shown directly
        // instead of through isNull; errors change nothing.
        TIMGroupManager.getInstance().getGroupInfo(l, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                if (timGroupDetailInfoResults != null) {
                    for (int i = 0; i < timGroupDetailInfoResults.size(); i++) {
                        TIMGroupDetailInfoResult infoResult = timGroupDetailInfoResults.get(i);
                        for (InformBean bean : list) {
                            if (bean.getInformType() == 2 && TextUtils.equals(infoResult.getGroupId(), bean.getGroupId())) {
                                bean.setGroupName(timGroupDetailInfoResults.get(i).getGroupName());
                            }
                        }

                    }
                    nullBackground.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadUserInfo(List<String> l) {
        // Fills avatar and gender for every bean whose userId matches a returned profile. Only
        // group beans take the profile nickname, because the other sources already set a nick.
        // isNull runs after every successful lookup, and errors change nothing.
        TIMFriendshipManager.getInstance().getUsersProfile(l, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile userProfile : timUserProfiles) {
                    for (InformBean bean : list) {
                        if (bean.getUserId().equals(userProfile.getIdentifier())) {
                            bean.setUrl(userProfile.getFaceUrl());
                            bean.setGender(userProfile.getGender());
                            if (bean.getInformType() == 2) {
                                bean.setNick(userProfile.getNickName());
                            }
                        }
                    }
                }
                isNull();
            }
        });
    }

    /**
     * Fetches relation applications with the member token in the query string. The reply must have
     * code 200 and result.statusCode 1; each element of result.data becomes a type 0 bean with the
     * relation name as its description. A missing key throws JSONException, which stops the loop,
     * keeps the beans already appended and skips isNull.
     */
    public void loadApply() {
        String url = "http://203.0.113.10:9501/api/user/apply/relation?" + "token=" + MemberProfileUtil.getInstance().getToken();
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            JSONObject userInfo = object.getJSONObject("relationUserInfo");
                            InformBean bean = new InformBean();
                            bean.setUserId(object.getString("userId"));
                            bean.setNick(userInfo.getString("name"));
                            bean.setUrl(userInfo.getString("thumbHeadImg"));
                            bean.setInformType(0);
                            bean.setGender(userInfo.getInt("sex"));
                            bean.setDescribe(object.getString("relationName"));
                            // created_at is read as a long timestamp and passed straight to the
                            // bean.
                            bean.setTime(object.getLong("created_at"));
                            list.add(bean);
                        }
                        isNull();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
        getAsyncTask.execute(new String[]{url});
    }

    /**
     * type 1 and type 2 query the same endpoint, and type picks whether
     * "fromUserInfo"/"fromUserId" or "toUserInfo"/"toUserId" describe the other party. Entries
     * with state 2 are skipped. Type 1 keeps every other state, while type 2 keeps only state 1.
     * For example, a type 2 entry with state 0 is parsed but never added.
     */
    public void loadCopyApply(final int type) {
        String url = "http://203.0.113.10:9501/api/user/family/application?"
                + "token=" + MemberProfileUtil.getInstance().getToken() + "&type=" + type;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty body is ignored before parsing, so the list and the placeholder stay as
                // they were.
                if (TextUtils.isEmpty(data)) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // An empty data array returns without calling isNull, leaving the
                        // visibility set by whichever loader ran last.
                        if (jsonArray.length() == 0) return;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.getInt("state") != 2) {
                                InformBean bean = new InformBean();
                                bean.setCopyStatus(object.getInt("state"));
                                // The application id is stored in groupId and is later sent as the
                                // "id" parameter when refusing or removing.
                                bean.setGroupId(object.getString("id"));
                                bean.setCopyType(type);
                                bean.setInformType(3);
                                bean.setTime(object.getLong("created_at"));
                                JSONObject userInfo;
                                if (type == 1) {
                                    userInfo = object.getJSONObject("fromUserInfo");
                                    bean.setUserId(object.getString("fromUserId"));
                                } else {
                                    userInfo = object.getJSONObject("toUserInfo");
                                    bean.setUserId(object.getString("toUserId"));
                                }
                                bean.setGender(userInfo.getInt("sex"));
                                bean.setNick(userInfo.getString("realName"));
                                bean.setUrl(userInfo.getString("thumbHeadImg"));
                                if (type == 1) {
                                    list.add(bean);
                                } else if (bean.getCopyStatus() == 1) {
                                    list.add(bean);
                                }
                            }
                        }
                        isNull();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
        getAsyncTask.execute(new String[]{url});
    }


    /**
     * Posts a refusal (agree 0) for the given relation user. The bean at index is captured at
     * request time; when the reply arrives, its current position is looked up again and written
     * back to index before the shared httpListener removes by that position. If the bean is no
     * longer in the list, indexOf gives -1 and the reply is ignored.
     */
    private void refuseApply(String usid) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/handle/relation";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("agree", 0);
        httpParam.param.add("relationUserId", usid);
        final InformBean target = list.get(index);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                index = list.indexOf(target);
                if (index >= 0) {
                    httpListener.onPostData(data);
                }
            }

            @Override
            public void onError(String msg) {
                // Errors are forwarded to the shared listener, whose onError has an empty body.
                httpListener.onError(msg);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }


    /**
     * Refuses a copy application with action 2. The bean is captured before the request so the
     * reply removes that exact object, whatever index holds by then.
     */
    private void refuseCopyApply(String id) {
        final InformBean target = list.get(index);
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/handle/family/application";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("action", 2);
        httpParam.param.add("id", id);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        // After removing the bean, the conversation entry is removed whether or
                        // not other applications remain.
                        list.remove(target);
                        isNull();
                        ConversationLayoutHelper.getInstance().removeConversation();
                    } else {
                        // When statusCode is not 1, the server's "data" string is shown as a toast
                        // and the row stays.
                        ToastUtil.toastShortMessage(json.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Withdraws a copy application by id. It captures the target the same way as refuseCopyApply,
     * and on a failed statusCode it does nothing.
     */
    private void removeCopyApply(String id) {
        final InformBean target = list.get(index);
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/remove/application";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("id", id);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        list.remove(target);
                        isNull();
                        ConversationLayoutHelper.getInstance().removeConversation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        };
        asyncHttpConnect.execute(httpParam);
    }


    /**
     * Shared reply parser for refuseApply; it removes by position, so index must already point at
     * the refused bean. The size check keeps remove(index) from running on an empty list.
     */
    private HttpListener httpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") != 200) {
                    return;
                }
                JSONObject json = jsonObject.getJSONObject("result");
                if (json.getInt("statusCode") == 1) {
                    if (list.size() != 0) {
                        list.remove(index);
                        isNull();
                    }
                    // Checked apart from the removal, so the conversation entry is also removed
                    // when the list was already empty before the reply.
                    if (list.size() == 0) {
                        ConversationLayoutHelper.getInstance().removeConversation();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    list.remove(pendingBean);
                    isNull();
                    break;
            }
        }
    }
}
