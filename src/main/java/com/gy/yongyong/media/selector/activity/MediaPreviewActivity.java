/*
 * Shows media entities full-screen in a ViewPager, reading from one of two lists inherited from
 * BaseActivity: mSelectorList when the previewType extra is 1, otherwise mMediaEntityList. The
 * title shows "page/count", the bottom-right icon follows the checked state of the current page,
 * and initUi sets the top-right button's label and enabled state from how many items count as
 * chosen. Tapping the bottom-right area passes the current entity to addMediaEntity, rebuilds the
 * pages, and closes the screen if the list has become empty. The top-right button tries cropping
 * first, then compression, and otherwise returns MEDIA_PREVIEW_RESULT_CODE at once. A finished
 * crop returns MEDIA_PREVIEW_RESULT_CROP_CODE from onActivityResult.
 */
package com.gy.yongyong.media.selector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.base.BaseActivity;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.List;

public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener {

    public static final String MEDIA_PREVIEW_SELECTOR_REQUEST_TYPE = "MediaPreviewType";
    public static final String MEDIA_PREVIEW_SELECTOR_REQUEST_POSITION = "MediaPreviewPosition";

    /* 请求码 && 回传码 */
    public static final int MEDIA_PREVIEW_REQUEST_CODE = 202;
    public static final int MEDIA_PREVIEW_RESULT_CODE = 303;
    public static final int MEDIA_PREVIEW_RESULT_CROP_CODE = 404;

    private TextView topLeftText;
    private LinearLayout topLeftClose;
    private Button topRightButton;

    private ViewPager viewPager;

    private LinearLayout bottomRightBg;
    private ImageView bottomRightIcon;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Chooses the backing list everywhere in this class: 1 means mSelectorList, and any other
     * value means mMediaEntityList.
     */
    private int previewType = 1;

    private String TAG = MediaPreviewActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_preview);

        initView();

        // 获取选择类型
        Intent intent = getIntent();
        // A missing extra falls back to 1, so the preview then pages through mSelectorList.
        previewType = intent.getIntExtra(MEDIA_PREVIEW_SELECTOR_REQUEST_TYPE, 1);
        int position = intent.getIntExtra(MEDIA_PREVIEW_SELECTOR_REQUEST_POSITION, 0);

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // ViewPager clamps the requested item to the adapter's range, so the title below uses
        // getCurrentItem() and not the raw extra.
        viewPager.setCurrentItem(position);

        int count;
        if (previewType == 1) {
            count = mSelectorList.size();
        } else {
            count = mMediaEntityList.size();
        }
        // Java evaluates this left to right, so the int addition happens before the string
        // concatenation: current item 2 with 5 entries gives 3, then "3/5".
        topLeftText.setText(viewPager.getCurrentItem() + 1 + "/" + count);

        // Must run after setCurrentItem, because initUi reads getCurrentItem() to pick the bottom
        // icon.
        initUi();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                int count;
                if (previewType == 1) {
                    count = mSelectorList.size();
                } else {
                    count = mMediaEntityList.size();
                }
                topLeftText.setText(position + 1 + "/" + count);
                // Only pages that exist are selected, so the position is a valid index into the
                // active list.
                MediaEntity mediaEntity = getEntity(position);

                if (mediaEntity.isChecked()) {
                    bottomRightIcon.setImageResource(R.drawable.selector_circle_icon);
                } else {
                    bottomRightIcon.setImageResource(R.drawable.unselector_circle_icon);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // A no-argument Handler binds to the looper of the thread creating it, here the UI thread,
        // so initUi may touch views from handleMessage. Messages with any other what code are
        // ignored.
        mPreviewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == HANDLER_MSG_CODE) {
                    initUi();
                }
            }
        };
    }

    private void initView() {
        topLeftClose = (LinearLayout) findViewById(R.id.media_preview_top_left_close);
        topLeftText = (TextView) findViewById(R.id.media_preview_top_left_text);
        topRightButton = (Button) findViewById(R.id.media_preview_top_right_button);
        viewPager = (ViewPager) findViewById(R.id.media_preview_view_pager);
        bottomRightBg = (LinearLayout) findViewById(R.id.media_preview_bottom_right_bg);
        bottomRightIcon = (ImageView) findViewById(R.id.media_preview_bottom_right_icon);

        // Sets only the initial label; initUi later overwrites it, adding a count in multi-select
        // mode.
        topRightButton.setText(selectorConfig.isSend() ? "发送" : "确定");

        topLeftClose.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        bottomRightBg.setOnClickListener(this);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the active list, so callers pass
     * pager positions or check the size first.
     */
    private MediaEntity getEntity(int position) {
        MediaEntity mediaEntity;
        if (previewType == 1) {
            mediaEntity = mSelectorList.get(position);
        } else {
            mediaEntity = mMediaEntityList.get(position);
        }
        return mediaEntity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_preview_top_left_close) {
            finish();
        } else if (id == R.id.media_preview_bottom_right_bg) {
                // These guards must come before getEntity, which would throw on an empty list.
                if (previewType == 1) {
                    // 选中集合为空返回
                    if (mSelectorList == null || mSelectorList.size() <= 0) {
                        return;
                    }
                } else {
                    // 选中集合为空返回
                    if (mMediaEntityList == null || mMediaEntityList.size() <= 0) {
                        return;
                    }
                }
                MediaEntity mediaEntity = getEntity(viewPager.getCurrentItem());

                // An exception from addMediaEntity is only logged, so the pager is still refreshed
                // below.
                try {
                    addMediaEntity(mediaEntity);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                // Because getItemPosition returns POSITION_NONE, this destroys and re-creates
                // every page, so entries gone from the list vanish from the pager.
                viewPagerAdapter.notifyDataSetChanged();

                // If the action left the list empty there is nothing to preview, so the screen
                // closes after a toast.
                if (previewType == 1) {
                    if (mSelectorList != null && mSelectorList.size() <= 0) {
                        ToastUtil.shortToast("请选择图片");
                        finish();
                    }
                } else {
                    if (mMediaEntityList != null && mMediaEntityList.size() <= 0) {
                        ToastUtil.shortToast("请选择图片");
                        finish();
                    }
                }
        } else if (id == R.id.media_preview_top_right_button) {
                // 优先剪切
                if (selectorConfig.isClipping() && mSelectorList.size() != 0 && selectorConfig.getMediaType() != MediaType.ofVideo()) {
                    // Only the first selected entry is sent to the cropper; onActivityResult
                    // writes the cut path back to that same index 0.
                    MediaEntity mediaEntity = mSelectorList.get(0);
                    cropPicture(mediaEntity.getPath());
                } else if (selectorConfig.isCompress() && selectorConfig.getMediaType() != MediaType.ofVideo() && !MediaSelectorActivity.isOriginalPic) {
                    // 压缩图片
                    luBan(this, mSelectorList, new MediaSelectorCompleteCallBack() {
                        @Override
                        public void onComplete(List<MediaEntity> list) {
                            // With a null list the activity stays open and sets no result.
                            if (list != null) {
                                replaceSelectorList(list);

                                Intent intent = new Intent();
                                // The result code is MEDIA_PREVIEW_RESULT_CODE (303), so the
                                // caller must match resultCode against 303.
                                setResult(MEDIA_PREVIEW_RESULT_CODE, intent);
                                finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    setResult(MEDIA_PREVIEW_RESULT_CODE, intent);
                    finish();
                }
        }
    }

    private void initUi() {
        // With previewType 1, every entry of mSelectorList counts whether or not it is checked;
        // otherwise only checked entries of mMediaEntityList count.
        int count = 0;
        if (previewType == 1) {
            count = mSelectorList.size();
        } else {
            for (MediaEntity mediaEntity : mMediaEntityList) {
                if (mediaEntity.isChecked()) {
                    count++;
                }
            }
        }

        String str = selectorConfig.isSend() ? "发送" : "确定";

        if (selectorConfig.isOnly()) {
            // 单选
            if (count > 0) {
                topRightButton.setText(str);
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_green));
                topRightButton.setEnabled(true);
            } else {
                topRightButton.setText(str);
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_gray));
                topRightButton.setEnabled(false);
            }
        } else {
            // 多选
            if (count > 0) {
                // For example, 3 chosen with a maximum of 9 gives "发送(3/9)" or "确定(3/9)",
                // depending on isSend.
                topRightButton.setText(str + "(" + count + "/" + selectorConfig.getMaxNum() + ")");
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_green));
                topRightButton.setEnabled(true);
            } else {
                topRightButton.setText(str);
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_gray));
                topRightButton.setEnabled(false);
            }
        }

        if (previewType == 1) {
            // The size check comes first so that get() is never called on an empty list.
            if (mSelectorList.size() != 0 && mSelectorList.get(viewPager.getCurrentItem()).isChecked()) {
                bottomRightIcon.setImageResource(R.drawable.selector_circle_icon);
            } else {
                bottomRightIcon.setImageResource(R.drawable.unselector_circle_icon);
            }
        } else {
            if (mMediaEntityList.size() != 0 && mMediaEntityList.get(viewPager.getCurrentItem()).isChecked()) {
                bottomRightIcon.setImageResource(R.drawable.selector_circle_icon);
            } else {
                bottomRightIcon.setImageResource(R.drawable.unselector_circle_icon);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop request is handled here; any other request code just reaches the
        // superclass.
        if (requestCode == MEDIA_CUP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String path;
                // When the crop output URI has no path, its authority is used as the path instead.
                if (crop_out_uri.getPath() == null) {
                    path = crop_out_uri.getAuthority();
                } else {
                    path = crop_out_uri.getPath();
                }

                mSelectorList.get(0).setCutPath(path);
            }
            // The crop result code is set whether the crop succeeded or was cancelled; only
            // success stores a cut path.
            Intent intent = new Intent();
            setResult(MEDIA_PREVIEW_RESULT_CROP_CODE, intent);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is static: a closed preview must not get the next picker's ticks.
        mPreviewHandler = null;
    }


    /**
     * Serves pages from the active list at call time, so list changes appear after
     * notifyDataSetChanged.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages, not an exception.
            int count = 0;
            if (previewType == 1) {
                if (mSelectorList != null) {
                    count = mSelectorList.size();
                }
            } else {
                if (mMediaEntityList != null) {
                    count = mMediaEntityList.size();
                }
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MediaEntity mediaEntity = getEntity(position);

            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_pager_window, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.view_pager_window_image);
            ImageView play = (ImageView) view.findViewById(R.id.view_pager_window_play);
            // Passes the entity's width and height to the image loader along with the path, and
            // the loaded image fills this page's ImageView.
            GlideKitImpl.getInstance().loaderImage(mediaEntity.getPath(), mediaEntity.getWidth(), mediaEntity.getHeight(), imageView);

            // The play overlay, and so its click listener, is only reachable for video entries.
            if (MediaType.isVideo(mediaEntity.getPictureType())) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaPreviewActivity.this, MediaPlayActivity.class);
                    // The whole entity is passed under the "bean" key to MediaPlayActivity.
                    intent.putExtra("bean", mediaEntity);
                    startActivity(intent);
                }
            });

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the inflated root view, which is also why isViewFromObject
            // compares by identity.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null and ignoring restoreState means no pager state is kept across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which keeps the
            // pages correct after entries are removed.
            return POSITION_NONE;
        }
    }
}
