/*
 * Builds the rows of a system-notification list from a caller-supplied list of SystemInformBean.
 * getView inflates a row once and caches its child views in a ViewHolder, or reuses a recycled row
 * with its holder. It then fills in the title and time, and calls setViewVisibility to pick which
 * sections show for the bean's message type. A second switch on the same type fills the labels and
 * values of those sections. Because rows are recycled, both switches must list the same types, and
 * every visibility and colour must be set on every bind.
 */
package com.elnero.cloud.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.bean.SystemInformBean;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Date;
import java.util.List;

/**
 * 类名: SystemNotificationAdapter<br/>
 * 功能描述: 系统通知Adapter<br/>
 */
public class SystemNotificationAdapter extends BaseAdapter{

    /**
     * Used to get the layout inflater and to resolve colour resources while binding.
     */
    private Context context;
    /**
     * Held by reference and read on every call, so it must be non-null and indexable for every
     * position the list view asks for.
     */
    private List<SystemInformBean> list;

    public SystemNotificationAdapter(Context context, List<SystemInformBean> list) {
        this.context = context;
        this.list = list;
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
        // The id is just the position, so it does not follow a bean if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the findViewById lookups run
        // only once per inflated row rather than on every bind.
        if (convertView == null) {
            // Inflating against parent without attaching lets the layout's own layout params apply
            // while the list view stays in charge of adding the row.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.system_inform_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.system_inform_base_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.system_inform_base_time);

            viewHolder.one = (TextView) convertView.findViewById(R.id.system_inform_base_one);
            viewHolder.oneText = (TextView) convertView.findViewById(R.id.system_inform_base_one_text);
            viewHolder.two = (TextView) convertView.findViewById(R.id.system_inform_base_two);
            viewHolder.twoText = (TextView) convertView.findViewById(R.id.system_inform_base_two_text);
            viewHolder.three = (TextView) convertView.findViewById(R.id.system_inform_base_three);
            viewHolder.threeText = (TextView) convertView.findViewById(R.id.system_inform_base_three_text);

            viewHolder.oneBackground = (RelativeLayout) convertView.findViewById(R.id.system_inform_base_one_background);
            viewHolder.twoBackground = (RelativeLayout) convertView.findViewById(R.id.system_inform_base_two_background);
            viewHolder.threeBackground = (RelativeLayout) convertView.findViewById(R.id.system_inform_base_three_background);
            viewHolder.timeBackground = (LinearLayout) convertView.findViewById(R.id.system_inform_base_time_background);
            viewHolder.warningBackground = (LinearLayout) convertView.findViewById(R.id.system_inform_base_warning_background);
            viewHolder.warningText = (TextView) convertView.findViewById(R.id.system_inform_base_warning_tv);
            // Keeps the layout's original warning colours so a reused row that was turned red can
            // be put back to normal.
            viewHolder.warningTextColor = viewHolder.warningText.getTextColors();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SystemInformBean bean = list.get(position);
        viewHolder.title.setText(bean.getTitle());
        // getTime is taken as seconds; the long literal keeps the multiply in long, e.g.
        // 1600000000 becomes 1600000000000 ms rather than overflowing int.
        viewHolder.time.setText(DateTimeUtil.getTimeFormatText(new Date(bean.getTime() * 1000L)));
        // Sections are shown or hidden before any text is set, because a reused row still has the
        // visibility left by its previous message type.
        setViewVisibility(viewHolder, bean.getMessageType());

        // Each case here must match a group in setViewVisibility: warning-only types set just the
        // warning text, two-row types fill one and two, three-row types fill all three.
        switch (bean.getMessageType()){
            case 1:
            case 6:
            case 3:
            case 101:
            case 400:
            case 401:
                viewHolder.warningText.setText(bean.getExplain());
                // Only an explain text exactly equal to this failure message is drawn red; any
                // other text, including null, gets the saved default colours back.
                if ("身份识别失败请重试".equals(bean.getExplain())){
                    viewHolder.warningText.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    viewHolder.warningText.setTextColor(viewHolder.warningTextColor);
                }
                break;
            case 4:
                viewHolder.one.setText("退款金额");
                // The money value is concatenated unchanged between the currency sign and the
                // unit, so any formatting or rounding must already be in the bean.
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");
                // Types 4 and 8 show the same fixed status and differ only in the first label.
                viewHolder.twoText.setText("已退款至零钱");
                break;
            case 8:
                viewHolder.one.setText("转账金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");
                viewHolder.twoText.setText("已退款至零钱");
                break;
            case 45:
                viewHolder.one.setText("红包金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");
                viewHolder.twoText.setText("已存入零钱");
                break;
            case 44:
                viewHolder.one.setText("转账金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");
                viewHolder.twoText.setText("已存入零钱");
                viewHolder.three.setText("转账说明");
                viewHolder.threeText.setText(bean.getExplain());
                break;
            case 41:
                viewHolder.one.setText("转账金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");
                // Unlike type 46, the status here is shown as the raw value from the bean.
                viewHolder.twoText.setText(bean.getStatus());
                viewHolder.three.setText("转账说明");
                viewHolder.threeText.setText(bean.getExplain());
                break;
            case 46:
                viewHolder.one.setText("充值金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("当前状态");

                // TextUtils.equals accepts null, so a missing status or any value other than "1"
                // shows the cancelled text.
                if (TextUtils.equals("1",bean.getStatus())){
                    viewHolder.twoText.setText("充值成功");
                }else {
                    viewHolder.twoText.setText("充值已取消");
                }
                break;
            case 42:
                viewHolder.one.setText("收款金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("船票数量");
                // The count is appended as-is with a unit, e.g. a num of 2 reads "2张".
                viewHolder.twoText.setText(bean.getNum() + "张");
                viewHolder.three.setText("付款人");
                viewHolder.threeText.setText(bean.getWho());
                break;
            case 43:
                viewHolder.one.setText("船票数量");
                viewHolder.oneText.setText(bean.getNum() + "张");
                viewHolder.two.setText("赠送方");
                viewHolder.twoText.setText(bean.getWho());
                break;
            case 40:
                viewHolder.one.setText("支付金额");
                viewHolder.oneText.setText("￥ " + bean.getMoney() + "元");
                viewHolder.two.setText("船票数量");
                viewHolder.twoText.setText(bean.getNum() + "张");
                viewHolder.three.setText("收款人");
                viewHolder.threeText.setText(bean.getWho());
                break;
        }

        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * 功能描述: 控制不同类型隐藏Visibility<br/>
     */
    private void setViewVisibility(ViewHolder viewHolder, int messageType){
        // Every group sets all four sections, because a recycled row may come from another group;
        // title and time are never hidden, and a type missing here keeps whatever the reused row
        // had.
        switch (messageType){
            //只显示警告栏
            case 1:
            case 6:
            case 3:
            case 101:
            case 400:
            case 401:
                viewHolder.warningBackground.setVisibility(View.VISIBLE);
                viewHolder.oneBackground.setVisibility(View.GONE);
                viewHolder.twoBackground.setVisibility(View.GONE);
                viewHolder.threeBackground.setVisibility(View.GONE);
                break;
            //隐藏一个Visibility
            case 4:
            case 46:
            case 43:
            case 45:
            case 8:
                viewHolder.oneBackground.setVisibility(View.VISIBLE);
                viewHolder.twoBackground.setVisibility(View.VISIBLE);
                viewHolder.threeBackground.setVisibility(View.GONE);
                viewHolder.warningBackground.setVisibility(View.GONE);
                break;
            //显示Visibility
            case 40:
            case 41:
            case 42:
            case 44:
                viewHolder.oneBackground.setVisibility(View.VISIBLE);
                viewHolder.twoBackground.setVisibility(View.VISIBLE);
                viewHolder.threeBackground.setVisibility(View.VISIBLE);
                viewHolder.warningBackground.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so rebinding a recycled row needs no further
     * lookups.
     */
    private class ViewHolder {
        TextView title;
        TextView time;
        TextView one;
        TextView oneText;
        TextView two;
        TextView twoText;
        TextView three;
        TextView threeText;

        RelativeLayout oneBackground;
        RelativeLayout twoBackground;
        RelativeLayout threeBackground;
        LinearLayout timeBackground;
        LinearLayout warningBackground;
        TextView warningText;
        /**
         * The text colours read from the inflated layout, taken before any bind changes them.
         */
        ColorStateList warningTextColor;
    }

    /**
     * A clickable span that shows a short toast when tapped and draws its text in the theme colour
     * without an underline.
     */
    class TextSpaen extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            ToastUtil.toastShortMessage("不要点我...");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link styling first, so the colour and underline
            // set next override it.
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.theme));
            ds.setUnderlineText(false);
        }
    }

}
