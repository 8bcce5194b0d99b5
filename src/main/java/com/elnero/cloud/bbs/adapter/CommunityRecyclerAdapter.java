/*
 * A RecyclerView adapter for community feed entries that picks one of six view holders from each
 * entity's article type. Data arrives through setDataProvider, which takes the provider's list and
 * attaches the adapter back to the provider, or through setDataSource, which merges new entries,
 * removes duplicate model ids and sorts. onBindViewHolder wires click and long-click to the
 * listener with the CLICK and LONG_CLICK codes, then lets the holder lay itself out. Each holder
 * keeps a reference to this adapter.
 */
package com.elnero.cloud.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.cloud.bbs.R;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.holder.CommunityBaseViewHolder;
import com.elnero.cloud.bbs.holder.CommunityEssayViewHolder;
import com.elnero.cloud.bbs.holder.CommunityMusicViewHolder;
import com.elnero.cloud.bbs.holder.CommunityPhotoViewHolder;
import com.elnero.cloud.bbs.holder.CommunityPictureAdvertisingViewHolder;
import com.elnero.cloud.bbs.holder.CommunityVideoAdvertisingViewHolder;
import com.elnero.cloud.bbs.holder.CommunityVideoViewHolder;
import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.bbs.provider.CommunityProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityRecyclerAdapter extends RecyclerView.Adapter implements CommunityRecyclerAdapterInterface {
    private Context context;
    private CommunityRecyclerAdapterListener adapterListener;
    private int communityType;
    /**
     * setDataProvider assigns whatever list the provider's getDataSource returns, so after that
     * call this field is that list object.
     */
    private List<CommunityEntity> list = new ArrayList<>();

    public CommunityRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == CommunityParameter.COMMUNITY_ESSAY) {
            View view = inflater.inflate(R.layout.community_essay, parent, false);
            holder = new CommunityEssayViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_PHOTO) {
            View view = inflater.inflate(R.layout.community_photo, parent, false);
            holder = new CommunityPhotoViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_MUSIC) {
            View view = inflater.inflate(R.layout.community_music, parent, false);
            holder = new CommunityMusicViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_VIDEO) {
            View view = inflater.inflate(R.layout.community_video, parent, false);
            holder = new CommunityVideoViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING) {
            View view = inflater.inflate(R.layout.community_picture_advertising, parent, false);
            holder = new CommunityPictureAdvertisingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.community_video_advertising, parent, false);
            holder = new CommunityVideoAdvertisingViewHolder(view);
        }
        ((CommunityBaseViewHolder) holder).setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommunityEntity entity = getItem(position);
        CommunityBaseViewHolder vh = (CommunityBaseViewHolder) holder;
        // The entity and position are captured at bind time. Without a listener, no click handlers
        // are attached.
        if (adapterListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterListener.onItemClick(CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK, entity, position);
                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapterListener.onItemLongClick(CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_LONG_CLICK, entity, position);
                    // Returning false leaves the long click unconsumed, so Android can still
                    // deliver the normal click when the touch ends.
                    return false;
                }
            });
        }
        vh.layoutViews(entity, position);
    }

    @Override
    public int getItemViewType(int position) {
        // getArticle must return one of the item view type codes, because onCreateViewHolder
        // chooses the layout from this value.
        return list.get(position).getArticle();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void setDataProvider(CommunityProvider provider) {
        // A provider with null or empty data leaves the current rows in place, but its type is
        // still copied, the adapter is still attached and a refresh is still signalled.
        if (provider != null && (provider.getDataSource() != null && provider.getDataSource().size() != 0)) {
            list = provider.getDataSource();
        }
        if (provider != null) {
            this.communityType = provider.getCommunityType();
            provider.attachAdapter(this);
        }
        notifyDataSetChanged();
    }

    public void setCommunityType(int communityType) {
        this.communityType = communityType;
    }

    /**
     * New entries are appended, then a HashMap keyed by modelId keeps the first entry seen for
     * each id, so existing rows win over incoming ones with the same id. HashMap order is
     * arbitrary, so the sort restores order using CommunityEntity's natural ordering. For example,
     * [A1, B1] plus [B2, C] gives A1, B1 and C in sorted order.
     */
    public void setDataSource(List<CommunityEntity> data) {
        if (data == null) {
            return;
        }
        list.addAll(data);
        Map<String, CommunityEntity> map = new HashMap<>();
        for (CommunityEntity entity : list) {
            if (!map.containsKey(entity.getModelId())) {
                map.put(entity.getModelId(), entity);
            }
        }
        list.clear();
        list.addAll(map.values());
        Collections.sort(list);
        notifyDataSetChanged();
    }

    public CommunityRecyclerAdapterListener getAdapterListener() {
        return adapterListener;
    }

    @Override
    public List<CommunityEntity> getDataSource() {
        return list;
    }

    @Override
    public void setAdapterListener(CommunityRecyclerAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public CommunityEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public void addItem(CommunityEntity entity) {
        list.add(entity);
        notifyDataSetChanged();
    }

    @Override
    public boolean removeItem(CommunityEntity entity) {
        // Returns false only when the list is empty, and true otherwise even if the entity was
        // absent. Neither removal calls notify, so the caller must refresh the view.
        if (list.size() == 0) {
            return false;
        }
        list.remove(entity);
        return true;
    }

    @Override
    public boolean removeItem(int position) {
        if (list.size() == 0) {
            return false;
        }
        list.remove(position);
        return true;
    }

    /**
     * Replaces the first entry with the same modelId at the same index and refreshes only when a
     * match was found; with no match the list is unchanged.
     */
    public void updateItem(CommunityEntity entity) {
        boolean isUpdate = false;
        for (int i = 0; i < list.size(); i++) {
            CommunityEntity obj = list.get(i);
            if (TextUtils.equals(obj.getModelId(), entity.getModelId())) {
                list.remove(i);
                list.add(i, entity);
                isUpdate = true;
                break;
            }
        }
        if (isUpdate) {
            notifyDataSetChanged();
        }
    }

    public int getCommunityType() {
        return communityType;
    }
}
