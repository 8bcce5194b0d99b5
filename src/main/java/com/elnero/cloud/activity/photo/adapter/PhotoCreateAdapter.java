/*
 * Binds a list of MediaEntity items to photo tiles in a RecyclerView, each tile with an image and
 * a del view. The adapter stores the caller's list reference, so the caller changes that list and
 * then notifies the adapter. Taps are not handled here: they go to the OnReturnListener as the
 * item position plus a code, 10000 for the del view and 20000 for the image, and the owner decides
 * what each tap does. setRemove switches the adapter into a mode where del views are hidden.
 */
package com.elnero.cloud.activity.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public class PhotoCreateAdapter extends RecyclerView.Adapter<PhotoCreateAdapter.CreateViewHolder> {

    private Context context;
    private List<MediaEntity> list;
    private OnReturnListener returnListener;
    /**
     * When true, onBindViewHolder hides each bound tile's del view; set through setRemove.
     */
    private boolean isRemove;

    public PhotoCreateAdapter(Context context, List<MediaEntity> list, OnReturnListener onReturnListener) {
        this.context = context;
        this.list = list;
        returnListener = onReturnListener;
    }

    @Override
    public CreateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_item, viewGroup, false);
        return new CreateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreateViewHolder viewHolder, int i) {
        MediaEntity entity = list.get(i);
        Log.e(PhotoCreateAdapter.class.getSimpleName(), "onBindViewHolder: " + entity.toString());
        String str = entity.getPath();
        // Prefers the compressed file, so getPath is used only when getCompressPath is empty. If
        // both are empty, no image is loaded.
        if (!TextUtils.isEmpty(entity.getCompressPath())) {
            str = entity.getCompressPath();
        }

        if (!TextUtils.isEmpty(str)) {
            GlideUtils.loader(str, viewHolder.imageView);
        }

        if (isRemove) {
            viewHolder.del.setVisibility(View.GONE);
        }

        // The listener captures the position i from bind time, so the reported index is the one
        // the tile had when it was last bound.
        viewHolder.del.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(i, 10000);
            }
        });

        viewHolder.imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                returnListener.onPostDate(i, 20000);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CreateViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView del;

        public CreateViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_item_img);
            del = (ImageView) itemView.findViewById(R.id.photo_item_del);

        }
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
