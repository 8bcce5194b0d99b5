/*
 * Shows device images or videos in a four-column grid and lets the user pick items, switch folders
 * through a popup, preview, take a photo and toggle original versus compressed output, then hands
 * the picks to the static completeCallBack. onCreate reads a MediaSelectorConfig from the intent,
 * binds views and the adapter, and requests storage permission; once it is granted, MediaScanUtil
 * loads folders and the first folder fills the grid. Selection and list state live in lists
 * inherited from BaseActivity (mSelectorList, mMediaEntityList, mFolderEntityList), and a
 * HANDLER_MSG_CODE message to mSelectorHandler refreshes the buttons through initUi. The done
 * button chooses crop, compression through luBan, or direct delivery, and crop and preview screens
 * report back through onActivityResult.
 */
package com.gy.yongyong.media.selector.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.adapter.GridSpacingDecoration;
import com.gy.yongyong.media.selector.adapter.MediaSelectorAdapter;
import com.gy.yongyong.media.selector.adapter.PopWindowFolderAdapter;
import com.gy.yongyong.media.selector.base.BaseActivity;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaSelectorConfig;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.entity.MediaFolderEntity;
import com.gy.yongyong.media.selector.tool.CustomPopupWindow;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.gy.yongyong.media.selector.tool.LoaderUtil;
import com.gy.yongyong.media.selector.tool.MediaScanUtil;
import com.gy.yongyong.media.selector.tool.RequestPermissionsUtil;
import com.gy.yongyong.media.selector.tool.ScreenUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片选择页面
 **/

public class MediaSelectorActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes tell onRequestPermissionsResult which dialog answered: 1000 for the storage
     * pair, 2000 for the camera and audio pair.
     */
    private final static int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1000;
    private final static int CAMERA_REQUEST_CODE = 2000;
    private String TAG = MediaSelectorActivity.class.getName();
    /**
     * Static, so it keeps its value across instances; onCreate only rewrites it when a config
     * extra is present, otherwise the previous screen's value stays in force.
     */
    public static boolean isOriginalPic = false;//是否选择原图
    /**
     * Set by the caller before launching; every delivery branch checks it for null, and when it is
     * null the done button neither delivers nor finishes.
     */
    public static MediaSelectorCompleteCallBack completeCallBack;
    private CustomPopupWindow customPopupWindow;
    private ObjectAnimator objectAnimator;
    private RecyclerView recyclerView;
    private MediaSelectorAdapter adapter;
    private RelativeLayout viewBackground;
    private LinearLayout topLeftGroup;//返回
    private LinearLayout topLeftGroupCloseBg;
    private ImageView topLeftGroupCloseIcon;
    private LinearLayout topLeftPhotoGroup;//相册目录
    private TextView topLeftPhotoGroupText;//目录名称
    private ImageView topLeftPhotoGroupIcon;//目录icon
    private LinearLayout bottomLeftPreview;//预览
    private TextView bottomLeftPreviewText;//预览
    private LinearLayout bottomRightGroup;
    private CheckBox bottomRightGroupCheckBox;
    private TextView bottomRightGroupCheckBoxText;
    private Button topRightButton;//完成
    private TextView hintTextView;
    /**
     * Mirrors whether the folder popup is open, so the toggle in onClick and the arrow rotation
     * stay in step; the dismiss listener also clears it when the popup closes some other way.
     */
    private boolean isPopupShow;
    private LinearLayout ll_bottom_center_group;
    private ImageView media_bottomcenter_check_icon;
    private TextView bottom_center_group_textsize;
    /**
     * Created only once storage permission is known to be held, in initScanUtil.
     */
    private MediaScanUtil mediaScanUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_selector_activity);
        Intent intent = getIntent();
        // Read under the key "MediaSelectorBuild"; when the extra is absent setSelectorConfig is
        // skipped and selectorConfig keeps whatever BaseActivity holds, yet later lines
        // dereference it.
        MediaSelectorConfig config = (MediaSelectorConfig) intent.getSerializableExtra("MediaSelectorBuild");
        if (config != null) {
            setSelectorConfig(config);
            // Compression on means not original: isCompress true gives isOriginalPic false and the
            // unselected circle icon below.
            if (config.isCompress()) {
                isOriginalPic = false;
            } else {
                isOriginalPic = true;
            }
        }
        // Must run before the icon update because it binds media_bottomcenter_check_icon, and it
        // already reads selectorConfig for the button label.
        initView();
        if (isOriginalPic) {
            media_bottomcenter_check_icon.setImageResource(R.drawable.selector_circle_icon);
        } else {
            media_bottomcenter_check_icon.setImageResource(R.drawable.unselector_circle_icon);
        }
        // Full-screen loader shown while scanning; it is closed 500 ms after the scan reports, on
        // a denied permission, or in onDestroy.
        LoaderUtil.loaderFull(this, null);
        adapter = new MediaSelectorAdapter(this);
        // Tells the adapter whether to offer a camera cell; tapping it comes back to
        // mediaItemListener as type 3000.
        adapter.setCamera(selectorConfig.isCamera());
        adapter.setListener(mediaItemListener);
        recyclerView.setAdapter(adapter);
        // Created on the main thread so a HANDLER_MSG_CODE message sent from anywhere ends up
        // calling initUi, which redraws the grid and the preview and done buttons.
        mSelectorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLER_MSG_CODE) {
                    initUi();
                }
            }
        };
        // With permission already held, or below API 23, scanning starts now; otherwise it starts
        // from onRequestPermissionsResult once the user grants it.
        if (checkWritePermission(this)) {
            initScanUtil();
        }

    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.media_selector_view_item);
        viewBackground = (RelativeLayout) findViewById(R.id.media_selector_view_background);
        topLeftGroup = (LinearLayout) findViewById(R.id.media_selector_view_top_left_group);
        topLeftGroupCloseBg = (LinearLayout) findViewById(R.id.media_selector_view_top_left_group_quit);
        topLeftGroupCloseIcon = (ImageView) findViewById(R.id.media_selector_view_top_left_group_quit_icon);
        topLeftPhotoGroup = (LinearLayout) findViewById(R.id.media_selector_view_top_left_group_photo_group);
        topLeftPhotoGroupText = (TextView) findViewById(R.id.media_selector_view_top_left_group_photo_group_text);
        topLeftPhotoGroupIcon = (ImageView) findViewById(R.id.media_selector_view_top_left_group_photo_group_icon);
        topRightButton = (Button) findViewById(R.id.media_selector_view_top_right_button);
        bottomLeftPreview = (LinearLayout) findViewById(R.id.media_selector_view_bottom_left_group);
        bottomLeftPreviewText = (TextView) findViewById(R.id.media_selector_view_bottom_left_group_text);
        bottomRightGroup = (LinearLayout) findViewById(R.id.media_selector_view_bottom_right_group);
        bottomRightGroupCheckBox = (CheckBox) findViewById(R.id.media_selector_view_bottom_right_group_check);
        bottomRightGroupCheckBoxText = (TextView) findViewById(R.id.media_selector_view_bottom_right_group_tv);
        hintTextView = (TextView) findViewById(R.id.media_selector_view_hint);

        // The decoration and the layout manager both use 4 columns and must agree; spacing is 2 dp
        // converted to pixels.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, ScreenUtil.dip2px(this, 2), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ll_bottom_center_group = (LinearLayout) findViewById(R.id.media_selector_view_bottom_center_group);
        media_bottomcenter_check_icon = (ImageView) findViewById(R.id.media_bottomcenter_check_icon);
        bottom_center_group_textsize = (TextView) findViewById(R.id.media_selector_view_bottom_center_group_textsize);
        customPopupWindow = new CustomPopupWindow(this);
        // Covers closing by tapping outside or by folder choice: clears the flag and rotates the
        // arrow back.
        customPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupShow = false;
                initAnimator();
            }
        });
        customPopupWindow.setFolderListener(new PopWindowFolderAdapter.OnPopWindowFolderListener() {
            @Override
            public void onCall(String folderName, List<MediaEntity> imageList) {
                customPopupWindow.dismiss();
                topLeftPhotoGroupText.setText(folderName);

                if (imageList == null || imageList.size() == 0) {
                    return;
                }
                // Clears and refills the same list instance rather than swapping it, because item
                // clicks and camera results index into mMediaEntityList.
                mMediaEntityList.clear();
                mMediaEntityList.addAll(imageList);
                adapter.setDataSource(mMediaEntityList);
            }
        });

        // Label is 发送 in send mode and 确定 otherwise; initUi later rewrites it with counts.
        if (selectorConfig.isSend()) {
            topRightButton.setText("发送");
        } else {
            topRightButton.setText("确定");
        }
        topRightButton.setOnClickListener(this);
        topLeftGroupCloseBg.setOnClickListener(this);
        topLeftPhotoGroup.setOnClickListener(this);
        bottomLeftPreview.setOnClickListener(this);
        ll_bottom_center_group.setOnClickListener(this);
    }

    private void initScanUtil() {
        // The scan is filtered by media type, GIF inclusion and the duration bounds from the
        // config.
        mediaScanUtil = new MediaScanUtil(this, selectorConfig.getMediaType(), selectorConfig.isGif(),
                selectorConfig.getMaxDuration(), selectorConfig.getMinDuration());
        mediaScanUtil.loadAllMedia(new MediaScanUtil.MediaScanCompleteListener() {
            @Override
            public void onComplete(List<MediaFolderEntity> folderList) {
                // The first folder becomes the checked, displayed one; the checked flag is what
                // the camera callback uses to pick the folder that receives a new capture.
                if (folderList != null && folderList.size() > 0) {
                    folderList.get(0).setChecked(true);
                    mFolderEntityList.addAll(folderList);
                    MediaFolderEntity folderEntity = mFolderEntityList.get(0);
                    folderEntity.setChecked(true);
                    topLeftPhotoGroupText.setText(folderEntity.getName());
                    mMediaEntityList.clear();
                    mMediaEntityList.addAll(folderEntity.getImageList());
                    adapter.setDataSource(mMediaEntityList);
                    customPopupWindow.setDateSource(mFolderEntityList);
                } else {
                    // Nothing found: a placeholder folder gives the popup one entry and the hint
                    // text becomes visible, while the grid stays empty.
                    MediaFolderEntity folderEntity = createFolder();//创建文件夹
                    mFolderEntityList.add(folderEntity);
                    topLeftPhotoGroupText.setText(folderEntity.getName());
                    customPopupWindow.setDateSource(mFolderEntityList);
                    hintTextView.setVisibility(View.VISIBLE);
                }
                // The loader is closed 500 ms after the scan reports rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoaderUtil.closeFull();
                    }
                }, 500);

            }
        });
    }

    private void startCamera() {
        // Does nothing when the config disables the camera, even if permission was just granted.
        if (!selectorConfig.isCamera()) {
            return;
        }
        Intent intent = new Intent(this, MediaCameraActivity.class);
        intent.putExtra("type", selectorConfig.getMediaType());
        // A static listener on MediaCameraActivity, replaced on each launch; the camera screen
        // calls it with the captured file path, and an empty path is ignored.
        MediaCameraActivity.cameraCompleteListener = new MediaCameraActivity.MediaCameraCompleteListener() {
            @Override
            public void onComplete(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The media type string is derived from the file path alone.
                String pictureType = MediaType.fileToType(path);
                MediaEntity mediaEntity = new MediaEntity();
                mediaEntity.setPath(path);
                mediaEntity.setPictureType(pictureType);
                // Inserted at index 0 so the capture appears first in the grid, and addMediaEntity
                // selects it at once.
                mMediaEntityList.add(0, mediaEntity);
                adapter.setDataSource(mMediaEntityList);
                addMediaEntity(mediaEntity);

                // Only the first checked folder is updated: its cover path, count plus one and its
                // list gets the new item in front; then the loop stops.
                for (MediaFolderEntity imageFolder : mFolderEntityList) {
                    if (imageFolder.isChecked()) {
                        imageFolder.setFirstPath(path);
                        imageFolder.setImageNum(imageFolder.getImageNum() + 1);
                        imageFolder.getImageList().add(0, mediaEntity);
                        break;
                    }
                }
                // Asks the system media scanner to index the captured file, so other apps can
                // see the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            }
        };
        startActivity(intent);
    }

    private void initUi() {
        // Redraws every cell before updating the buttons, so selection marks and counts stay
        // consistent.
        adapter.notifyDataSetChanged();
        String sendTitle = "";
        if (selectorConfig.isSend()) {
            sendTitle = "发送";
        } else {
            sendTitle = "确定";
        }
        // Single-pick mode shows no counts; multi-pick shows them, e.g. 2 picked with a maximum of
        // 9 gives 预览(2) and 发送(2/9). With nothing picked, both buttons are disabled and grey in
        // either mode.
        if (selectorConfig.isOnly()) {
            if (mSelectorList.size() > 0) {
                bottomLeftPreview.setEnabled(true);
                topRightButton.setEnabled(true);
                bottomLeftPreviewText.setTextColor(getResources().getColor(R.color.selector_white));
                bottomLeftPreviewText.setText("预览");
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_green));
                topRightButton.setText(sendTitle);
            } else {
                bottomLeftPreview.setEnabled(false);
                topRightButton.setEnabled(false);
                bottomLeftPreviewText.setTextColor(getResources().getColor(R.color.selector_black8));
                bottomLeftPreviewText.setText("预览");
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_gray));
                topRightButton.setText(sendTitle);
            }
        } else {
            if (mSelectorList.size() > 0) {
                bottomLeftPreview.setEnabled(true);
                topRightButton.setEnabled(true);
                bottomLeftPreviewText.setTextColor(getResources().getColor(R.color.selector_white));
                bottomLeftPreviewText.setText("预览" + "(" + mSelectorList.size() + ")");
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_green));
                topRightButton.setText(sendTitle + "(" + mSelectorList.size() + "/" + selectorConfig.getMaxNum() + ")");
            } else {
                bottomLeftPreview.setEnabled(false);
                topRightButton.setEnabled(false);
                bottomLeftPreviewText.setTextColor(getResources().getColor(R.color.selector_black8));
                bottomLeftPreviewText.setText("预览");
                topRightButton.setBackground(getResources().getDrawable(R.drawable.title_bar_right_gray));
                topRightButton.setText(sendTitle);
            }
        }
    }

    /**
     * Opening rotates the folder arrow from 0 to 180 degrees and closing from 180 back to 0, over
     * 500 ms; a new animator is made on each call.
     */
    private void initAnimator() {
        if (isPopupShow) {
            objectAnimator = ObjectAnimator.ofFloat(topLeftPhotoGroupIcon, "rotation", 0f, 180f);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        } else {
            objectAnimator = ObjectAnimator.ofFloat(topLeftPhotoGroupIcon, "rotation", 180f, 0f);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    /**
     * 建立默认文件夹
     *
     * @return
     */
    protected MediaFolderEntity createFolder() {
        // Placeholder used when the scan finds nothing: named for all images, or all videos when
        // the config asks for video, with empty paths and marked checked so camera captures land
        // in it.
        MediaFolderEntity mediaFolderEntity = new MediaFolderEntity();
        String folderName = "所有图片";
        if (selectorConfig.getMediaType() == MediaType.ofVideo()) {
            folderName = "所有视频";
        }
        mediaFolderEntity.setName(folderName);
        mediaFolderEntity.setPath("");
        mediaFolderEntity.setFirstPath("");
        mediaFolderEntity.setChecked(true);
        return mediaFolderEntity;
    }

    /**
     * 文件读取权限验证
     *
     * @param context
     * @return
     */
    private boolean checkWritePermission(Context context) {
        // Below API 23 permissions are granted at install and this returns true; on newer systems,
        // if either read or write storage is denied, both are requested and false is returned, and
        // the answer arrives later in onRequestPermissionsResult.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permission = false;
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
        return permission;
    }

    /**
     * 文件摄像机权限验证
     *
     * @param context
     * @return
     */
    private boolean checkCameraPermission(Context context) {
        // The camera screen needs both CAMERA and RECORD_AUDIO; the same pattern applies: false
        // means a request is in flight and startCamera runs from the result callback.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                permission = false;
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CAMERA_REQUEST_CODE);
            }
        }
        return permission;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close simply finishes; finish also calls releaseResource.
        if (id == R.id.media_selector_view_top_left_group_quit) {//返回
            finish();
        } else if (id == R.id.media_selector_view_top_left_group_photo_group) {//相册目录
            // Toggles the folder popup, setting the flag before animating so initAnimator picks
            // the right direction.
            if (isPopupShow) {
                isPopupShow = false;
                initAnimator();
                customPopupWindow.dismiss();
            } else {
                isPopupShow = true;
                initAnimator();
                customPopupWindow.showPopWindow(topLeftPhotoGroup);
            }
        } else if (id == R.id.media_selector_view_bottom_left_group) {//预览
            // An empty selection is ignored; preview type 1 shows the selected items only.
            if (mSelectorList.size() == 0) {
                return;
            }
            Intent intent = new Intent(this, MediaPreviewActivity.class);
            intent.putExtra("MediaPreviewType", 1);
            startActivityForResult(intent, MediaPreviewActivity.MEDIA_PREVIEW_REQUEST_CODE);
        } else if (id == R.id.media_selector_view_top_right_button) {//完成
            // Priority is crop, then compression, then raw delivery; crop applies only to the
            // first selected item and never to video, e.g. clipping on with 3 picked crops only
            // the first.
            if (selectorConfig.isClipping() && mSelectorList.size() != 0 && selectorConfig.getMediaType() != MediaType.ofVideo()) {
                MediaEntity mediaEntity = mSelectorList.get(0);
                cropPicture(mediaEntity.getPath());
            } else if (selectorConfig.isCompress() && selectorConfig.getMediaType() != MediaType.ofVideo()) {
                // luBan reports the compressed list to this callback, which delivers and finishes
                // only when completeCallBack is set.
                luBan(this, mSelectorList, new MediaSelectorCompleteCallBack() {
                    @Override
                    public void onComplete(List<MediaEntity> mediaList) {
                        if (completeCallBack != null) {
                            completeCallBack.onComplete(mediaList);
                            finish();
                        }
                    }
                });
            } else {
                if (completeCallBack != null) {//未裁剪 不压缩
                    completeCallBack.onComplete(mSelectorList);
                    finish();
                }
            }
        } else if (id == R.id.media_selector_view_bottom_center_group) {
            // Flips the original flag; the crop and preview result branches read it to decide
            // whether to compress the selection.
            isOriginalPic = !isOriginalPic;
            if (isOriginalPic) {
                media_bottomcenter_check_icon.setImageResource(R.drawable.selector_circle_icon);
            } else {
                media_bottomcenter_check_icon.setImageResource(R.drawable.unselector_circle_icon);
            }
        }
    }

    /**
     * 列表条目点击监听
     */
    private MediaSelectorAdapter.MediaItemListener mediaItemListener = new MediaSelectorAdapter.MediaItemListener() {
        @Override
        public void itemListener(int position, int type) {
            // Type codes come from the adapter: 2000 selects, 1000 previews and 3000 opens the
            // camera.
            switch (type) {
                case 2000://选中
                    // The adapter position is used directly as an index into mMediaEntityList.
                    MediaEntity mediaEntity = mMediaEntityList.get(position);
                    addMediaEntity(mediaEntity);/*添加至选中list*/
                    break;
                case 1000://预览
                    Intent intent = new Intent(MediaSelectorActivity.this, MediaPreviewActivity.class);
                    // Preview type 2 opens the grid's list at the tapped position.
                    intent.putExtra("MediaPreviewType", 2);
                    intent.putExtra("MediaPreviewPosition", position);
                    startActivityForResult(intent, MediaPreviewActivity.MEDIA_PREVIEW_REQUEST_CODE);
                    break;
                case 3000://拍照
                    // When permission is missing the request is made and startCamera runs later
                    // from onRequestPermissionsResult on success.
                    if (checkCameraPermission(MediaSelectorActivity.this)) {
                        startCamera();
                    }
                    break;
            }
        }
    };

    /**
     * 读取写入权限监听
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE://相机请求码
                // The loop stops at the first denial, so the count is only 0 or 1 and acts as a
                // flag.
                int deniedCount = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        deniedCount++;
                        break;
                    }
                }
                if (deniedCount > 0) {
                    LoaderUtil.closeFull();
                    // The toast text is built from the requested permission names.
                    ToastUtil.shortToast(RequestPermissionsUtil.getPermissionsType(permissions));
                } else {
                    startCamera();
                }
                break;
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                int denied = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        denied++;
                        break;
                    }
                }
                // Denied storage closes the screen, since nothing can be listed without it.
                if (denied > 0) {
                    LoaderUtil.closeFull();
                    ToastUtil.shortToast(RequestPermissionsUtil.getPermissionsType(permissions));
                    finish();
                } else {
                    initScanUtil();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Crop result; the output URI is inherited, and when its path is null the authority is
            // used as the output path instead.
            case MEDIA_CUP_REQUEST_CODE://裁剪
                List<MediaEntity> compressEntityList = new ArrayList<>();
                if (resultCode == RESULT_OK) {
                    String outPath = null;
                    if (crop_out_uri.getPath() == null) {
                        outPath = crop_out_uri.getAuthority();
                    } else {
                        outPath = crop_out_uri.getPath();
                    }
                    // The cut path is stored on the first selected item; with compression on, the
                    // cropped file is compressed and its compressPath is copied back onto that
                    // same item when luBan reports.
                    if (!TextUtils.isEmpty(outPath)) {
                        mSelectorList.get(0).setCutPath(outPath);
                        if (selectorConfig.isCompress()) {
                            List<MediaEntity> mediaEntityList = new ArrayList<>();
                            MediaEntity mediaEntity = new MediaEntity();
                            mediaEntity.setPath(outPath);
                            mediaEntityList.add(mediaEntity);
                            luBan(this, mediaEntityList, new MediaSelectorCompleteCallBack() {
                                @Override
                                public void onComplete(List<MediaEntity> mediaList) {
                                    if (mediaList == null || mSelectorList == null || mSelectorList.size() == 0) {
                                        return;
                                    }
                                    mSelectorList.get(0).setCompressPath(mediaList.get(0).getCompressPath());
                                }
                            });
                        }
                    }
                    compressEntityList.add(mSelectorList.get(0));
                } else {
                    compressEntityList.add(mSelectorList.get(0));
                }
                // Delivery: original keeps the selection as is, otherwise the whole selection is
                // compressed first; finish runs right after these calls are issued.
                if (completeCallBack != null) {
                    if (isOriginalPic) {
                        completeCallBack.onComplete(mSelectorList);
                    } else {
                        luBan(this, mSelectorList, new MediaSelectorCompleteCallBack() {
                            @Override
                            public void onComplete(List<MediaEntity> mediaList) {
                                if (mediaList == null) {
                                    return;
                                }
                                completeCallBack.onComplete(mediaList);
                            }
                        });
                    }
                }
                finish();
                break;
            case MediaPreviewActivity.MEDIA_PREVIEW_REQUEST_CODE://预览
                // Plain preview result delivers the selection if it is non-empty; the crop result
                // code handles a cropped first item below.
                if (resultCode == MediaPreviewActivity.MEDIA_PREVIEW_RESULT_CODE) {
                    if (mSelectorList.size() != 0 && completeCallBack != null) {
                        completeCallBack.onComplete(mSelectorList);
                    }
                    finish();
                } else if (resultCode == MediaPreviewActivity.MEDIA_PREVIEW_RESULT_CROP_CODE) {
                    MediaEntity mediaEntity = mSelectorList.get(0);
                    // No cut path means no crop happened, so the same original-or-compress choice
                    // as the crop branch applies and the screen finishes.
                    if (TextUtils.isEmpty(mediaEntity.getCutPath())) {
                        if (completeCallBack != null) {
                            if (isOriginalPic) {
                                completeCallBack.onComplete(mSelectorList);
                            } else {
                                luBan(this, mSelectorList, new MediaSelectorCompleteCallBack() {
                                    @Override
                                    public void onComplete(List<MediaEntity> mediaList) {
                                        if (mediaList == null) {
                                            return;
                                        }
                                        completeCallBack.onComplete(mediaList);
                                    }
                                });
                            }
                        }
                        finish();
                    } else {
                        // A cut path exists: a temporary entity holding it is compressed, then its
                        // compressPath is copied onto the first selected item; if luBan reports
                        // null, the first selected item is delivered unchanged.
                        List<MediaEntity> mediaEntityList = new ArrayList<>();
                        MediaEntity mediaEntity2 = new MediaEntity();
                        mediaEntity2.setPath(mediaEntity.getCutPath());
                        mediaEntityList.add(mediaEntity2);
                        luBan(this, mediaEntityList, new MediaSelectorCompleteCallBack() {
                            @Override
                            public void onComplete(List<MediaEntity> mediaList) {
                                List<MediaEntity> mediaEntities = new ArrayList<>();
                                if (mediaList != null) {
                                    mediaEntity.setCompressPath(mediaList.get(0).getCompressPath());
                                    mediaEntities.add(mediaEntity);
                                } else {
                                    mediaEntities.add(mSelectorList.get(0));
                                }
                                if (completeCallBack != null) {
                                    // Original mode delivers the one-item list built above;
                                    // otherwise the whole selection is compressed and delivered.
                                    if (isOriginalPic) {
                                        completeCallBack.onComplete(mediaEntities);
                                    } else {
                                        luBan(MediaSelectorActivity.this, mSelectorList, new MediaSelectorCompleteCallBack() {

                                            @Override
                                            public void onComplete(List<MediaEntity> mediaList) {
                                                if (mediaList == null) {
                                                    return;
                                                }
                                                completeCallBack.onComplete(mediaList);
                                            }
                                        });
                                    }
                                }
                                // Finishes inside the callback, so the screen stays until
                                // compression of the cropped file reports.
                                finish();
                            }
                        });

                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Runs releaseResource after super.finish on every path that finishes this screen.
        super.finish();
        releaseResource();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Also releases resources on any key press before the default handling, for example the
        // back key.
        releaseResource();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loader in case the scan or a permission answer was still pending when the
        // screen went away.
        LoaderUtil.closeFull();
    }
}
