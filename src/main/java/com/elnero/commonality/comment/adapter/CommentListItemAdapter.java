/*
 * Renders the replies under one comment as lines of the form "name回复name:content", with at most
 * three rows unless showAll is set. A click on a line is reported to the OnReturnListener as
 * (reply index, 404), and a long press as (reply index, 4040).
 */
package com.elnero.commonality.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.bean.UserInfo;
import com.elnero.commonality.comment.bean.CommentListBean;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.FontUtils;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class CommentListItemAdapter extends BaseAdapter {
    private Context context;
    private List<CommentListBean> list;
    private boolean showAll;
    private OnReturnListener returnListener;
    /**
     * The row cap used when showAll is false.
     */
    private int max = 3;

    public CommentListItemAdapter(Context context, boolean showAll, List<CommentListBean> listBeans,OnReturnListener returnListener) {
        this.context = context;
        this.list = listBeans;
        this.showAll = showAll;
        this.returnListener = returnListener;
    }

    @Override
    public int getCount() {
        if(showAll){
            return list.size();
        }else {
            // For example, 5 replies with showAll false gives 3 rows, and 2 replies gives 2.
            return  list.size() > max?max:list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.comment_list_item_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.content = convertView.findViewById(R.id.comment_list_item_item_content);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        CommentListBean bean = list.get(position);
        UserInfo info = bean.getReplyUserInfo();
        UserInfo info1 = bean.getReplyToUserInfo();
        // On each side the extended name is used when it is non-empty, and otherwise the matching
        // UserInfo name. That UserInfo must be non-null in the fallback case.
        showText(TextUtils.isEmpty(bean.getReplyUserInfoExtend())?info.getName():bean.getReplyUserInfoExtend(),TextUtils.isEmpty(bean.getReplyToUserInfoExtend())?info1.getName():bean.getReplyToUserInfoExtend(),bean.getContent(),viewHolder.content);

        viewHolder.content.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position,404);
            }
        });
        viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                returnListener.onPostDate(position,4040);
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                return true;
            }
        });
        return convertView;
    }

    private void showText(String replyName,String replyToName,String content,TextView content_tv){
        // Each name gets its own ClickableSpan covering its full length. Because the span is
        // INCLUSIVE_EXCLUSIVE, text inserted at the start of a name would be covered and text
        // inserted at its end would not.
        SpannableString userName = new SpannableString(replyName);
        SpannableString replyToUserName = new SpannableString(replyToName);
        ClickableSpan span1 = new FontUtils(context,0);
        ClickableSpan span2 = new FontUtils(context,0);
        userName.setSpan(span1, 0, replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        replyToUserName.setSpan(span2, 0, replyToName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The view is cleared first because a recycled TextView still holds the previous reply.
        // The appends below then build the combined styled text.
        content_tv.setText("");
        content_tv.append(userName);
        content_tv.append("回复");
        content_tv.append(replyToUserName);
        content_tv.append(":"+content);
        // A transparent highlight hides the colour normally drawn behind a ClickableSpan while it
        // is being tapped.
        content_tv.setHighlightColor(Color.TRANSPARENT);
    }

    private class ViewHolder{
        TextView content;
    }

}
