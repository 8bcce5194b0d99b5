/*
 * Shows a three-page image introduction in a ViewPager with a row of dot indicators, then requires
 * agreement to the user terms before going on to login. Each page change updates the skip label
 * and the highlighted dot, and on the last page swaps the dot row for an entry button; the
 * reachedLastPage flag lets a return to the middle page reverse that animation. The skip text and
 * the entry button both open the same agreement dialog, whose title links open the terms screens
 * through ProtocolFontClick. Agreeing saves a first-open flag and starts LoginActivity, while
 * declining exits the process.
 */
package com.elnero.cloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.animation.AnimationUtil;
import com.elnero.commonality.bar.StatusBarUtil;
import com.elnero.commonality.imageLoader.ImageLoader;
import com.elnero.commonality.utils.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pager, the indicator row and the two buttons as fields, so the adapter and page
 * listener inner classes can update them directly.
 */
public class GuideActivity extends BaseActivity {

    private String TAG = GuideActivity.class.getName();
    private ViewPager mViewPager;
    private ViewGroup viewGroup;
    private TextView next_btn;
    private Button entrance_btn;
    private List<String> list;
    /**
     * One indicator dot per guide image, with the same index as its pager page.
     */
    private ImageView[] imageViews;
    /**
     * Type codes passed to ProtocolFontClick to choose which terms screen a tapped link opens.
     */
    private static final int USER_PROTOCOL = 101;
    private static final int USER_PRIVACY = 102;
    private static final int THIRDPARTY_PROTOCOL = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        // Must run first, because every later step in onCreate uses the views it looks up.
        initView();
        list = new ArrayList<>();
        // The pager shows the images in list order; the switch in onPageSelected assumes exactly
        // three entries.
        list.add("assets://image/guide_one.png");
        list.add("assets://image/guide_two.png");
        list.add("assets://image/guide_three.png");

        // The adapter reads list on demand, so list has to be filled before the adapter is set.
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.addOnPageChangeListener(new PageChangeListener());

        // 创建imageviews数组，大小是要显示的图片的数量
        imageViews = new ImageView[list.size()];
        // 循环加入图片
        for (int i = 0; i < list.size(); i++) {
            ImageView iView = new ImageView(GuideActivity.this);
            // Sizes are in pixels: each dot is 15 by 15 with 8 pixels on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(8, 0, 8, 0);
            iView.setLayoutParams(params);
            imageViews[i] = iView;
            // The page listener only changes dots when a page is selected, so the starting state
            // for page 0 is set here.
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i].setImageResource(R.drawable.guide_sel);
            } else {
                imageViews[i].setImageResource(R.drawable.guide_not);
            }
            viewGroup.addView(imageViews[i]);
        }

        // Neither button goes straight to login; both open the agreement dialog first.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        entrance_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                toLogin();
            }
        });

    }

    private void initView() {
        mViewPager = findViewById(R.id.guide_viewpager);
        viewGroup = findViewById(R.id.guide_group);
        next_btn = findViewById(R.id.guide_next);
        entrance_btn = findViewById(R.id.guide_entrance_btn);
    }

    /**
     * Builds one ImageView per entry in list, so the page count follows list.size().
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Makes a new ImageView for each page, loads its asset through ImageLoader, and adds it to
         * the pager. The view itself is returned as the page key, which is why isViewFromObject
         * can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            String url = list.get(position);
            ImageView img = new ImageView(GuideActivity.this);
            ImageLoader.getInstance(GuideActivity.this).displayImage(img,url);
            ((ViewPager) container).addView(img);
            return img;
        }

        /**
         * Removes the same view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own.
            return null;
        }

    }

    //标记是否到过第3页，从第3页回到第2页时需要加动画
    private boolean reachedLastPage;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The skip label shows the 1-based page number; for example, selecting index 2 shows 3.
         * The loop then highlights only the dot whose index matches.
         */
        @Override
        public void onPageSelected(int arg0) {
            int indexNum = arg0+1;
            next_btn.setText("跳过("+indexNum+")");
            for (int i = 0; i < imageViews.length; i++) {
                if (arg0 == i) {
                    imageViews[i].setImageResource(R.drawable.guide_sel);
                } else {
                    imageViews[i].setImageResource(R.drawable.guide_not);
                }
            }


            // Only indices 0 to 2 are handled, matching the three images added in onCreate.
            switch (arg0){
                case 0:
                    entrance_btn.setVisibility(View.GONE);
                    viewGroup.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    entrance_btn.setVisibility(View.GONE);
                    viewGroup.setVisibility(View.VISIBLE);
                    // Going from 0 to 1 skips the animation; going from 2 back to 1 slides the
                    // entry button down and the dots back in, then clears the flag so this happens
                    // once per return.
                    if (reachedLastPage){
                        reachedLastPage = false;
                        entrance_btn.setAnimation(AnimationUtil.moveToViewBottom());
                        viewGroup.setAnimation(AnimationUtil.moveToViewLocation());
                    }

                    break;
                case 2:
                    // Records the visit so that a later swipe back to page 1 can run the reverse
                    // animation.
                    reachedLastPage = true;
                    entrance_btn.setVisibility(View.VISIBLE);
                    entrance_btn.setAnimation(AnimationUtil.moveToViewLocation());
                    viewGroup.setAnimation(AnimationUtil.moveToViewBottom());
                    viewGroup.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Stores isOpen = 1 in the private "FIRST_OPEN" preferences; commit writes synchronously,
     * before the login screen starts.
     */
    private void setIsOpen() {
        SharedPreferences sp = getSharedPreferences("FIRST_OPEN", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("isOpen",1);
        edit.commit();
    }



    private void toLogin() {
        protocol();
    }

    private void protocol(){
        // show() is called before setContentView, so the custom protocol layout replaces the
        // default alert content and the findViewById calls below can find its views.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.commonalityDialog).create();
        alertDialog.show();
        // Back and outside taps are disabled, so the user has to pick confirm or cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.setContentView(R.layout.protocol_view);
        TextView confirm = alertDialog.findViewById(R.id.protocol_confirm);
        TextView cancel = alertDialog.findViewById(R.id.protocol_cancel);
        TextView textView = alertDialog.findViewById(R.id.protocol_content);
        String protocolTitle = "《传联使用协议》";
        String privacyTitle = "《隐私政策》";
        String thirdPartyTitle = "《第三方服务和隐私》";
        SpannableString protocolSpan = new SpannableString(protocolTitle);
        SpannableString privacySpan = new SpannableString(privacyTitle);
        SpannableString thirdPartySpan = new SpannableString(thirdPartyTitle);
        ClickableSpan protocolClick = new ProtocolFontClick(USER_PROTOCOL);
        ClickableSpan privacyClick = new ProtocolFontClick(USER_PRIVACY);
        ClickableSpan thirdPartyClick = new ProtocolFontClick(THIRDPARTY_PROTOCOL);
        // Each span covers its whole title, so the full bracketed title is the link.
        protocolSpan.setSpan(protocolClick, 0, protocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(privacyClick, 0, privacyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        thirdPartySpan.setSpan(thirdPartyClick, 0, thirdPartyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The text is built with append so the three spans stay clickable inside the sentence.
        textView.setText("我们致力于打造一个家庭信息世代传承、生活新知快乐分享、亲朋新情即时沟通的精品平台。请您务必审慎阅读、充分理解");
        textView.append(protocolSpan);
        textView.append("、");
        textView.append(privacySpan);
        textView.append("和");
        textView.append(thirdPartySpan);
        textView.append("。如您同意，我们将竭诚为您服务！");
        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight hides the pressed-link background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Declining ends the whole process, not just this screen.
                System.exit(0);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before LoginActivity starts, and finish() removes the guide so
                // Back does not return to it.
                alertDialog.dismiss();
                setIsOpen();
                Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Link span for one terms title: the type code picks the target screen, and the two in-app
     * terms pages are told apart by the "type" extra, 1 or 2.
     */
    public class ProtocolFontClick extends ClickableSpan {

        private int type;
        ProtocolFontClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = null;
            switch (type) {
                case USER_PROTOCOL:
                    intent = new Intent(GuideActivity.this, UserProtocolActivity.class);
                    intent.putExtra("type",1);
                    break;
                case USER_PRIVACY:
                    intent = new Intent(GuideActivity.this, UserProtocolActivity.class);
                    intent.putExtra("type",2);
                    break;
                case THIRDPARTY_PROTOCOL:
                    intent = new Intent(GuideActivity.this, UserProtocolWebActivity.class);
                    break;

            }

            // A type code not handled by the switch leaves intent null, so the tap does nothing.
            if (intent != null) startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the theme color with no underline so it matches the dialog style.
            ds.setColor(getResources().getColor(R.color.theme));
            ds.setUnderlineText(false);
        }

    }
}
