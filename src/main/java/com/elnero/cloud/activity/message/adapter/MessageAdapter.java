/*
 * Turns a list of DynamicMessageBean notices into RecyclerView rows. Each row shows who commented
 * on or liked an article, when it happened, the article title and, for comments, the comment text.
 * onCreateViewHolder inflates message_item and caches its child views in a DynamicViewHolder, and
 * onBindViewHolder fills those views from the bean at that position. A tap on a row goes back to
 * the OnReturnListener given to the constructor, so the list owner decides what happens next.
 */
package com.elnero.cloud.activity.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.message.bean.DynamicMessageBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so the owner must call the adapter's notify methods after
     * changing it. It must not be null, because getItemCount reads its size directly.
     */
    private List<DynamicMessageBean> list;
    private OnReturnListener returnListener;

    public MessageAdapter(Context context, List<DynamicMessageBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
        return new DynamicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        DynamicMessageBean bean = list.get(position);
        // The poster info may be absent. Every branch below still writes the photo and the
        // nickname, so a recycled holder never keeps the previous row's user.
        DynamicMessageBean.commentPraiseUserInfo info = bean.getCommentPraiseUserInfo();
        if (viewHolder instanceof DynamicViewHolder) {
            DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) viewHolder;
            dynamicViewHolder.time.setText(DateUtil.getTime(bean.getCommentPraiseDate()));
            if (info != null) {
                if (!TextUtils.isEmpty(info.getThumbHeadImg())) {
                    GlideUtils.loader(info.getThumbHeadImg(), dynamicViewHolder.photo);
                } else {
                    dynamicViewHolder.photo.setImageResource(R.drawable.default_profile);
                }
                // The nickname prefers userInfoExtend and falls back to the info's name only when
                // userInfoExtend is null or empty.
                if (!TextUtils.isEmpty(bean.getUserInfoExtend())) {
                    dynamicViewHolder.nick.setText(bean.getUserInfoExtend());
                } else {
                    dynamicViewHolder.nick.setText(info.getName());
                }
            } else {
                dynamicViewHolder.photo.setImageResource(R.drawable.default_profile);
                dynamicViewHolder.nick.setText("");
            }
            // Any value other than exactly comment, including null, is shown as a like.
            if (TextUtils.equals("comment", bean.getComment())) {
                dynamicViewHolder.type.setText("评论了你");
                // String concatenation turns a null commentPraiseContent into the text null after
                // the prefix.
                String commentText = "评论:" + bean.getCommentPraiseContent();

                SpannableString spannableString = new SpannableString(commentText);

                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1a70db"));

                // The span covers indices 0 up to but not including 2, so only the two-character
                // label before the colon is drawn in #1a70db. For content hi, the text has five
                // characters and only the first two are coloured.
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dynamicViewHolder.comment.setText(spannableString);
                dynamicViewHolder.commentBackground.setVisibility(View.VISIBLE);
            } else {
                dynamicViewHolder.type.setText("赞了你");
                // Hiding the comment block here matters because holders are reused: a like row
                // bound after a comment row would otherwise still show the old comment.
                dynamicViewHolder.commentBackground.setVisibility(View.GONE);
            }
            // Prefixing an empty string makes a null title display as the text null.
            dynamicViewHolder.content.setText("" + bean.getTitle());
            // A new listener is set on every bind and replaces the one left from the row this
            // holder showed before. It reports the position captured at bind time together with
            // the fixed code 1111.
            dynamicViewHolder.background.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    returnListener.onPostDate(position, 1111);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding needs no findViewById calls. All
     * fields are filled in the constructor from ids in message_item.
     */
    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        //头像
        ImageView photo;
        //昵称
        TextView nick;
        //评论点赞回复
        TextView type;
        //评论内容
        TextView comment;
        //文章标题
        TextView content;
        //评论时间
        TextView time;
        //背景
        LinearLayout background;
        /**
         * Container of the comment text, visible only for comment notices.
         */
        LinearLayout commentBackground;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            this.nick = itemView.findViewById(R.id.message_item_nick);
            this.type = itemView.findViewById(R.id.message_item_type);
            this.time = itemView.findViewById(R.id.message_item_time);
            this.content = itemView.findViewById(R.id.message_item_content);
            this.comment = itemView.findViewById(R.id.message_item_comment);
            this.photo = itemView.findViewById(R.id.message_item_photo);
            this.background = itemView.findViewById(R.id.message_item_background);
            this.commentBackground = itemView.findViewById(R.id.message_item_comment_bg);
        }
    }
}
