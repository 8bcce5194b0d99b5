/*
 * Binds notification rows into a RecyclerView. onBindViewHolder fills the shared nick, avatar and
 * gender views, then uses the bean's inform type to pick one of four private setters, which decide
 * what intro and message show and how the two buttons are labelled. Clicks on the consent button,
 * the refuse button and the whole row go to the OnReturnListener as the bound position plus the
 * codes 1000, 2000 and 3000, so the host decides what each action does.
 */
package com.elnero.cloud.activity.inform.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.inform.bean.InformBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;

import java.util.List;

/**
 * 消息页面（申请传连、申请复制家谱、关注）的RecyclerView适配器
 */
public class InformAdapter extends RecyclerView.Adapter<InformAdapter.InformViewHolder> {
    private Context context;
    /**
     * Backing list owned by the caller; the adapter reads it by position and never changes it.
     */
    private List<InformBean> list;
    /**
     * Receives (position, action code) for every button or row click.
     */
    private OnReturnListener returnListener;

    public InformAdapter(Context context, List<InformBean> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }

    @Override
    public InformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.inform_item, null);
        return new InformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InformViewHolder informViewHolder, int position) {
        InformBean b = list.get(position);
        // Appending an empty string turns any nick value into text, so a null nick shows as the
        // word null.
        informViewHolder.nick.setText(b.getNick() + "");
        // Without a URL the default profile drawable is set explicitly, so a recycled holder never
        // keeps a previous row's avatar.
        if (!TextUtils.isEmpty(b.getUrl())) {
            GlideUtils.loaderHead(b.getUrl(), informViewHolder.picture);
        } else {
            informViewHolder.picture.setImageResource(R.drawable.default_profile);
        }

        // Types 0 to 3 each pick a setter; any other value skips them all, leaving intro, message
        // and button texts as this holder last showed them.
        switch (b.getInformType()) {
            case 0:
                setLinkValue(informViewHolder, b);
                break;
            case 1:
                setAttentionValue(informViewHolder, b);
                break;
            case 2:
                setAuditValue(informViewHolder, b);
                break;
            case 3:
                setRecommendValue(informViewHolder, b);
                break;
        }

        // Gender 1 shows the boy icon; every other value, including 0, shows the girl icon.
        if (b.getGender() == 1) {
            informViewHolder.gender.setImageResource(R.mipmap.boy_icon);
        } else {
            informViewHolder.gender.setImageResource(R.mipmap.girl_icon);
        }
        // Codes are 1000 for consent, 2000 for refuse and 3000 for a row tap; the position
        // reported is the one passed to this bind.
        informViewHolder.consent.setOnClickListener(v ->
                returnListener.onPostDate(position, 1000));
        informViewHolder.refuse.setOnClickListener(v ->
                returnListener.onPostDate(position, 2000));
        informViewHolder.itemView.setOnClickListener(v ->
                returnListener.onPostDate(position, 3000));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout so each bind only sets values.
     */
    class InformViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        ImageView gender;
        TextView nick;
        TextView intro;
        TextView message;
        TextView consent;
        TextView refuse;

        public InformViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.inform_item_picture);
            gender = itemView.findViewById(R.id.inform_item_boy);
            nick = itemView.findViewById(R.id.inform_item_nick);
            intro = itemView.findViewById(R.id.inform_item_desc);
            message = itemView.findViewById(R.id.inform_item_message);
            consent = itemView.findViewById(R.id.inform_item_consent);
            refuse = itemView.findViewById(R.id.inform_item_refuse);
        }
    }

    /**
     * 处理 “申请传连” 的数据
     *
     * @param item   item
     * @param bean 当前消息数据
     */
    private void setLinkValue(InformViewHolder item, InformBean bean) {
        // Builds one sentence from nick and describe, e.g. nick A and describe 父亲 give
        // A申请传连你为TA的父亲.
        item.intro.setText(bean.getNick() + "申请传连你为TA的" + bean.getDescribe());
        item.intro.setVisibility(View.VISIBLE);
        item.message.setVisibility(View.GONE);
        item.consent.setText("同意");
        item.refuse.setText("拒绝");
    }

    /**
     * 处理显示消息内容与群组名的数据
     *
     * @param item   item
     * @param bean 当前消息数据
     */
    private void setAuditValue(InformViewHolder item, InformBean bean) {
        item.consent.setText("同意");
        item.refuse.setText("拒绝");
        item.message.setVisibility(View.GONE);
        item.intro.setVisibility(View.VISIBLE);
        // Message and group name are joined with no separator, e.g. message X and group G show as
        // XG.
        item.intro.setText(bean.getMessage() + bean.getGroupName());
    }

    /**
     * 处理带来源（关注/粉丝/账号/二维码/模糊搜索/推荐）的申请数据
     *
     * @param item   item
     * @param bean 当前消息数据
     */
    private void setAttentionValue(InformViewHolder item, InformBean bean) {
        item.intro.setVisibility(View.VISIBLE);
        // The message line appears only when there is text, so an empty request note takes no
        // space.
        if (TextUtils.isEmpty(bean.getMessage())) {
            item.message.setVisibility(View.GONE);
        } else {
            item.message.setVisibility(View.VISIBLE);
            item.message.setText(bean.getMessage());
        }
        item.consent.setText("同意");
        item.refuse.setText("拒绝");
        // An empty describe, or a last segment matching no case, sets no text here, so intro keeps
        // whatever it held before.
        if (!TextUtils.isEmpty(bean.getDescribe())) {
            // Only the last underscore-separated segment chooses the label, e.g. describe
            // abc_QRCode shows the scan source; a describe without underscores is matched whole.
            String[] arr = bean.getDescribe().split("_");
            switch (arr[arr.length - 1]) {
                case "模糊":
                    item.intro.setText("来源: 模糊搜索");
                    break;
                case "推荐":
                    item.intro.setText("来源: 系统推荐");
                    break;
                case "关注":
                    item.intro.setText("来源: 你的粉丝");
                    break;
                case "粉丝":
                    item.intro.setText("来源: 你的关注");
                    break;
                case "QRCode":
                    item.intro.setText("来源: 扫一扫添加");
                    break;
                case "账号":
                    item.intro.setText("来源: 账号查找");
                    break;
            }
        }
    }

    /**
     * 处理 “申请复制家谱” 的数据
     *
     * @param item   item
     * @param bean 当前消息数据
     */
    private void setRecommendValue(InformViewHolder item, InformBean bean) {
        item.message.setVisibility(View.GONE);
        item.intro.setVisibility(View.VISIBLE);
        // Copy type 2 uses copy/delete buttons, and status 1 there means the other user agreed;
        // other copy types get agree/refuse buttons, where status 0 shows a request and any other
        // status leaves intro blank.
        if (bean.getCopyType() == 2) {
            item.consent.setText("复制");
            item.refuse.setText("删除");
            if (bean.getCopyStatus() == 1) {
                item.intro.setText(bean.getNick() + "同意了你复制家谱的申请");
            } else {
                item.intro.setText("你申请复制" + bean.getNick() + "的家谱");
            }
        } else {
            item.consent.setText("同意");
            item.refuse.setText("拒绝");
            if (bean.getCopyStatus() == 0) {
                item.intro.setText(bean.getNick() + "申请复制你的家谱");
            } else {
                item.intro.setText("");
            }
        }
    }
}
