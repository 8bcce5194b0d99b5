/*
 * Shows chosen media in a RecyclerView and adds a trailing "add" tile while fewer than maxNum
 * entries are held and isAdd is true. Tapping the add tile calls back with a null entity and
 * ADD_CALL_BANK, and tapping a picture calls back with its entity and PICTURE_CALL_BANK. The
 * delete icon removes the entry from the adapter's own list directly, with no callback. Each
 * thumbnail prefers the cut path, then the compressed path, then the original path.
 */
package com.gy.yongyong.media.selector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorAddAdapter extends RecyclerView.Adapter<MediaSelectorAddAdapter.MediaSelectorAddViewHolder> {

    /* 选择回调 */
    public interface MediaSelectorAdapterCallBack {
        void onCall(MediaEntity mediaEntity, int type);
    }

    /* 添加 图片 */
    public static final int ADD_CALL_BANK = 1000;
    public static final int PICTURE_CALL_BANK = 2000;

    public static final int TYPE_ADD = 1;
    public static final int TYPE_PICTURE = 2;

    private Context context;
    private List<MediaEntity> list;
    private boolean isAdd = true;
    /**
     * Caps how many entries can be shown before the add tile disappears; it defaults to 9.
     */
    private int maxNum = 9;
    private boolean remove = true;
    private MediaSelectorAdapterCallBack adapterCallBack;

    public MediaSelectorAddAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public MediaSelectorAddAdapter.MediaSelectorAddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.media_selector_view_item, parent, false);
        return new MediaSelectorAddAdapter.MediaSelectorAddViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaSelectorAddAdapter.MediaSelectorAddViewHolder holder, final int position) {
        // The add tile is only the position equal to list.size(), one past the last entry.
        if (getItemViewType(position) == TYPE_ADD && isAdd) {
            holder.imageView.setImageResource(R.drawable.selector_add_button);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterCallBack != null) {
                        adapterCallBack.onCall(null, ADD_CALL_BANK);
                    }
                }
            });
        } else {
            if (remove) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time instead of the bound position,
                        // because earlier removals shift rows after binding.
                        int index = holder.getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            list.remove(index);
                            notifyItemRemoved(index);
                            // Rebinds the rows from the removed index on, so their click handlers
                            // read the right positions and getItemCount can bring the add tile
                            // back.
                            notifyItemRangeChanged(index, list.size());
                        }
                    }
                });
            }

            final MediaEntity entity = list.get(position);

            String path;
            // TextUtils.isEmpty treats null and "" the same, so an unset cut path falls through to
            // the compressed path, then to the original.
            if (!TextUtils.isEmpty(entity.getCutPath())) {
                path = entity.getCutPath();
            } else if (!TextUtils.isEmpty(entity.getCompressPath())) {
                path = entity.getCompressPath();
            } else {
                path = entity.getPath();
            }

            GlideKitImpl.getInstance().loaderImage(path, holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterCallBack != null) {
                        adapterCallBack.onCall(entity, PICTURE_CALL_BANK);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // For example, with maxNum 9, holding 4 entries gives 5 rows, while holding 9 gives
        // exactly 9 and no add tile.
        if (list.size() < maxNum && isAdd) {
            return list.size() + 1;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showAddItem(position) && isAdd) {
            return TYPE_ADD;
        } else {
            return TYPE_PICTURE;
        }
    }

    /*是否添加图添加图片选项*/
    private boolean showAddItem(int position) {
        // Both branches give list.size().
        int size = list.size() == 0 ? 0 : list.size();
        return position == size;
    }


    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void disableRemove() {
        this.remove = false;
    }


    /**
     * Returns the adapter's own list, so a caller's changes alter what is shown without any
     * notification.
     */
    public List<MediaEntity> getList() {
        return list;
    }

    public int listSize() {
        return list.size() == 0 ? 0 : list.size();
    }

    /**
     * Appends to the current entries instead of replacing them, so calling it twice shows both
     * batches.
     */
    public void setList(List<MediaEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * Does not notify, so the add tile's presence is only rechecked on the next refresh.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setAdapterCallBack(MediaSelectorAdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public class MediaSelectorAddViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView delete;

        public MediaSelectorAddViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.media_selector_view_item_images);
            delete = (ImageView) itemView.findViewById(R.id.media_selector_view_item_del);
        }
    }
}
