/*
 * Holds every selector option in one serializable object with field defaults, covering media type,
 * counts, durations, the capture save path and theme resource ids. A single static instance is
 * created with the class and handed out by getInstance. MediaSelectorBuild writes to that instance
 * through these setters and puts it into the Intent that opens MediaSelectorActivity. Because the
 * instance is shared and nothing here resets it, options set for one launch stay in effect for the
 * next unless they are set again. Setters store values unchecked, except setSelectorNum, which
 * also lowers maxNum.
 */
package com.gy.yongyong.media.selector.config;

import com.gy.yongyong.media.selector.R;
import com.gy.yongyong.media.selector.tool.FileUtil;

import java.io.Serializable;

public class MediaSelectorConfig implements Serializable {
    /**
     * Created eagerly when the class is initialized, so getInstance normally returns this object
     * without building a new one.
     */
    private static MediaSelectorConfig config = new MediaSelectorConfig();
    /**
     * 媒体类型
     * MediaType.ofImage()  图片
     * MediaType.ofVideo()  视频
     * MediaType.ofAudio()  音频
     * MediaType.ofAll()
     */
    private int mediaType = MediaType.ofAll();

    /**
     * 是否显示相机
     */
    private boolean isCamera;

    /**
     * 是否裁剪
     */
    private boolean isClipping;

    /**
     * 是否压缩
     */
    private boolean isCompress;

    /**
     * 压缩级别
     */
    private int compressLevel;

    /**
     * 最大选择数
     */
    private int maxNum = 9;

    /**
     * 已选择数量
     */
    private int selectorNum;

    /**
     * 最大时长
     */
    private int maxDuration = 15;

    /**
     * 最小时长
     */
    private int minDuration = 1;

    /**
     * 是否只允许选择一种媒体类型
     */
    private boolean isOnly;

    /**
     * 是否点击选择后直接关闭返回
     */
    private boolean isSend;

    /**
     * 是否显示gif
     */
    private boolean Gif;

    /**
     * 视频比例
     */
    private boolean videoRadio;

    /**
     * 相机拍照视频保存位置
     */
    private String customPath = FileUtil.MEDIA_CAMERA;


    /**
     * Title栏主题颜色
     */
    private int theme = R.color.selector_theme;

    /**
     * Title栏背景颜色
     */
    private int themeBackground = R.color.selector_theme;

    /**
     * Title栏左边返回按钮
     */
    private int leftIcon = R.drawable.exit_icon;

    /**
     * Title栏左边Text颜色
     */
    private int leftTextColor = R.color.selector_white;

    /**
     * Title栏左边Text大小
     */
    private int leftTextFontSize = 12;

    /**
     * Title栏右边按钮默认图标
     */
    private int rightButtonDefault = R.drawable.title_bar_right_gray;

    /**
     * Title栏右边按钮大小
     */
    private int rightButtonFontSize = 14;

    /**
     * BottomBar左容器字体选中颜色
     */
    private int bottomLeftFontColor = R.color.selector_black8;

    /**
     * BottomBar左容器字体大小
     */
    private int bottomLeftFontSize = 14;

    /**
     * BottomBar右容器默认图标
     */
    private int bottomRightDefaultStyle = R.drawable.check_all;

    /**
     * RecyclerView item右按钮默认图标
     */
    private int itemCheckDefault = R.drawable.item_check;

    /**
     * RecyclerView item视频icon image
     */
    private int itemVideoIcon = R.drawable.selector_video_icon;

    /**
     * RecyclerView item字体大小
     */
    private int itemFontSize = 10;

    /**
     * RecyclerView item字体颜色
     */
    private int itemFontColor = R.color.selector_white;

    /**
     * Private, so outside code gets an instance only through getInstance. Java deserialization
     * creates instances without calling this constructor, so an instance read back from serialized
     * form is a separate object from the shared one.
     */
    private MediaSelectorConfig() {
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Stores the value without checking it against the MediaType constants named in the field
     * comment.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public boolean isClipping() {
        return isClipping;
    }

    public void setClipping(boolean clipping) {
        isClipping = clipping;
    }

    public boolean isCompress() {
        return isCompress;
    }

    public void setCompress(boolean compress) {
        isCompress = compress;
    }

    public int getCompressLevel() {
        return compressLevel;
    }

    /**
     * Stored as given; if never set, it stays 0, the int default, because the field has no
     * initializer.
     */
    public void setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
    }

    /**
     * Returns the already-reduced limit once setSelectorNum has run with a positive count, not
     * necessarily the value passed to setMaxNum.
     */
    public int getMaxNum() {
        return maxNum;
    }

    /**
     * Overwrites maxNum outright, discarding any reduction setSelectorNum applied earlier. For
     * example, setSelectorNum(2) then setMaxNum(9) leaves 9, while setMaxNum(9) then
     * setSelectorNum(2) leaves 7.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getSelectorNum() {
        return selectorNum;
    }

    /**
     * Subtracts a positive count from the current maxNum, so the result depends on call order and
     * on earlier calls made on the shared instance. With the default 9, setSelectorNum(3) gives
     * maxNum 6, and a second setSelectorNum(3) gives 3.
     */
    public void setSelectorNum(int selectorNum) {
        // Zero or negative counts leave maxNum unchanged but are still stored in selectorNum
        // below.
        if (selectorNum > 0) {
            // No lower bound is applied, so maxNum 9 with a count of 12 becomes -3.
            maxNum -= selectorNum;
        }
        this.selectorNum = selectorNum;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * No check keeps minDuration at or below maxDuration; each of the two setters stores its value
     * independently.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public boolean isOnly() {
        return isOnly;
    }

    public void setOnly(boolean only) {
        isOnly = only;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public boolean isGif() {
        return Gif;
    }

    public void setGif(boolean gif) {
        Gif = gif;
    }

    public boolean isVideoRadio() {
        return videoRadio;
    }

    public void setVideoRadio(boolean videoRadio) {
        this.videoRadio = videoRadio;
    }

    public String getCustomPath() {
        return customPath;
    }

    /**
     * Accepts any string, null included, and replaces the FileUtil.MEDIA_CAMERA default.
     */
    public void setCustomPath(String customPath) {
        this.customPath = customPath;
    }

    public int getTheme() {
        return theme;
    }

    /**
     * This and the appearance setters below take int values that their defaults show to be Android
     * resource ids from R.color or R.drawable. The font-size fields are the exception: their
     * defaults are plain numbers.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getThemeBackground() {
        return themeBackground;
    }

    public void setThemeBackground(int themeBackground) {
        this.themeBackground = themeBackground;
    }

    public int getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(int leftIcon) {
        this.leftIcon = leftIcon;
    }

    public int getLeftTextColor() {
        return leftTextColor;
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public int getLeftTextFontSize() {
        return leftTextFontSize;
    }

    public void setLeftTextFontSize(int leftTextFontSize) {
        this.leftTextFontSize = leftTextFontSize;
    }

    public int getRightButtonDefault() {
        return rightButtonDefault;
    }

    public void setRightButtonDefault(int rightButtonDefault) {
        this.rightButtonDefault = rightButtonDefault;
    }

    public int getRightButtonFontSize() {
        return rightButtonFontSize;
    }

    public void setRightButtonFontSize(int rightButtonFontSize) {
        this.rightButtonFontSize = rightButtonFontSize;
    }

    public int getBottomLeftFontColor() {
        return bottomLeftFontColor;
    }

    public void setBottomLeftFontColor(int bottomLeftFontColor) {
        this.bottomLeftFontColor = bottomLeftFontColor;
    }

    public int getBottomLeftFontSize() {
        return bottomLeftFontSize;
    }

    public void setBottomLeftFontSize(int bottomLeftFontSize) {
        this.bottomLeftFontSize = bottomLeftFontSize;
    }

    public int getBottomRightDefaultStyle() {
        return bottomRightDefaultStyle;
    }

    public void setBottomRightDefaultStyle(int bottomRightDefaultStyle) {
        this.bottomRightDefaultStyle = bottomRightDefaultStyle;
    }

    public int getItemCheckDefault() {
        return itemCheckDefault;
    }

    public void setItemCheckDefault(int itemCheckDefault) {
        this.itemCheckDefault = itemCheckDefault;
    }

    public int getItemVideoIcon() {
        return itemVideoIcon;
    }

    public void setItemVideoIcon(int itemVideoIcon) {
        this.itemVideoIcon = itemVideoIcon;
    }

    public int getItemFontSize() {
        return itemFontSize;
    }

    public void setItemFontSize(int itemFontSize) {
        this.itemFontSize = itemFontSize;
    }

    public int getItemFontColor() {
        return itemFontColor;
    }

    public void setItemFontColor(int itemFontColor) {
        this.itemFontColor = itemFontColor;
    }

    /**
     * Returns the shared static instance and creates one only if the field is null. Every
     * MediaSelectorBuild constructor call goes through here, so all builders edit the same object.
     */
    public static MediaSelectorConfig getInstance() {
        if (config == null) {
            config = new MediaSelectorConfig();
        }
        return config;
    }

    @Override
    public String toString() {
        // Concatenates every instance field by name, with customPath in quotes; the static config
        // field is left out.
        return "MediaSelectorConfig{" +
                "mediaType=" + mediaType +
                ", isCamera=" + isCamera +
                ", isClipping=" + isClipping +
                ", isCompress=" + isCompress +
                ", compressLevel=" + compressLevel +
                ", maxNum=" + maxNum +
                ", selectorNum=" + selectorNum +
                ", maxDuration=" + maxDuration +
                ", minDuration=" + minDuration +
                ", isOnly=" + isOnly +
                ", isSend=" + isSend +
                ", Gif=" + Gif +
                ", videoRadio=" + videoRadio +
                ", customPath='" + customPath + '\'' +
                ", theme=" + theme +
                ", themeBackground=" + themeBackground +
                ", leftIcon=" + leftIcon +
                ", leftTextColor=" + leftTextColor +
                ", leftTextFontSize=" + leftTextFontSize +
                ", rightButtonDefault=" + rightButtonDefault +
                ", rightButtonFontSize=" + rightButtonFontSize +
                ", bottomLeftFontColor=" + bottomLeftFontColor +
                ", bottomLeftFontSize=" + bottomLeftFontSize +
                ", bottomRightDefaultStyle=" + bottomRightDefaultStyle +
                ", itemCheckDefault=" + itemCheckDefault +
                ", itemVideoIcon=" + itemVideoIcon +
                ", itemFontSize=" + itemFontSize +
                ", itemFontColor=" + itemFontColor +
                '}';
    }
}
