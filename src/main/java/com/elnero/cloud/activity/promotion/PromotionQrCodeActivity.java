/*
 * Shows the signed-in member's nickname and a QR code built from the member's id, with the
 * launcher icon as the logo in the middle. Everything is read once from MemberProfileUtil in
 * onCreate, so a profile change made while this screen is open does not show until it is opened
 * again.
 */
package com.elnero.cloud.activity.promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.qrCode.QRCodeUtils;
import com.elnero.commonality.utils.MemberProfileUtil;

/**
 * 推广二维码: the member's own code ("userId:" + usid, the form the app's scanner reads),
 * for others to scan and add the promoter.
 */
public class PromotionQrCodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private TextView nickText;
    private ImageView qrImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_qr_code);
        close = findViewById(R.id.close_promotion_qr_code);
        nickText = findViewById(R.id.promotion_qr_code_nick);
        qrImageView = findViewById(R.id.promotion_qr_code_iv);
        close.setOnClickListener(this);

        MemberProfileUtil profile = MemberProfileUtil.getInstance();
        // A null nickname is shown as empty text rather than the word null.
        nickText.setText(profile.getNick() == null ? "" : profile.getNick());
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is decoded and passed to QRCodeUtils with 800 and the "userId:" text.
        // The result is set directly on the ImageView, and nothing is written to disk.
        qrImageView.setImageBitmap(QRCodeUtils.createQRCodeWithLogo5("userId:" + profile.getUsid(), 800, logo));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_promotion_qr_code:
                finish();
                break;
        }
    }
}
