package com.elnero.cloud.multimedia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.multimedia.MultimediaKit;
import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.holder.MultimediaBaseViewHolder;
import com.elnero.cloud.multimedia.holder.MultimediaEssayViewHolder;
import com.elnero.cloud.multimedia.holder.MultimediaMusicViewHolder;
import com.elnero.cloud.multimedia.holder.MultimediaPhotoViewHolder;
import com.elnero.cloud.multimedia.holder.MultimediaVideoViewHolder;
import com.elnero.cloud.multimedia.view.MultimediaProvider;
import com.elnero.cloud.multimedia.view.MultimediaViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Feeds a RecyclerView with a mixed list of MultimediaEntity items, where each entity's getType
 * picks the layout and holder: essay, photo, music, or video for any other value. Data arrives
 * through setDataProvider, which takes the provider's list, sorts it in place and attaches this
 * adapter to the provider. addItem and removeItem then edit that same list. Each holder gets a
 * back-reference to the adapter and draws its entity in layoutViews, while the listener receives
 * background clicks tagged MULTIMEDIA_ADAPTER_BACKGROUND.
 */
public class MultimediaAdapter extends RecyclerView.Adapter implements MultimediaAdapterInterface {
    /**
     * 多媒体适配器背景点击
     */
    public static final int MULTIMEDIA_ADAPTER_BACKGROUND = 0;
    /**
     * 多媒体适配器上拉
     */
    public static final int MULTIMEDIA_ADAPTER_PULL = 101;

    /**
     * 数据源
     * */
    private List<MultimediaEntity> list = new ArrayList<MultimediaEntity>();
    /**
     * 点击监听
     * */
    private MultimediaViewListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with MultimediaKit's context rather than the parent's, so MultimediaKit must
        // hold a context before any view is created.
        LayoutInflater inflater = LayoutInflater.from(MultimediaKit.getContext());
        RecyclerView.ViewHolder multimediaBaseViewHolder = null;

        // 1 文章，2 图片，3 音乐，其余为视频
        if (viewType == MultimediaEntity.ESSAY_HOLDER){
            View layout = inflater.inflate(R.layout.essay_layout, viewGroup, false);
            multimediaBaseViewHolder = new MultimediaEssayViewHolder(layout);

        }else if (viewType == MultimediaEntity.PHOTO_HOLDER){
            View layout = inflater.inflate(R.layout.photo_layout, viewGroup, false);
            multimediaBaseViewHolder = new MultimediaPhotoViewHolder(layout);

        }else if (viewType == MultimediaEntity.MUSIC_HOLDER){
            View layout = inflater.inflate(R.layout.music_layout, viewGroup, false);
            multimediaBaseViewHolder = new MultimediaMusicViewHolder(layout);

        }else {
            View layout = inflater.inflate(R.layout.video_layout, viewGroup, false);
            multimediaBaseViewHolder = new MultimediaVideoViewHolder(layout);
        }
        ((MultimediaBaseViewHolder) multimediaBaseViewHolder).setAdapter(this);
        return multimediaBaseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final MultimediaEntity entity = getItem(position);

        MultimediaBaseViewHolder baseHolder = (MultimediaBaseViewHolder) viewHolder;
        // Click listeners are attached only if a listener is set at bind time; rows bound before
        // setListener keep no handlers until rebound.
        if (listener != null) {
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onItemClick(MULTIMEDIA_ADAPTER_BACKGROUND, entity, position);
                }
            });
            baseHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(MULTIMEDIA_ADAPTER_BACKGROUND, entity, position);
                    // Returning false leaves the long press marked as not consumed.
                    return false;
                }
            });
        }

        // The holder draws the entity after the click handlers are in place.
        baseHolder.layoutViews(entity, position);

    }

    @Override
    public int getItemViewType(int position) {
        // This type value is the viewType that onCreateViewHolder switches on.
        return list.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MultimediaEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public void setDataProvider(MultimediaProvider provider) {
        // A null provider or a null data source keeps the current list.
        if (provider != null && provider.getDataSource() != null) {
            // 拿到传递过来的数据源
            list = provider.getDataSource();
        }
        if(list.size()>0){
            // Sorts the provider's own list, since the adapter keeps that same reference;
            // MultimediaEntity's ordering decides the row order.
            Collections.sort(list);
        }
        if (provider != null && provider instanceof MultimediaProvider) {
            // Attaching lets the provider reach this adapter.
            provider.attachAdapter(this);
        }

        this.notifyDataSetChanged();
    }

    /**
     * 判断数据是否为空
     */
    public boolean isEmpty() {
        // Treats a null list as empty.
        return list==null ? true : list.size() == 0;
    }

    public MultimediaViewListener getListener() {
        return listener;
    }

    /**
     * 设置监听器
     */
    public void setListener(MultimediaViewListener listener) {
        this.listener = listener;
    }

    /**
     * The position must be between 0 and the list size, or list.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, MultimediaEntity entity) {
        list.add(position,entity);
        notifyItemInserted(position);
        this.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An empty list returns early; otherwise the position must be a valid index.
        if (list.size()==0)return;
        list.remove(position);
        notifyItemRemoved(position);
        this.notifyDataSetChanged();
    }
}
