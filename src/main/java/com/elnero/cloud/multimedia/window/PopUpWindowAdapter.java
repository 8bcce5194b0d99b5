/*
 * Supplies the rows of the popup action list, where each PopUpWindowEntity becomes one text row
 * styled from its title and its color resource ids. Rows are recycled through a holder kept in the
 * view's tag. A tap on a row hands its entity to the listener that was set beforehand.
 */
package com.elnero.cloud.multimedia.window;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.cloud.multimedia.R;

import java.util.List;

public class PopUpWindowAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount and getItem read it without a check.
     */
    private List<PopUpWindowEntity> list;
    private OnPopUpWindowListener listener;

    public PopUpWindowAdapter(List<PopUpWindowEntity> list) {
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
        // The position doubles as the id; entity ids are not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*复用convertView*/
        PopUpWindowViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with the context from MultimediaKit rather than the parent's context.
            convertView = LayoutInflater.from(MultimediaKit.getContext()).inflate(R.layout.pop_up_window_item, parent, false);
            viewHolder = new PopUpWindowViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.pop_up_window_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PopUpWindowViewHolder) convertView.getTag();
        }
        final PopUpWindowEntity entity = list.get(position);
        // Title and colors are applied only when set. An empty title or a 0 color resource leaves
        // the text view as it was, and on a recycled row that means the previous row's value.
        if (!TextUtils.isEmpty(entity.getTitle())) {
            viewHolder.textView.setText(entity.getTitle());
        }
        if (entity.getTextColor() != 0) {
            viewHolder.textView.setTextColor(MultimediaKit.getContext().getResources().getColor(entity.getTextColor()));
        }
        if (entity.getBackgroundColor() != 0) {
            viewHolder.textView.setBackgroundColor(MultimediaKit.getContext().getResources().getColor(entity.getBackgroundColor()));
        }

        // The listener is captured when the row is bound, so it must be set before rows are drawn.
        // If it is null at that point, the row gets no click handler.
        if (listener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCallBank(entity);
                }
            });
        }
        return convertView;
    }

    public void setListener(OnPopUpWindowListener listener) {
        this.listener = listener;
    }

    class PopUpWindowViewHolder {
        TextView textView;
    }

}
