package com.gy.yongyong.media.selector.config;

import android.content.Context;
import android.content.Intent;

import com.gy.yongyong.media.selector.activity.MediaSelectorActivity;
import com.gy.yongyong.media.selector.tool.ToastUtil;

/**
 * Fluent front for the shared MediaSelectorConfig singleton. Every setter writes straight into
 * that one object, so values set by an earlier build stay in force until some later build sets
 * them again.
 */
public class MediaSelectorBuild {
    public static final String SELECTOR_BUILD = "MediaSelectorBuild";
    private Context context;
    private MediaSelectorConfig config;

    public MediaSelectorBuild(Context context) {
        // getInstance always returns the same object, so two builders created in a row share one
        // config and overwrite each other.
        this.config = MediaSelectorConfig.getInstance();
        this.context = context;
    }

    public static MediaSelectorBuild create(Context context) {
        return new MediaSelectorBuild(context);
    }

    /**
     * 媒体类型
     * MediaType.ofImage()  图片
     * MediaType.ofVideo()  视频
     * MediaType.ofAudio()  音频
     * MediaType.ofAll()
     *
     * @param type 默认 MediaType.ofAll()
     * @return
     */
    public MediaSelectorBuild setMediaType(int type) {
        // Takes a value from MediaType.ofImage(), ofVideo(), ofAudio() or ofAll().
        config.setMediaType(type);
        return this;
    }

    /**
     * 是否显示相机
     *
     * @param isCamera 默认false
     * @return
     */
    public MediaSelectorBuild setCamera(boolean isCamera) {
        config.setCamera(isCamera);
        return this;
    }

    /**
     * 是否裁剪
     *
     * @param isClipping 默认false
     * @return
     */
    public MediaSelectorBuild setClipping(boolean isClipping) {
        config.setClipping(isClipping);
        return this;
    }

    /**
     * 是否压缩
     *
     * @param isCompress 默认false
     * @return
     */
    public MediaSelectorBuild setCompress(boolean isCompress) {
        config.setCompress(isCompress);
        return this;
    }

    /**
     * 压缩级别
     *
     * @param compressLevel
     * @return
     */
    public MediaSelectorBuild setCompressLevel(int compressLevel) {
        config.setCompressLevel(compressLevel);
        return this;
    }

    /**
     * 最大选择数 默认9
     *
     * @param maxNum 默认9
     * @return
     */
    public MediaSelectorBuild setMaxNum(int maxNum) {
        config.setMaxNum(maxNum);
        return this;
    }

    /**
     * 已选择数量
     *
     * @param selectorNum 已经选择的数量
     * @return
     */
    public MediaSelectorBuild setSelectorNum(int selectorNum) {
        // This lowers maxNum inside the config, so call it after setMaxNum; a later setMaxNum
        // replaces the reduced value. Example: setMaxNum(9) then setSelectorNum(3) leaves 6 more
        // items to pick.
        config.setSelectorNum(selectorNum);
        return this;
    }

    /**
     * 最大时长 默认15
     *
     * @param maxDuration 默认15
     * @return
     */
    public MediaSelectorBuild setMaxDuration(int maxDuration) {
        // Defaults to 15 and min to 1; neither value is compared with the other here.
        config.setMaxDuration(maxDuration);
        return this;
    }

    /**
     * 最小时长 默认1
     *
     * @param minDuration 默认1
     * @return
     */
    public MediaSelectorBuild setMinDuration(int minDuration) {
        config.setMinDuration(minDuration);
        return this;
    }

    /**
     * 是否只允许选择一种媒体类型
     *
     * @param only
     * @return
     */
    public MediaSelectorBuild setOnly(boolean only) {
        config.setOnly(only);
        return this;
    }

    /**
     * 是否点击选择后直接关闭返回
     *
     * @param send
     * @return
     */
    public MediaSelectorBuild setSend(boolean send) {
        config.setSend(send);
        return this;
    }

    /**
     * 是否显示gif
     *
     * @param gif
     * @return
     */
    public MediaSelectorBuild isGif(boolean gif) {
        config.setGif(gif);
        return this;
    }

    /**
     * 是否录制视频比例
     *
     * @param videoRadio
     * @return
     */
    public MediaSelectorBuild videoRadio(boolean videoRadio) {
        config.setVideoRadio(videoRadio);
        return this;
    }

    /**
     * 自定义相机拍照视频保存位置 默认FileUtil.MEDIA_CAMERA
     *
     * @param customPath 自定义相机拍照视频保存位置 默认FileUtil.MEDIA_CAMERA
     * @return
     */
    public MediaSelectorBuild customPath(String customPath) {
        config.setCustomPath(customPath);
        return this;
    }

    /**
     * 设置标题颜色
     *
     * @param theme 默认R.color.selector_theme
     * @return
     */
    public MediaSelectorBuild setTheme(int theme) {
        config.setTheme(theme);
        return this;
    }

    /**
     * 设置标题栏背景颜色
     *
     * @param themeBackground 默认R.color.selector_theme
     * @return
     */
    public MediaSelectorBuild setThemeBackground(int themeBackground) {
        config.setThemeBackground(themeBackground);
        return this;
    }

    /**
     * 设置标题栏左边的按钮
     *
     * @param leftIcon
     * @return
     */
    public MediaSelectorBuild setLeftIcon(int leftIcon) {
        config.setLeftIcon(leftIcon);
        return this;
    }

    /**
     * 设置标题栏左边文字颜色
     *
     * @param leftTextColor
     * @return
     */
    public MediaSelectorBuild setLeftTextColor(int leftTextColor) {
        config.setLeftTextColor(leftTextColor);
        return this;
    }

    /**
     * 设置标题栏左边文字大小 默认12
     *
     * @param leftTextFontSize
     * @return
     */
    public MediaSelectorBuild setLeftTextFontSize(int leftTextFontSize) {
        config.setLeftTextFontSize(leftTextFontSize);
        return this;
    }

    /**
     * 设置标题栏右边按钮默认状态
     *
     * @param rightButtonDefault
     * @return
     */
    public MediaSelectorBuild setRightButtonDefault(int rightButtonDefault) {
        config.setRightButtonDefault(rightButtonDefault);
        return this;
    }

    /**
     * 设置标题栏右边按钮字体大小 默认14
     *
     * @param rightButtonFontSize
     * @return
     */
    public MediaSelectorBuild setRightButtonFontSize(int rightButtonFontSize) {
        config.setRightButtonFontSize(rightButtonFontSize);
        return this;
    }

    /**
     * 设置底部栏左边字体选中颜色
     *
     * @param bottomLeftFontColor
     * @return
     */
    public MediaSelectorBuild setBottomLeftFontColor(int bottomLeftFontColor) {
        config.setBottomLeftFontColor(bottomLeftFontColor);
        return this;
    }

    /**
     * 设置底部栏左边字体大小 默认14
     *
     * @param bottomLeftFontSize
     * @return
     */
    public MediaSelectorBuild setBottomLeftFontSize(int bottomLeftFontSize) {
        config.setBottomLeftFontSize(bottomLeftFontSize);
        return this;
    }

    /**
     * 设置底部右边按钮默认样式
     *
     * @param bottomRightDefaultStyle
     * @return
     */
    public MediaSelectorBuild setBottomRightDefaultStyle(int bottomRightDefaultStyle) {
        config.setBottomRightDefaultStyle(bottomRightDefaultStyle);
        return this;
    }

    /**
     * 设置item right 默认按钮样式
     *
     * @param itemCheckDefault
     * @return
     */
    public MediaSelectorBuild setItemCheckDefault(int itemCheckDefault) {
        config.setItemCheckDefault(itemCheckDefault);
        return this;
    }

    /**
     * 设置item视频icon样式
     *
     * @param itemVideoIcon
     * @return
     */
    public MediaSelectorBuild setItemVideoIcon(int itemVideoIcon) {
        config.setItemVideoIcon(itemVideoIcon);
        return this;
    }

    /**
     * 设置item 视频时长字体大小 默认10
     *
     * @param itemFontSize
     * @return
     */
    public MediaSelectorBuild setItemFontSize(int itemFontSize) {
        config.setItemFontSize(itemFontSize);
        return this;
    }

    /**
     * 设置item 视频时长字体颜色
     *
     * @param itemFontColor
     * @return
     */
    public MediaSelectorBuild setItemFontColor(int itemFontColor) {
        config.setItemFontColor(itemFontColor);
        return this;
    }

    /**
     * 设置选择回调
     *
     * @param complateCallBack
     * @return
     */
    public MediaSelectorBuild setCompleteCallBack(MediaSelectorCompleteCallBack complateCallBack) {
        // The callback goes into a static field on MediaSelectorActivity rather than the Intent,
        // since the interface is not Serializable. Only the most recent callback is kept,
        // whichever builder set it.
        MediaSelectorActivity.completeCallBack = complateCallBack;
        return this;
    }

    /**
     * 打开界面
     */
    public void startActivity() {
        // Without a context, only a toast is shown and no screen opens.
        if (context == null) {
            ToastUtil.shortToast("上下文不可为空");
            return;
        }
        Intent intent = new Intent(context, MediaSelectorActivity.class);
        // The whole config travels as a Serializable extra under the SELECTOR_BUILD key.
        intent.putExtra(SELECTOR_BUILD, config);
        context.startActivity(intent);
    }
}
