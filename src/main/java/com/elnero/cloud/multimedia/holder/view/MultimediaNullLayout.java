/*
 * Shows an empty-state image and message for one of four media kinds, picked by setMultimediaType
 * using MultimediaEntity's holder constants.
 */
package com.elnero.cloud.multimedia.holder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

public class MultimediaNullLayout extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public MultimediaNullLayout(Context context) {
		super(context);
		initView();
	}

	public MultimediaNullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MultimediaNullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the image and text views directly to this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.multimedia_null, this);
		imageView = findViewById(R.id.multimedia_null_iv);
		textView = findViewById(R.id.multimedia_null_tv);
	}

	/**
	 * 设置媒体类型
	 *
	 * @param type id 1 --- 文章 2 ---- 相册 3 ---- 音频 4 ------ 视频
	 */
	public void setMultimediaType(int type) {
		// Each case sets both the image and the message. A type that matches no case changes
		// neither, so the view keeps what its layout or an earlier call set. For example, the
		// music constant shows a "you have no audio yet" message.
		switch (type) {
			case MultimediaEntity.ESSAY_HOLDER:
				imageView.setImageResource(R.drawable.mlt_article_null);
				textView.setText("你还没有文章哦~");
				break;
			case MultimediaEntity.PHOTO_HOLDER:
				imageView.setImageResource(R.drawable.mlt_photo_null);
				textView.setText("你还没有相册哦~");
				break;
			case MultimediaEntity.MUSIC_HOLDER:
				imageView.setImageResource(R.drawable.mlt_music_null);
				textView.setText("你还没有音频哦~");
				break;
			case MultimediaEntity.VIDEO_HOLDER:
				imageView.setImageResource(R.drawable.mlt_video_null);
				textView.setText("你还没有视频哦~");
				break;
		}
	}
}
