/*
 * Feeds a RecyclerView from a list of FamilyMultimediaEntity, choosing one of five holder layouts
 * for each item from the entity's own view type and leaving all binding to the holder's
 * setDataSource. The constructor stores the caller's list by reference, so the caller must call
 * the adapter's notify methods after changing that list. An optional click listener, when set
 * before binding, is attached to each bound row and receives the row position and entity.
 */
package com.elnero.cloud.activity.family.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.bean.FamilyMultimediaEntity;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaBaseHolder;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaCheckHolder;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaEssayHolder;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaMusicHolder;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaPhotoHolder;
import com.elnero.cloud.activity.family.holder.FamilyMultimediaVideoHolder;

import java.util.List;

public class FamilyMultimediaAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list, read directly by getItemCount, getItemViewType and onBindViewHolder, so a
     * null list fails on the first of those calls.
     */
    private List<FamilyMultimediaEntity> list;

    /**
     * Null until setClickListener is called; rows bound while it is null get no click handler from
     * this adapter.
     */
    private FamilyMultimediaAdapterOnClickListener clickListener;

    public FamilyMultimediaAdapter(Context context, List<FamilyMultimediaEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        // 0: selectable list item, 1: essay, 2: photo, 3: music, otherwise video
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.family_multimedia_item, parent, false);
            holder = new FamilyMultimediaCheckHolder(view);
        }else if (viewType == 1) {
            View view = inflater.inflate(R.layout.family_multimedia_essay, parent, false);
            holder = new FamilyMultimediaEssayHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.family_multimedia_photo, parent, false);
            holder = new FamilyMultimediaPhotoHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.family_multimedia_music, parent, false);
            holder = new FamilyMultimediaMusicHolder(view);
        } else {
            View view = inflater.inflate(R.layout.family_multimedia_video, parent, false);
            holder = new FamilyMultimediaVideoHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderItem, int position) {

        final FamilyMultimediaEntity entity = list.get(position);
        final FamilyMultimediaBaseHolder holder = (FamilyMultimediaBaseHolder) holderItem;

        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, entity);
                }
            });
        }

        holder.setDataSource(position, entity);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        FamilyMultimediaEntity entity = list.get(position);
        return entity.getViewType();
    }

    /**
     * Call this before the list is shown, since only rows bound afterwards receive the click
     * handler.
     */
    public void setClickListener(FamilyMultimediaAdapterOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface FamilyMultimediaAdapterOnClickListener {
        void onItemClick(int position, FamilyMultimediaEntity entity);
    }
}
