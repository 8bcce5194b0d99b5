/*
 * Shows a swipeable gallery of image URLs that the launching Intent passes as a Serializable
 * "list", opening at the page given by "index". onCreate sets the status bar, finds the views,
 * then builds the inner adapter, which makes one zoomable image view per URL and loads it through
 * GlideUtils. The counter shows the 1-based page over the total, set once in onCreate and again in
 * onPageSelected. A long press on a page stores its URL in imageUrl and opens a bottom dialog
 * whose download action fetches that URL as a bitmap with Glide and saves it through FileUtil.
 */
package com.elnero.cloud.multimedia;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.view.EnlargementImageView;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.List;

/**
 * 多媒体预览界面
 */
public class MultimediaPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Holds one EnlargementImageView page per URL, supplied by ViewPagerAdapter.
     */
    private ViewPager viewPager;

    /**
     * Tapping this view finishes the activity through onClick.
     */
    private LinearLayout closeBackground;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Shows position as "current/total", for example "3/7" on the third of seven pages.
     */
    private TextView indexTextView;

    /**
     * Stays null if the Intent has no "list" extra; then no adapter is set and the counter keeps
     * its layout text.
     */
    private List<String> list;

    /**
     * Written by imageOnLongListener and read later by the download callback, so it always holds
     * the last long-pressed URL.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_preview_activity);
        // Status bar setup runs right after setContentView so it applies to the inflated layout.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        // Must run before the data steps below, which use viewPager and indexTextView.
        initView();
        // 获取数据源
        int index = getIntent().getIntExtra("index", 0);
        // Unchecked cast: the caller must put a Serializable List of String URLs under "list".
        list = (List<String>) getIntent().getSerializableExtra("list");

        if (list != null){
            viewPagerAdapter = new ViewPagerAdapter(this, list);
            // 设置 Page 切换监听
            viewPager.addOnPageChangeListener(this);
            viewPager.setAdapter(viewPagerAdapter);
            if (index <= list.size()){
                viewPager.setCurrentItem(index);
            }
            // Keeps one page on each side of the current one alive; pages further away go through
            // destroyItem.
            viewPager.setOffscreenPageLimit(1);

            // 显示当前页码
            if (list != null && list.size() > 0){
                // Reads the page back from the pager after setCurrentItem, so index 2 with five
                // URLs shows "3/5".
                indexTextView.setText((viewPager.getCurrentItem() + 1) + "/" + list.size());
            }
        }
    }

    /**
     * Looks up the pager, close area and counter, and makes this activity the close area's click
     * listener.
     */
    private void initView(){
        viewPager = findViewById(R.id.multimedia_preview_activity_view_pager);

        closeBackground = findViewById(R.id.multimedia_preview_activity_close);
        indexTextView = findViewById(R.id.multimedia_preview_activity_index);
        closeBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close area is registered with this listener, so any other id is ignored.
        if (v.getId() == R.id.multimedia_preview_activity_close){
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Adds one to the zero-based item, so the last of four pages reads "4/4".
        indexTextView.setText((viewPager.getCurrentItem() + 1) + "/" + list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 视图适配器
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * The same list object the activity read from the Intent.
         */
        private List<String> list;
        private Context context;

        public ViewPagerAdapter(Context context,List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // One page per URL.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        /**
         * Takes the page view out of the pager when it leaves the offscreen window.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        /**
         * Builds a new image view on every call; page views are not reused.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            //获取当前图片地址
            final String url = list.get(position);
            //创建可缩放的图片控件
            EnlargementImageView image = new EnlargementImageView(context);
            //设置图片拉伸类型：
            //android:scaleType="fitCenter"，按比例拉伸，保证图片不被拉伸。
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loading is delegated to GlideUtils with the page's context and URL.
            GlideUtils.loaderScale(context,url,image);

            // A long press opens the save dialog for this page's own URL, captured as final.
            image.setOnLongClickListener(new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View v) {
                    imageOnLongListener(url);
                    // Returning false leaves the long click marked as not consumed.
                    return false;
                }
            });
            //将图片控件添加到 viewPager
            ((ViewPager)container).addView(image);

            // This view is the key object later handed to isViewFromObject and destroyItem.
            return image;
        }

        /**
         * Left empty, and saveState returns null, so the adapter keeps no saved state of its own.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt.
            return POSITION_NONE;
        }
    }

    private void imageOnLongListener(String url){
        imageUrl = url;
        // The dialog is shown before setContentView so its own content is built first and then
        // replaced by the custom layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, com.elnero.commonality.R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setContentView(com.elnero.commonality.R.layout.photo_viewer_activity_dialog);
        Window window = alertDialog.getWindow();
        // Full width with wrapped height, pinned to the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.elnero.commonality.R.style.dialogAnimation);
        LinearLayout send = alertDialog.findViewById(com.elnero.commonality.R.id.dynamic_picture_details_dialog_friend);
        LinearLayout down = alertDialog.findViewById(com.elnero.commonality.R.id.dynamic_picture_details_dialog_download);

        // The send option is hidden, leaving only download.
        send.setVisibility(View.GONE);

        down.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The dialog closes before loading starts, so the save runs with no dialog on
                // screen.
                alertDialog.dismiss();

                // submit() loads the bitmap in the background and the save happens in
                // onResourceReady, not on the returned future.
                Glide.with(MultimediaPreviewActivity.this)
                        .asBitmap()
                        .load(imageUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // A failed load shows no message and saves nothing.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                //保存图片到本地

                                String path = FileUtil.saveBitmap(FileUtil.MEDIA_CAMERA, resource);
                                // An empty path means nothing was saved, so no toast is shown.
                                if (!TextUtils.isEmpty(path)){
                                    // submit() answers on Glide's worker thread: toast from the main one
                                    runOnUiThread(() -> ToastUtil.shortToast("保存成功！"));
                                }
                                // Returning false lets Glide finish the request normally after the
                                // save.
                                return false;
                            }
                        })
                        .submit();

            }
        });
    }
}
