/*
 * Adapts a list of image URL strings for a grid, with one image cell per string, loading each cell
 * with Glide. Cells are recycled through a holder kept in the view's tag, and a cell whose string
 * is empty falls back to a fixed default image.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnero.cloud.multimedia.R;

import java.util.ArrayList;
import java.util.List;

public class MultimediaGridAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<>();

	private Context context;

	public MultimediaGridAdapter(Context context, List<String> list) {
		this.context = context;
		if (this.list.size() != 0) {
			this.list.clear();
		}
		// The strings are copied into the adapter's own list, so later changes to the caller's
		// list don't reach the grid until a new adapter is built.
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MultimediaGridViewHolder gridViewHolder;
		// A null view means no recycled cell is available, so a new one is inflated and its holder
		// stored in the tag; otherwise the holder is read back from the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.multimedia_image_item, viewGroup, false);
			gridViewHolder = new MultimediaGridViewHolder();
			gridViewHolder.imageView = view.findViewById(R.id.multimedia_image_item_iv);
			view.setTag(gridViewHolder);
		} else {
			gridViewHolder = (MultimediaGridViewHolder) view.getTag();
		}
		if (!TextUtils.isEmpty(list.get(i))) {
			Glide.with(context).asBitmap().load(list.get(i))
					.apply(new RequestOptions().placeholder(com.elnero.commonality.R.drawable.default_image)
							.error(com.elnero.commonality.R.drawable.loader_error))
					.into(gridViewHolder.imageView);
		} else {
			// Clearing cancels any Glide load still aimed at this recycled cell, so an earlier URL
			// cannot overwrite the default image set next.
			Glide.with(context).clear(gridViewHolder.imageView);
			gridViewHolder.imageView.setImageResource(R.drawable.default_image);
		}
		return view;

	}

	private class MultimediaGridViewHolder {
		ImageView imageView;
	}

}
