/*
 * ListView that loads, shows and manages the comments for one module. setData must supply the
 * module id and type before loadComment posts a request and refills the shared list from the
 * reply. The adapter draws that list and reports taps through returnListener, which records the
 * tapped positions in location and itemLocation and then starts a reply callback, a full-text
 * toggle, a praise request or a delete dialog. Praise and delete requests capture their target
 * beans before sending, and shared listeners update the list in place. A header with the comment
 * count replaces the empty-state footer when comments exist.
 */
package com.elnero.commonality.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.bean.UserInfo;
import com.elnero.commonality.comment.adapter.CommentListAdapter;
import com.elnero.commonality.comment.bean.CommentBean;
import com.elnero.commonality.comment.bean.CommentListBean;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentView extends ListView {

    private View headerView;
    private View footView;
    private CommentListAdapter adapter;
    private List<CommentBean> list;

    private CommentViewCallBackListener callBackListener; //回调地址
    private String modelId;  //模块Id
    private Integer modelType;  //模块类型

    /**
     * Set by returnListener on every adapter callback. praiseComment and removeComment read
     * location and itemLocation to find their target, so they must run after the tap that set
     * them.
     */
    private int location; //删除的所在评论的位置
    private int itemLocation; //删除的所在回复的位置
    /**
     * Written before each delete dialog opens. removeComment uses its own parameter of the same
     * name, which shadows this field.
     */
    private int type; //是删除评论还是删除回复
    /**
     * Assigned just before the shared praise listener runs, so that listener flips the bean that
     * was tapped when the request started.
     */
    private CommentBean praiseBean; //点赞的评论
    private CommentBean removeBean; //删除的评论
    /**
     * Null means the whole comment in removeBean is deleted. Non-null means only this reply is
     * removed from removeBean's reply list.
     */
    private CommentListBean removeReply; //删除的回复

    public CommentView(Context context) {
        super(context);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Measures with a huge AT_MOST height so the list takes the height of all its rows instead of
     * scrolling, which lets it sit inside a scrolling parent. Shifting Integer.MAX_VALUE right by
     * 2 keeps the size clear of the top two bits, which MeasureSpec uses for the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Called by every constructor. The adapter holds this same list instance, so later changes to
     * list only need notifyDataSetChanged. The footer is added at once, so an empty view shows it
     * before any load.
     */
    private void initView() {
        list = new ArrayList<>();
        adapter = new CommentListAdapter(getContext(), list, returnListener);
        setAdapter(adapter);
        setDivider(null);
        addFooterView();
    }

    public void setCallBackListener(CommentViewCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Only stores the ids; nothing is fetched until loadComment runs.
     */
    public void setData(String modelId, int modelType) {
        this.modelId = modelId;
        this.modelType = modelType;

    }

    private void removeFooterView() {
        if (footView != null) {
            removeFooterView(footView);
            footView = null;
        }
    }

    private void removeHeaderView() {
        if (headerView != null) {
            removeHeaderView(headerView);
            headerView = null;
        }
    }

    /**
     * Does nothing while a header exists, so callers remove the old one first to refresh the
     * count. The span colors only the number: for num 7 the text is the label, a full-width space
     * and 7, and the red span runs from msg1.length() to the end.
     */
    public void addHeaderView(final int num) {
        if (headerView != null) {
            return;
        }
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.comment_list_header, null);

        LinearLayout btn_foot = headerView.findViewById(R.id.comment_list_header_bg);
        TextView textView = headerView.findViewById(R.id.comment_list_header_tv);
        String msg1 = "评论　";
        String msg2 = msg1 + num;
        SpannableString spannableString = new SpannableString(msg1 + num);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), msg1.length(), msg2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        //添加点击事件
        btn_foot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addHeaderView(headerView);
    }

    /**
     * Inflates the empty-state footer at most once; a second call while footView is set returns
     * early.
     */
    public void addFooterView() {
        if (footView != null) {
            return;
        }
        footView = LayoutInflater.from(getContext()).inflate(R.layout.comment_list_footer, null);
        LinearLayout btn_foot = footView.findViewById(R.id.comment_list_null);
        //添加点击事件
        btn_foot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addFooterView(footView);
    }


    /**
     * Asks for comments starting at 1, 50 at most, with the current user's token, and the reply
     * goes to listener. modelId and modelType hold whatever setData last stored, and are null if
     * it was never called.
     */
    public void loadComment() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/community/comments";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("modelId", modelId);
        param.param.add("modelType", modelType);
        param.param.add("start", 1);
        param.param.add("count", 50);
        param.httpListener = listener;
        asyncHttpConnect.execute(param);
    }

    /**
     * Only a code 200 reply is handled, and other codes leave the list untouched. With statusCode
     * 1 the list is rebuilt from data, keeping only entries whose isShow is 1 and whose isDeleted
     * is 0. Any other statusCode empties the list and shows the footer.
     */
    private HttpListener listener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    int statusCode = json.getInt("statusCode");
                    if (statusCode == 1) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            if (js.getInt("isShow") != 1) {
                                continue;
                            }
                            if (js.getInt("isDeleted") != 0) {
                                continue;
                            }
                            CommentBean bean = new Gson().fromJson(js.toString(), CommentBean.class);
                            if (bean != null) {
                                list.add(bean);
                            }
                        }
                        // Both views are removed before the header is re-added, so its count
                        // matches the filtered list. If no entry survives the filter, the header
                        // reads 0 and no footer is shown.
                        removeHeaderView();
                        removeFooterView();
                        addHeaderView(list.size());
                        // Sorting uses CommentBean's own ordering. It runs after the count is
                        // taken and before the adapter is notified.
                        Collections.sort(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        //没有评论
                        list.clear();
                        removeHeaderView();
                        addFooterView();
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A reply that is malformed or lacks a field ends parsing here, with a log entry
                // and a short failure toast.
                e.printStackTrace();
                ToastUtil.shortToast("评论加载失败，请稍后重试");
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * Builds a custom delete confirmation. Type 2 changes the title to the reply wording, and
     * other types keep the layout's title. setContentView follows show() so the custom layout
     * replaces the one the dialog installs when it is first shown.
     */
    private void initDialog(final String commId, final int type) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.comment_list_view_dialog);
        TextView title = alertDialog.findViewById(R.id.comment_list_view_dialog_title);
        TextView cancel = alertDialog.findViewById(R.id.comment_list_view_dialog_cancel);
        TextView confirm = alertDialog.findViewById(R.id.comment_list_view_dialog_config);
        if (type == 2) {
            title.setText("删除此条回复");
        }
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Confirm closes the dialog before sending the delete, using the id and type captured when
        // the dialog opened.
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                alertDialog.dismiss();
                removeComment(commId, type);
            }
        });

    }

    private OnItemReturnListener returnListener = new OnItemReturnListener() {

        @Override
        public void onPostData(int position, int pos, int functionWhat) {

            CommentBean bean = list.get(position);
            UserInfo userInfo = bean.getUserInfo();
            location = position;
            itemLocation = pos;

            switch (functionWhat) {
                case CommentListAdapter.REPLAY_BTN: //评价
                    if (callBackListener != null) {
                        // Passes the comment author's id and the comment id. The name is the
                        // extended user name when one is present, and the plain name otherwise.
                        callBackListener.call(userInfo.getUserId(), bean.getId(), TextUtils.isEmpty(bean.getUserInfoExtend()) ? userInfo.getName() : bean.getUserInfoExtend());
                    }
                    break;
                case CommentListAdapter.SHOW_BTN: //查看全文
                    // Flips the full-text flag on each tap, and then the adapter redraws.
                    if (bean.isShowAll()) {
                        bean.setShowAll(false);
                    } else {
                        bean.setShowAll(true);

                    }
                    adapter.notifyDataSetChanged();
                    break;
                case CommentListAdapter.PRAISE_BTN: //点赞
                    praiseComment(bean.getId());
                    break;
                case CommentListAdapter.LONG_BTN: //删除评论
                    // Deletion is offered only for the current user's own comment. The author id
                    // is compared as a string with the member id plus an empty string.
                    if (!TextUtils.equals(userInfo.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                        return;
                    }
                    type = 1;
                    initDialog(bean.getId(), 1);
                    break;
                // Case 4040 looks up reply pos and opens a type 2 dialog only when that reply's
                // replyUserInfo id matches the current user.
                case 4040: //删除回复
                    CommentListBean listBean = bean.getReplyData().get(pos);
                    if (!TextUtils.equals(listBean.getReplyUserInfo().getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                        return;
                    }
                    type = 2;
                    initDialog(listBean.getId(), 2);
                    break;
                // Case 404 ignores replies whose userId is the current user's. Otherwise it calls
                // back with the replying user's id, the parent comment's id, and that user's
                // extended or plain name.
                case 404: //回复评论
                    CommentListBean commentListBean = bean.getReplyData().get(pos);
                    if (TextUtils.equals(commentListBean.getUserId(), MemberProfileUtil.getInstance().getUsid() + "")) {
                        return;
                    }
                    if (callBackListener != null) {
                        callBackListener.call(commentListBean.getReplyUserInfo().getUserId(), list.get(position).getId(), TextUtils.isEmpty(commentListBean.getReplyUserInfoExtend()) ? commentListBean.getReplyUserInfo().getName() : commentListBean.getReplyUserInfoExtend());
                    }
                    break;
            }
        }
    };

    /**
     * Only code 200 with statusCode 1 changes the bean. The praise state flips and the count moves
     * with it: status 1 with 5 praises becomes status 0 with 4, and status 0 with 4 becomes status
     * 1 with 5.
     */
    private HttpListener praiseHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if(code!=200){
                    return;
                }
                JSONObject json = jsonObject.getJSONObject("result");
                int statusCode = json.getInt("statusCode");
                if (statusCode == 1) {
                    int i = praiseBean.getPraise();
                    if (praiseBean.getPraiseStatus() == 1) {
                        praiseBean.setPraiseStatus(0);
                        praiseBean.setPraise(i - 1);
                    } else {
                        praiseBean.setPraiseStatus(1);
                        praiseBean.setPraise(i + 1);
                    }
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * 点赞，取消点赞
     *
     * @param commentId 评价的id
     */
    private void praiseComment(String commentId) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/community/praise/comment";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("commentId", commentId);
        // The target is read from list at location now, so the update goes to the bean that was
        // tapped even if list changes before the reply arrives.
        final CommentBean target = list.get(location);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // praiseBean is set only when a reply arrives, just before the shared listener
                // reads it.
                praiseBean = target;
                praiseHttpListener.onPostData(data);
            }

            @Override
            public void onError(String msg) {
                praiseHttpListener.onError(msg);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Type 1 deletes a comment and type 2 a reply. For type 2 the reply at itemLocation is
     * captured with its parent now; otherwise reply stays null, which tells the shared listener to
     * drop the whole comment.
     */
    private void removeComment(String commentId, int type) {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/community/remove/comments";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("commentId", commentId);
        httpParam.param.add("type", type);
        final CommentBean target = list.get(location);
        final CommentListBean reply = type == 2 ? target.getReplyData().get(itemLocation) : null;
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                removeBean = target;
                removeReply = reply;
                removeHttpListener.onPostData(data);
            }

            @Override
            public void onError(String msg) {
                removeHttpListener.onError(msg);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    private HttpListener removeHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    int statusCode = json.getInt("statusCode");
                    if (statusCode == 1) {
                        if (removeReply == null) {
                            // Removes by object, so the right comment goes even if its index has
                            // shifted. The header is then rebuilt with the new count, or replaced
                            // by the empty footer when no comments remain.
                            list.remove(removeBean);
                            if (list.size() == 0) {
                                removeHeaderView();
                                addFooterView();
                            } else {
                                removeHeaderView();
                                addHeaderView(list.size());
                            }
                        } else {
                            // Removing a reply leaves the header alone, because the header counts
                            // comments only.
                            removeBean.getReplyData().remove(removeReply);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A statusCode other than 1 shows a failure toast. A code other than 200
                        // does nothing at all.
                        ToastUtil.shortToast("删除失败，请稍后重试");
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

    /**
     * Receives the user being answered, the id of the comment the reply belongs to, and the name
     * to show.
     */
    public interface CommentViewCallBackListener {
        void call(String userId, String eventId, String userName);
    }

}
