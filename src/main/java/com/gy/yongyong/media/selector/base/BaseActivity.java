/*
 * Base screen for the media selector, keeping the state that all its screens share in static
 * fields: the config, every local media item, the folders, the selected items and two handlers.
 * addMediaEntity, replaceSelectorList and resetCheck change the selection and then call postMsg.
 * postMsg queues a HANDLER_MSG_CODE message on whichever handlers are set, so the screens behind
 * them can refresh. luBan compresses a list of media behind a full-screen loader and hands the
 * outcome to a callback. cropPicture starts the system crop intent with its output pointed at
 * crop_out_uri. releaseResource empties the shared lists.
 */
package com.gy.yongyong.media.selector.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaSelectorConfig;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.entity.MediaFolderEntity;
import com.gy.yongyong.media.selector.luban.Luban;
import com.gy.yongyong.media.selector.luban.OnCompressListener;
import com.gy.yongyong.media.selector.statusBar.StatusBarUtil;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.gy.yongyong.media.selector.tool.LoaderUtil;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so a config passed to setSelectorConfig in one screen is seen by every later
     * instance.
     */
    protected static MediaSelectorConfig selectorConfig = MediaSelectorConfig.getInstance();

    /**
     * media folders
     */
    protected static List<MediaFolderEntity> mFolderEntityList = new ArrayList<>();
    /**
     * all Local Media
     */
    protected static List<MediaEntity> mMediaEntityList = new ArrayList<>();
    /**
     * selected Media
     */
    protected static List<MediaEntity> mSelectorList = new ArrayList<>();

    /**
     * postMsg skips a null handler, so either one may be left unset.
     */
    protected static Handler mSelectorHandler;
    protected static Handler mPreviewHandler;

    protected static final int HANDLER_MSG_CODE = 1010;
    /*裁剪返回结果*/
    protected final static int MEDIA_CUP_REQUEST_CODE = 1010;
    /*裁剪结果返回Uri*/
    protected static Uri crop_out_uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is read from the config at creation, so a config set afterwards
        // does not recolour screens already open.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, selectorConfig.getTheme());
    }

    /**
     * @param config init quire config
     */
    protected void setSelectorConfig(MediaSelectorConfig config) {
        selectorConfig = config;
    }

    /**
     * check media select
     *
     * @param mediaEntity select model
     */
    protected void addMediaEntity(MediaEntity mediaEntity) {
        if (mediaEntity == null) return;
        // Single-select mode: tapping the checked item unchecks it and empties the selection. Any
        // other tap first clears the checked flag in every folder's list and in the full media
        // list, so that only the new item is left checked.
        if (selectorConfig.isOnly()) {
            if (mediaEntity.isChecked()) {
                mediaEntity.setChecked(false);
                mSelectorList.clear();
            } else {
                for (int j = 0; j < mFolderEntityList.size(); j++) {
                    for (int i = 0; i < mFolderEntityList.get(j).getImageList().size(); i++) {
                        mFolderEntityList.get(j).getImageList().get(i).setChecked(false);
                    }
                }
                for (MediaEntity entity : mMediaEntityList) {
                    entity.setChecked(false);
                }
                mediaEntity.setChecked(true);
                mSelectorList.clear();
                mSelectorList.add(mediaEntity);
            }

        } else {
            // Multi-select removal matches by path rather than object identity, and only the first
            // selected entry with that path is removed.
            if (mediaEntity.isChecked()) {
                mediaEntity.setChecked(false);
                if (mSelectorList.size() != 0) {
                    for (int i = 0; i < mSelectorList.size(); i++) {
                        if (TextUtils.equals(mediaEntity.getPath(), mSelectorList.get(i).getPath())) {
                            mSelectorList.remove(i);
                            break;
                        }
                    }
                }
            } else {
                // Example: with a maximum of 9 and 9 already selected, a tenth tap shows a toast
                // naming the limit and returns without checking the item or posting a message. The
                // unit word in the toast depends on whether the media type is video.
                if (mSelectorList.size() >= selectorConfig.getMaxNum()) {
                    String string;
                    if (selectorConfig.getMediaType() == MediaType.ofVideo()) {
                        string = "个视频";
                    } else {
                        string = "张照片";
                    }
                    ToastUtil.shortToast("你只能选择" + selectorConfig.getMaxNum() + string);
                    return;
                }
                mediaEntity.setChecked(true);
                mSelectorList.add(mediaEntity);
            }
        }
        //notify
        postMsg();

    }


    /**
     * media compress completed
     *
     * @param result List<MediaEntity>
     */
    protected void replaceSelectorList(List<MediaEntity> result) {
        // A null or empty result returns early, so no refresh message is posted.
        if (result == null || result.size() == 0) {
            return;
        }
        // Each selected item whose path matches a result item takes that result's compress path.
        // Selected items with no match keep their old value.
        for (MediaEntity media : mSelectorList) {
            for (MediaEntity compress : result) {
                if (TextUtils.equals(media.getPath(), compress.getPath())) {
                    media.setCompressPath(compress.getCompressPath());
                }
            }
        }
        postMsg();
    }

    /**
     * reset check
     */
    protected void resetCheck() {
        // Unchecks everything in both the flat list and the folder lists, then posts, so the
        // screens redraw with an empty selection.
        mSelectorList.clear();
        if (mMediaEntityList.size() > 0) {
            for (int i = 0; i < mMediaEntityList.size(); i++) {
                mMediaEntityList.get(i).setChecked(false);
            }
        }
        if (mFolderEntityList.size() > 0) {
            for (int j = 0; j < mFolderEntityList.size(); j++) {
                for (int i = 0; i < mFolderEntityList.get(j).getImageList().size(); i++) {
                    mFolderEntityList.get(j).getImageList().get(i).setChecked(false);
                }
            }
        }
        postMsg();
    }

    protected void releaseResource() {
        // Only the shared lists and the crop URI are reset. The handlers and the config stay as
        // they are, and no message is posted.
        if (mFolderEntityList != null) {
            mFolderEntityList.clear();
        }
        if (mMediaEntityList != null) {
            mMediaEntityList.clear();
        }
        if (mSelectorList != null) {
            mSelectorList.clear();
        }
        crop_out_uri = null;

    }

    private void postMsg() {
        if (mSelectorHandler != null) {
            // A zero delay still queues the message instead of handling it inline, so each handler
            // runs after the current call returns.
            mSelectorHandler.sendEmptyMessageDelayed(HANDLER_MSG_CODE, 0);
        }
        if (mPreviewHandler != null) {
            mPreviewHandler.sendEmptyMessageDelayed(HANDLER_MSG_CODE, 0);
        }
    }


    protected void luBan(Context context, final List<MediaEntity> result, final MediaSelectorCompleteCallBack completeCallBack) {
        // For a null result the callback is told at once with null, and no loader is shown.
        if (result == null) {
            completeCallBack.onComplete(null);
            return;
        }
        // The loader shown here is closed in both onSuccess and onError.
        LoaderUtil.loaderFull(context, "图片压缩中...");
        Luban.with(context)
                .loadMediaList(result)
                .ignoreBy(100)
                .putGear(selectorConfig.getCompressLevel())
                .setTargetDir(FileUtil.MEDIA_CACHE)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(BaseActivity.class.getName(), "onStart Compress");
                    }

                    @Override
                    public void onSuccess(List<MediaEntity> list) {
                        LoaderUtil.closeFull();
                        // A null list from the compressor reaches no callback at all. Only the
                        // loader is closed.
                        if (completeCallBack == null) {
                            Log.e(BaseActivity.class.getName(), "onSuccess: completeCallBack Null");
                            return;
                        }
                        if (list != null) {
                            completeCallBack.onComplete(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(BaseActivity.class.getName(), "onError Compress", e);
                        LoaderUtil.closeFull();
                        if (completeCallBack != null) {
                            // On failure the callback receives the original uncompressed list, so
                            // the caller still gets the selection back.
                            completeCallBack.onComplete(result);
                        }
                    }
                }).launch();

    }

    /**
     * 裁剪图片
     */
    protected void cropPicture(String path) {
        Uri uri = FileUtil.getUriFromPath(path);
        // A path that gives no Uri returns without starting the crop, and crop_out_uri keeps its
        // previous value.
        if (uri == null) {
            return;
        }
        // The output file is named from the current time in milliseconds inside the media cache
        // folder. It is stored in the static field, which releaseResource sets back to null.
        File cropOutPath = new File(FileUtil.MEDIA_CACHE + "/" + System.currentTimeMillis() + ".png");
        crop_out_uri = Uri.fromFile(cropOutPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        //uri 为原始图片的URI
        intent.setDataAndType(uri, "image/*");
        // Read and write grants let the crop activity read the source image and write to the
        // output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //发送裁剪信号
        intent.putExtra("crop", true);
        //允许缩放
        intent.putExtra("scale", true);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //裁剪区域的宽度
        intent.putExtra("outputX", 400);
        //裁剪区域的高度
        intent.putExtra("outputY", 400);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        //将URI指向相应的file:///...
        intent.putExtra("output", crop_out_uri);
        //输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The crop outcome comes back through onActivityResult under MEDIA_CUP_REQUEST_CODE.
        startActivityForResult(intent, MEDIA_CUP_REQUEST_CODE);
    }

}
