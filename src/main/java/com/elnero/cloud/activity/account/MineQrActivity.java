/*
 * Shows the member's nickname and a QR code that encodes "userId:" followed by the member's id,
 * with the member's avatar, cropped to a circle, as the centre logo. The avatar comes from the url
 * extra through Glide, or from the bundled default profile image when url is empty. Each Glide
 * callback builds the QR bitmap, keeps it in qrBitmap and displays it. The save button writes
 * qrBitmap to storage and clears it once the save succeeds.
 */
package com.elnero.cloud.activity.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.qrCode.QRCodeUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class MineQrActivity extends BaseActivity {

    private StatusBarLayout barLayout;

    private TextView nickTextView,saveTextView;

    private ImageView qrImageView;

    /**
     * Null until a Glide callback has built the code, and again after a successful save; while
     * null, the save button does nothing.
     */
    private Bitmap qrBitmap;


    private String url,nick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_qr_activity);
        initView();
        url = getIntent().getStringExtra("url");
        nick = getIntent().getStringExtra("nick");
        nickTextView.setText("" + nick);

        if (!TextUtils.isEmpty(url)) {
            RequestBuilder<Bitmap> load = Glide.with(MineQrActivity.this).asBitmap().load(url);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile);
            // Placeholder and error images are the default profile. The circle crop is applied to
            // the loaded bitmap, which then becomes the logo of a QR code built with 800 as its
            // size argument.
            load.apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    qrBitmap = QRCodeUtils.createQRCodeWithLogo5("userId:" + MemberProfileUtil.getInstance().getUsid(), 800, bitmap);
                    qrImageView.setImageBitmap(qrBitmap);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // On a failed avatar load, Glide passes the error drawable, which is
                    // rasterised for use as the logo; a null drawable gives a null logo bitmap.
                    qrBitmap = QRCodeUtils.createQRCodeWithLogo5("userId:" + MemberProfileUtil.getInstance().getUsid(), 800, drawableToBitmap(errorDrawable));
                    qrImageView.setImageBitmap(qrBitmap);
                }
            });


        }else {

            // With no url, the bundled default image is circle-cropped and used as the logo. Only
            // the success callback is overridden here, so a failed load leaves the QR image empty.
            RequestBuilder<Bitmap> load = Glide.with(MineQrActivity.this).asBitmap().load(R.drawable.default_profile);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile);
            load.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    qrBitmap = QRCodeUtils.createQRCodeWithLogo5("userId:" + MemberProfileUtil.getInstance().getUsid(), 800, bitmap);
                    qrImageView.setImageBitmap(qrBitmap);
                }
            });
        }
    }

    /**
     * Draws a drawable onto a new ARGB_8888 bitmap at its intrinsic size. The max(1, …) clamps
     * cover drawables that report -1 or 0: for example, a plain colour drawable reports -1 × -1
     * and becomes a 1×1 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initView() {
        barLayout = findViewById(R.id.mine_qr_status);
        nickTextView = findViewById(R.id.mine_qr_nick);
        saveTextView = findViewById(R.id.mine_qr_save);
        qrImageView = findViewById(R.id.mine_qr_iv);
        // Any status-bar item, whatever its function code, closes the screen.
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                finish();
            }
        });
        saveTextView.setOnClickListener(v->{
            if (qrBitmap == null){
                return;
            }
            // A non-empty returned string is taken as success; clearing qrBitmap afterwards makes
            // further taps do nothing until the code is built again.
            String saveBitmap = FileUtil.saveBitmap(qrBitmap);
            if (!TextUtils.isEmpty(saveBitmap)){
                ToastUtil.toastShortMessage("保存成功！");
                qrBitmap = null;
            }

        });
    }
}
