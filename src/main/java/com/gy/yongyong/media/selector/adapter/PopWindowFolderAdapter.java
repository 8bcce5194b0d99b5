/*
 * Lists media folders, one row each with the folder name, a thumbnail of its first item at size
 * 50, and a circle icon showing its checked flag. setDateSource replaces the rows, and
 * onBindViewHolder draws each one. A tap on a row, but only when a listener is set, unchecks every
 * folder, checks the tapped one, redraws all rows and passes that folder's name and media list to
 * the listener. The checked flag is kept on the folder entities, so it is shared with the code
 * that supplied them.
 */
package com.gy.yongyong.media.selector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.entity.MediaFolderEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:folderPopWindow
 */

public class PopWindowFolderAdapter extends RecyclerView.Adapter<PopWindowFolderAdapter.PopWindowViewHolder> {

    /**
     * The adapter keeps its own list object, but the entities in it are the caller's.
     */
    private List<MediaFolderEntity> list = new ArrayList<>();

    private Context context;

    public PopWindowFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PopWindowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.media_selector_pop_window_item,
                viewGroup, false);
        return new PopWindowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PopWindowViewHolder viewHolader, int i) {
        // The entity is final so that the click listener below captures this row's folder rather
        // than reading the position again later.
        final MediaFolderEntity entity = list.get(i);
        viewHolader.folderName.setText(entity.getName());
        GlideKitImpl.getInstance().loaderThumbnail(entity.getFirstPath(), 50, viewHolader.folderImage);

        if(entity.isChecked()){
            viewHolader.folderCheck.setImageResource(R.drawable.selector_circle_icon);
        }else {
            viewHolader.folderCheck.setImageResource(R.drawable.unselector_circle_icon);
        }

        viewHolader.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing at all, and the checked icons stay as
                // they were.
                if (null != folderListener) {
                    // Single choice: all folders are cleared before the tapped one is set.
                    // notifyDataSetChanged then redraws every row's icon, not only the two that
                    // changed.
                    for(int i = 0;i<list.size();i++){
                        list.get(i).setChecked(false);
                    }
                    entity.setChecked(true);
                    notifyDataSetChanged();
                    folderListener.onCall(entity.getName(), entity.getImageList());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    /**
     * can create PopWindowViewHolder
     */
    public class PopWindowViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout background;

        ImageView folderImage;
        TextView folderName;
        ImageView folderCheck;

        public PopWindowViewHolder(View itemView) {
            super(itemView);

            background = (RelativeLayout) itemView.findViewById(R.id.media_pop_window_item_bg);
            folderImage = (ImageView) itemView.findViewById(R.id.media_pop_window_item_image);
            folderName = (TextView) itemView.findViewById(R.id.media_pop_window_item_title);
            folderCheck = (ImageView) itemView.findViewById(R.id.media_pop_window_item_check);
        }
    }

    public void setDateSource(List<MediaFolderEntity> list) {
        // A null list leaves the current rows in place, while an empty list clears them.
        if (list == null) return;
        if(this.list.size() > 0) {
            this.list.clear();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Null until setFolderListener is called, which keeps row taps inert.
     */
    private OnPopWindowFolderListener folderListener;

    public interface OnPopWindowFolderListener {
        void onCall(String folderName, List<MediaEntity> list);
    }

    public void setFolderListener(OnPopWindowFolderListener onPopWindowFolderListener) {
        this.folderListener = onPopWindowFolderListener;
    }
}
