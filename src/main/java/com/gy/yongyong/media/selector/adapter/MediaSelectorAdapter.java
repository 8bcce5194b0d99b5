/*
 * Binds a RecyclerView of media thumbnails, with an optional camera tile at adapter position 0
 * that shifts every media row down by one. Each media cell shows the image, a checked or unchecked
 * circle from isChecked, and a bottom badge for video or GIF entries. Taps go to a single
 * MediaItemListener with a type code: 3000 for the camera tile, 1000 for the image and 2000 for
 * the check area. Media taps report the index in the data list, not the adapter position. Data is
 * replaced through setDataSource, while setCamera only changes how positions map.
 */
package com.gy.yongyong.media.selector.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MediaItemListener {
        /**
         * type is 1000 for an image tap, 2000 for a check-area tap and 3000 for the camera tile;
         * position is a data-list index, except for the camera tile, which passes its adapter
         * position.
         */
        void itemListener(int position, int type);
    }

    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_PICTURE = 2;

    private Context context;
    /**
     * When true, one extra row is added at position 0 and every media row is offset by one.
     */
    private boolean camera;

    private List<MediaEntity> list = new ArrayList<>();
    private MediaItemListener listener;

    public MediaSelectorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // For example, 10 entries with the camera enabled give 11 rows.
        return camera ? list.size() + 1 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            View view = LayoutInflater.from(context).inflate(R.layout.media_adapter_camera, parent, false);
            return new MediaCameraViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.media_adapter_item, parent, false);
            return new MediaItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int index) {
        if (holder instanceof MediaCameraViewHolder) {
            MediaCameraViewHolder mediaCameraViewHolder = (MediaCameraViewHolder) holder;
            mediaCameraViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Here index is the camera tile's adapter position, which getItemViewType
                        // makes 0.
                        listener.itemListener(index, 3000);
                    }
                }
            });
        } else {
            MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) holder;
            // Converts the adapter position to a list index: with the camera on, adapter position
            // 5 reads list entry 4.
            final int itemPosition = camera ? index - 1 : index;
            MediaEntity mediaEntity = list.get(itemPosition);

            GlideKitImpl.getInstance().loaderImage(mediaEntity.getPath(), mediaItemViewHolder.imageView);

            if (mediaEntity.isChecked()) {
                mediaItemViewHolder.checkBox.setImageResource(R.drawable.selector_circle_icon);
            } else {
                mediaItemViewHolder.checkBox.setImageResource(R.drawable.unselector_circle_icon);
            }

            if (MediaType.isVideo(mediaEntity.getPictureType())) {
                mediaItemViewHolder.bottomBg.setVisibility(View.VISIBLE);
                // Holders are recycled, so a holder last bound as a GIF had its icon, text and
                // color overwritten; the values captured in the constructor restore the video
                // badge.
                mediaItemViewHolder.bottomIcon.setVisibility(mediaItemViewHolder.defaultIconVisibility);
                mediaItemViewHolder.bottomText.setText(mediaItemViewHolder.defaultText);
                mediaItemViewHolder.bottomText.setTextColor(mediaItemViewHolder.defaultTextColors);
            } else if (mediaEntity.getPictureType().contains("gif") || mediaEntity.getPictureType().contains("Gif")) {
                mediaItemViewHolder.bottomBg.setVisibility(View.VISIBLE);
                mediaItemViewHolder.bottomIcon.setVisibility(View.GONE);
                mediaItemViewHolder.bottomText.setText("GIF");
                mediaItemViewHolder.bottomText.setTextColor(context.getResources().getColor(R.color.selector_black));
            } else {
                // Hiding the whole badge container is enough here; its children keep whatever
                // values they last had.
                mediaItemViewHolder.bottomBg.setVisibility(View.GONE);
            }

            mediaItemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemListener(itemPosition, 1000);
                    }
                }
            });

            mediaItemViewHolder.checkBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemListener(itemPosition, 2000);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (camera && position == 0) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    /**
     * Copies the given entries into the adapter's own list, replacing the old contents, so later
     * changes to the caller's list are not seen.
     */
    public void setDataSource(List<MediaEntity> mediaEntities) {
        if (list.size() > 0) {
            list.clear();
        }
        list.addAll(mediaEntities);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so it takes effect on the next refresh, for example the next
     * setDataSource.
     */
    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setListener(MediaItemListener listener) {
        this.listener = listener;
    }

    public class MediaItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout checkBg;
        ImageView checkBox;
        LinearLayout bottomBg;
        ImageView bottomIcon;
        TextView bottomText;
        int defaultIconVisibility;
        CharSequence defaultText;
        ColorStateList defaultTextColors;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.media_adapter_image);
            checkBg = (RelativeLayout) itemView.findViewById(R.id.media_adapter_check);
            checkBox = (ImageView) itemView.findViewById(R.id.media_adapter_check_icon);
            bottomBg = (LinearLayout) itemView.findViewById(R.id.media_adapter_bottom);
            bottomIcon = (ImageView) itemView.findViewById(R.id.media_adapter_bottom_icon);
            bottomText = (TextView) itemView.findViewById(R.id.media_adapter_bottom_text);
            // Captured right after inflation, before any bind changes them, so they hold the
            // layout's own video-badge defaults.
            defaultIconVisibility = bottomIcon.getVisibility();
            defaultText = bottomText.getText();
            defaultTextColors = bottomText.getTextColors();
        }
    }

    public class MediaCameraViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MediaCameraViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.media_adapter_camera_icon);
        }
    }
}
