/*
 * Shows the picked media in a RecyclerView, one photo-item row each, with a video thumbnail loaded
 * through GlideUtils from the entry's path. Taps on a row's delete view or its thumbnail both go
 * to the single OnReturnListener with the bound position and a code that tells the two apart, so
 * the caller owns the list and decides what each tap does. setRemove switches on a mode that hides
 * the delete views of rows bound after it.
 */
package com.elnero.cloud.activity.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.gy.yongyong.media.selector.entity.MediaEntity;

import java.util.List;

public class VideoUploadAdapter extends RecyclerView.Adapter<VideoUploadAdapter.VideoUploadViewHolder> {
    
    private List<MediaEntity> list;
    private Context context;
    private OnReturnListener returnListener;
    /**
     * When true, onBindViewHolder sets the delete view of each row it binds to GONE.
     */
    private boolean isRemove;

    public VideoUploadAdapter(Context context, List<MediaEntity> list, OnReturnListener returnListener) {
        this.context = context;
        this.list = list;
        this.returnListener = returnListener;
    }
    
    @Override
    public VideoUploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false);
        return new VideoUploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoUploadViewHolder holder, final int position) {
        MediaEntity videoBean = list.get(position);
        GlideUtils.loadVideo(context, videoBean.getPath(), holder.imageView, null);
        
        if (isRemove){
            holder.del.setVisibility(View.GONE);
        }
        
        holder.del.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Code 10000 marks a delete tap and 20000 below marks a thumbnail tap; both pass
                // the position captured when this row was bound.
                returnListener.onPostDate(position, 10000);
            }
        });
        
        holder.imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(position, 20000);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return list.size() == 0 ? 0 : list.size();
    }
    
    /**
     * Only rows bound after this call read the new value, so rows already on screen change only
     * once they are bound again.
     */
    public void setRemove(boolean remove) {
        isRemove = remove;
    }
    
    public class VideoUploadViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView del;
        public VideoUploadViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photo_item_img);
            del = itemView.findViewById(R.id.photo_item_del);
        }
    }
}
