/*
 * Shows an advertisement's image gallery and its company details for the CommunityEntity passed in
 * the launch intent under "bean". The entity's image URIs are copied into list, which is read by
 * the pager adapter, the page-change listener that keeps the "n/total" counter current, and the
 * auto-scroll task. A Timer moves the pager forward every five seconds, a tap on the pager
 * restarts that countdown, and onDestroy cancels it. Separately, loadAdv fetches the ad's text by
 * the entity's model id and fills five text views when the server reports success.
 */
package com.elnero.cloud.activity.dynamic;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态——图片——详情
 */
public class DynamicImageAdvDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout close;
    private ViewPager viewPager;
    private TextView index;
    private TextView companyTextView;
    private TextView contentTextView;
    private TextView personTextView;
    private TextView mobileTextView;
    private TextView addressTextView;

    private String TAG = DynamicImageAdvDetailsActivity.class.getSimpleName();

    /**
     * Holds the image URIs shown by the pager. It is created empty before the adapter is attached,
     * so getCount returns 0 when the bean is null or has no URIs.
     */
    private List<String> list;

    /**
     * The timer and its task are replaced as a pair in onClick and both are set to null in
     * onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = new AutoScrollTask();

    /**
     * Advances the pager to the next image, wrapping around at the end.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            // The outer run executes on the Timer's background thread, so the pager is only
            // changed inside a Runnable posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With zero or one image there is nothing to scroll, so the timer stops itself
                    // on its first tick.
                    if (list.size() <= 1) {
                        timer.cancel();
                    } else if (viewPager.getCurrentItem() == list.size() - 1) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            });
        }
    }

    private CommunityEntity bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamin_adv_image_details);
        initView();

        list = new ArrayList<>();

        bean = (CommunityEntity) getIntent().getSerializableExtra("bean");
        if (null != bean) {
            if (null != bean.getUri() && bean.getUri().size() != 0) {
                list.addAll(bean.getUri());
                // The adapter is not set yet, so getCurrentItem is 0 and the counter starts at,
                // for example, "1/4" for four images.
                index.setText(viewPager.getCurrentItem() + 1 + "/" + bean.getUri().size());

                // The first advance comes after five seconds, then one every five seconds. It is
                // only scheduled when there are images.
                timer.schedule(timerTask, 5 * 1000, 5 * 1000);
            }

            // The details request runs even when the bean has no images.
            loadAdv(bean.getModelId());
        }

        viewPager.setAdapter(new PagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPageChangeListener());
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_dynamic_image_adv_details);
        viewPager = (ViewPager) findViewById(R.id.dynamic_adv_image_viewPage);
        index = (TextView) findViewById(R.id.dynamic_adv_image_index);
        companyTextView = (TextView) findViewById(R.id.dynamic_adv_org);
        contentTextView = (TextView) findViewById(R.id.dynamic_adv_content);
        personTextView = (TextView) findViewById(R.id.dynamic_adv_person);
        mobileTextView = (TextView) findViewById(R.id.dynamic_adv_mobile);
        addressTextView = (TextView) findViewById(R.id.dynamic_adv_address);

        close.setOnClickListener(this);
        viewPager.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dynamic_image_adv_details:
                finish();
                break;
            // A tap resets the countdown, so the next automatic advance comes five seconds after
            // the tap. The null check skips this once onDestroy has cleared both fields.
            case R.id.dynamic_adv_image_viewPage:
                if (null != timer && null != timerTask){
                    timer.cancel();
                    timerTask.cancel();
                    // a cancelled Timer or TimerTask cannot be scheduled again
                    timer = new Timer();
                    timerTask = new AutoScrollTask();
                    timer.schedule(timerTask, 5 * 1000, 5 * 1000);
                }
                break;
        }
    }

    private class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each page gets a new ImageView filled from the URL at that position. destroyItem
            // removes the view again, and isViewFromObject compares by identity because the view
            // itself is the key object.
            String url = list.get(position);

            ImageView img = new ImageView(DynamicImageAdvDetailsActivity.this);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideKitImpl.getInstance().loaderThumbnail(url, img);
            ((ViewPager) container).addView(img);
            return img;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved across recreation.
            return null;
        }
    }

    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so the third page of three shows "3/3".
            index.setText(position + 1 + "/" + list.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both stops further ticks once the activity is gone. Setting both to null
        // makes the pager-tap branch skip its restart.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 获取广告数据
     */
    private void loadAdv(String modelId) {
        // The request sends the member token and the ad's model id as query parameters.
        String url = "http://203.0.113.10:9501/api/community/ads/detail?token=" + MemberProfileUtil.getInstance().getToken() + "&id=" + modelId;
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                // An empty response is ignored, so the views keep their layout text.
                if (TextUtils.isEmpty(data)) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only an outer code of 200 with result.statusCode 1 fills the views. Any
                    // other outer code is dropped silently. A statusCode other than 1 shows the
                    // result's data string as a toast.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            JSONObject json = object.getJSONObject("data");

                            companyTextView.setText("公司：" + json.getString("company"));
                            contentTextView.setText("" + json.getString("content"));
                            personTextView.setText("联系人：" + json.getString("contact"));
                            mobileTextView.setText("联系电话：" + json.getString("mobile"));
                            addressTextView.setText("公司地址：" + json.getString("address"));
                        } else {
                            ToastUtil.toastShortMessage(object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON ends up here. Views that were set before the
                    // failing key keep their new text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // An error is only shown when isNetwork is false; other failures pass silently.
                if (!isNetwork) {
                    ToastUtil.toastLongMessage("网络已断开！");
                }
            }
        };

        getAsyncTask.execute(url);
    }

}
