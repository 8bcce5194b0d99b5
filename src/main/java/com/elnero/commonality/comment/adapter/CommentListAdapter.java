/*
 * Binds a list of comments to rows, each showing the author's display name, time, praise count and
 * state, text, avatar and a nested reply list filled by CommentListItemAdapter. A click on a row's
 * reply button, reply total or praise area, or a long press on the row background, is passed to
 * the OnItemReturnListener as onPostData(position, 0, code) with one of the four codes below.
 * Clicks inside the nested reply list come back through a per-row OnReturnListener, which adds the
 * outer row position so the listener receives (row, reply index, function).
 */
package com.elnero.commonality.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.bean.UserInfo;
import com.elnero.commonality.comment.bean.CommentBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.utils.TextNumUtil;
import com.elnero.commonality.view.CircleImageView;
import com.elnero.commonality.view.ExpandListView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    //点击回复事件
    public final static int  REPLAY_BTN = 1000;
    //点击展开所有回复
    public final static int  SHOW_BTN = 2000;
    //点击赞
    public final static int  PRAISE_BTN = 3000;
    //长按
    public final static int  LONG_BTN = 4000;

    private Context context;
    /**
     * Kept by reference, so getCount and getView read the caller's list directly and show its
     * changes after notifyDataSetChanged.
     */
    private List<CommentBean> list;
    /**
     * Must be non-null whenever a row can be clicked, because every click and long press handler
     * calls it without a check.
     */
    private OnItemReturnListener itemReturnListener;

    public CommentListAdapter(Context context, List<CommentBean> list,OnItemReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.itemReturnListener = returnListener;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // A holder is built once for each newly inflated row and stored as its tag, so recycled
        // convertViews skip the findViewById lookups.
        ViewHolder viewHolder;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.circleImageView = convertView.findViewById(R.id.comment_list_item_photo);
            viewHolder.nick = convertView.findViewById(R.id.comment_list_item_nick);
            viewHolder.time = convertView.findViewById(R.id.comment_list_item_time);
            viewHolder.content = convertView.findViewById(R.id.comment_list_item_content);
            viewHolder.reply = convertView.findViewById(R.id.comment_list_item_reply);
            viewHolder.praise = convertView.findViewById(R.id.comment_list_item_praise_text);
            viewHolder.praiseIcon = convertView.findViewById(R.id.comment_list_item_praise_icon);
            viewHolder.praiseBackground = convertView.findViewById(R.id.comment_list_item_praise_background);
            viewHolder.total = convertView.findViewById(R.id.comment_list_item_reply_total);
            viewHolder.listView = convertView.findViewById(R.id.comment_list_item_reply_item);
            viewHolder.totalBackground = convertView.findViewById(R.id.comment_list_item_reply_total_background);
            viewHolder.background = convertView.findViewById(R.id.comment_list_item_background);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Built again on each bind so that it captures this row's position. For example, tapping
        // the second reply of row 5 makes the nested adapter send (1, 404), and this wrapper turns
        // that into onPostData(5, 1, 404).
        OnReturnListener returnListener  = new OnReturnListener() {
            @Override
            public void onPostDate(int pos, int function) {
                itemReturnListener.onPostData(position,pos,function);
            }
        };

        CommentBean bean = list.get(position);

        UserInfo userInfo = bean.getUserInfo();
        String user_extend = bean.getUserInfoExtend();
        // A non-empty extended name takes priority over the user's name. userInfo is dereferenced
        // on the empty path and again for the avatar below, so it must not be null.
        if(!TextUtils.isEmpty(user_extend)){
            viewHolder.nick.setText(bean.getUserInfoExtend());
        }else {
            viewHolder.nick.setText(userInfo.getName());
        }
        viewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
        viewHolder.praise.setText(TextNumUtil.numToString(bean.getPraise()));
        viewHolder.content.setText(bean.getContent());

        // The default drawable is set explicitly because a recycled row would otherwise keep the
        // previous comment's avatar.
        if(!TextUtils.isEmpty(userInfo.getThumbHeadImg())){
            GlideUtils.loaderHead(userInfo.getThumbHeadImg(),viewHolder.circleImageView);
        }else {
            viewHolder.circleImageView.setImageResource(R.drawable.default_profile);
        }

        //0未赞 1已赞
        if(bean.getPraiseStatus() == 1){
            viewHolder.praiseIcon.setImageResource(R.drawable.praise_red);
            viewHolder.praise.setTextColor(context.getResources().getColor(R.color.red_package));
        }else {
            viewHolder.praiseIcon.setImageResource(R.drawable.praise_icon);
            viewHolder.praise.setTextColor(context.getResources().getColor(R.color.black));
        }

        // A new nested adapter is created on every bind. The bean's showAll flag decides whether
        // it lists every reply or only the first three.
        if(bean.getReplyData() == null || bean.getReplyData().size() == 0){
            viewHolder.listView.setVisibility(View.GONE);
        }else {
            viewHolder.listView.setVisibility(View.VISIBLE);
            CommentListItemAdapter itemAdapter = new CommentListItemAdapter(context,bean.isShowAll(),bean.getReplyData(),returnListener);
            viewHolder.listView.setAdapter(itemAdapter);
        }

        // The total is shown only above three replies, which matches the nested adapter's cap of
        // three. For example, 5 replies shows "共5条回复", while 3 replies hides the total.
        if(bean.getReplyData() != null && bean.getReplyData().size() > 3){
            viewHolder.total.setText("共"+bean.getReplyData().size()+"条回复");
            viewHolder.totalBackground.setVisibility(View.VISIBLE);
        }else {
            viewHolder.totalBackground.setVisibility(View.GONE);
        }

        // The listeners are reassigned on every bind so that a recycled view reports the row it
        // currently shows, not the row it was first built for.
        viewHolder.reply.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                itemReturnListener.onPostData(position,0,REPLAY_BTN);
            }
        });

        viewHolder.total.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                itemReturnListener.onPostData(position,0,SHOW_BTN);
            }
        });

        viewHolder.praiseBackground.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                itemReturnListener.onPostData(position,0,PRAISE_BTN);
            }
        });

        viewHolder.background.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemReturnListener.onPostData(position,0,LONG_BTN);
                // Returning false leaves the long press unconsumed, so the view system may go on
                // to handle it.
                return false;
            }
        });
        return convertView;
    }

    private class ViewHolder{
        CircleImageView circleImageView;
        TextView nick,time,praise,content,reply,total;
        ImageView praiseIcon;
        LinearLayout praiseBackground,totalBackground,background;
        ExpandListView listView;
    }
}
