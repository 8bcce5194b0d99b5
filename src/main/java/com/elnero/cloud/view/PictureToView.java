/*
 * Grid of up to nine image thumbnails that opens a full viewer when a thumbnail is tapped. The
 * outer view keeps a copy of the full list given to setDataSource. Its adapter keeps only the
 * first nine entries and shows an overlay on the ninth when more exist. A tap goes from the
 * adapter to the shared click listener, which starts PhotoViewerActivity with the tapped position
 * and the full list, so the viewer can reach images the grid does not show.
 */
package com.elnero.cloud.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureToView extends RecyclerView {

    private PictureToViewAdapter adapter;

    /**
     * Full copy of the last non-empty list passed to setDataSource; this, not the adapter's
     * trimmed list, is what the viewer receives.
     */
    private List<String> list;

    public PictureToView(Context context) {
        super(context);
        initView();
    }

    public PictureToView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureToView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(false);

        list = new ArrayList<>();

        // Three columns, laid out vertically, so the nine-item maximum fills three rows.
        setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        adapter = new PictureToViewAdapter(getContext(), pictureToViewClickListener);
        setAdapter(adapter);

        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Two pixels on every side of each cell, so neighbouring cells end up 4 px apart
                // and cells at the edge sit 2 px in.
                outRect.left = 2;
                outRect.top = 2;
                outRect.right = 2;
                outRect.bottom = 2;
            }
        });

    }

    public void setDataSource(List<String> list) {
        // Null or empty input is ignored, so the grid keeps its previous images rather than
        // clearing.
        if (list == null || list.size() == 0) {
            return;
        }

        this.list.clear();
        this.list.addAll(list);
        adapter.setData(this.list);
    }

    /**
     * Returns the adapter's list, which holds at most nine entries, not the full list given to
     * setDataSource.
     */
    public List<String> getDataSource() {
        return adapter.getDataSource();
    }

    private class PictureToViewAdapter extends RecyclerView.Adapter<PictureToViewHolder> {

        private Context context;
        private PictureToViewClickListener clickListener;

        private List<String> list = new ArrayList<>();

        /**
         * True when the last data set had more than nine entries; it makes the last visible cell
         * show its overlay.
         */
        private boolean isShow;

        public PictureToViewAdapter(Context context, PictureToViewClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public PictureToViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.picture_view_item, null);

            return new PictureToViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureToViewHolder pictureToViewHolder, int position) {
            GlideKitImpl.getInstance().loaderThumbnail(list.get(position), pictureToViewHolder.imageView);
            // Only the last bound position gets the overlay, and only when entries were dropped.
            // Example: 12 paths give 9 cells with the overlay on position 8; 5 paths give 5 cells
            // and no overlay.
            if(position == list.size() - 1 && isShow) {
                pictureToViewHolder.relativeLayout.setVisibility(View.VISIBLE);
            } else {
                pictureToViewHolder.relativeLayout.setVisibility(View.GONE);
            }

            pictureToViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The position indexes the first nine entries, which matches the full list
                    // because the adapter keeps a prefix of it.
                    clickListener.onClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setData(List<String> list) {
            if (list == null || list.size() == 0) {
                return;
            }

            // A new list is built on every call, so later changes to the caller's list do not
            // reach the adapter.
            this.list = new ArrayList<>();
            if(list.size() > 9) {
                isShow = true;

                for(int i = 0; i < 9; i++) {
                    this.list.add(list.get(i));
                }
            }else {
                isShow = false;
                this.list.addAll(list);
            }

            notifyDataSetChanged();
        }

        public List<String> getDataSource() {
            return list;
        }
    }

    private class PictureToViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout relativeLayout;

        public PictureToViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.picture_to_view_item_view);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.picture_to_view_item_view_bg);
        }
    }

    private PictureToViewClickListener pictureToViewClickListener = new PictureToViewClickListener() {
        @Override
        public void onClick(int position) {
            Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
            intent.putExtra("index", position);
            // The outer full list is sent, so with 12 paths a tap on position 8 opens the viewer
            // at the ninth image with all 12 available.
            intent.putExtra("list", (Serializable) list);
            getContext().startActivity(intent);
        }
    };

    public interface PictureToViewClickListener {
        void onClick(int position);
    }

}
