/*
 * Binds a feed of DynamicBean posts to five RecyclerView row layouts: picture or essay, music,
 * video, image ad and video ad. getItemViewType reports each bean's getArticle value.
 * onCreateViewHolder inflates the matching layout into one of the inner holder classes, and
 * onBindViewHolder fills that holder from the bean at the same position. Row, avatar, share and
 * grid-image clicks all go to the single OnItemReturnListener as (row position, sub-position,
 * action code), with the action codes held in the integer fields. Music rows also start a
 * background MediaPlayer preparation on each bind to show the track length, which is matched back
 * to its row through the duration view's tag.
 */
package com.elnero.cloud.activity.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.dynamic.bean.DynamicBean;
import com.elnero.cloud.bbs.CommunityParameter;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.utils.TextNumUtil;
import com.elnero.commonality.view.MyGridView;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;
import com.gy.yongyong.media.selector.tool.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = DynamicRecyclerAdapter.class.getName();
    private Context context;
    private List<DynamicBean> list;
    private OnItemReturnListener onItemReturnListener;

    /**
     * Action codes passed as the third argument of onPostData, so one listener can tell avatar,
     * post, grid image, video, music and share taps apart; each constant holds a distinct value.
     */
    private int head_btn = 1000;//头像
    private int photo_btn = 2000;//动态点击
    private int image_btn = 2500;//图片点击
    private int video_btn = 3000;//视频点击
    private int music_btn = 3500;//音频点击
    private int share_btn = 4500;//分享

    /**
     * Codes sent for taps on the two advertisement row types.
     */
    private int advImage = 5500;//广告图片
    private int adv_video_btn = 6000;//广告视频

    /**
     * Sent instead of photo_btn when a picture-layout row's bean reports COMMUNITY_ESSAY from
     * getArticle.
     */
    private int article_btn = 6500;//文章

    /**
     * Keeps the caller's list by reference; getItemCount, getItemViewType and onBindViewHolder all
     * read it directly, so changes the caller makes to it show up after the usual notify calls.
     */
    public DynamicRecyclerAdapter(Context context, List<DynamicBean> list, OnItemReturnListener listner) {
        this.context = context;
        this.list = list;
        this.onItemReturnListener = listner;
    }

    /**
     * The view type is the bean's getArticle value from getItemViewType; photo and essay posts
     * share the picture layout and are told apart only when the row is clicked.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == CommunityParameter.COMMUNITY_PHOTO || viewType == CommunityParameter.COMMUNITY_ESSAY) {//1和2为图片布局
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_picture, viewGroup, false);
            return new DynamicRecyclerAdapter.DynamicPictureViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_MUSIC) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_music, viewGroup, false);
            return new DynamicRecyclerAdapter.DynamicMusicViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_VIDEO) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_video, viewGroup, false);
            return new DynamicRecyclerAdapter.DynamicVideoViewHolder(view);
        } else if (viewType == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_adv_image, viewGroup, false);
            return new DynamicRecyclerAdapter.DynamicAdvImage(view);
        } else if (viewType == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING) {
            View view = LayoutInflater.from(context).inflate(R.layout.dynamic_adv_video, viewGroup, false);
            return new DynamicRecyclerAdapter.DynamicAdvVideo(view);
        }
        // A view type that matches none of the five branches reaches this null return.
        return null;
    }

    /**
     * Chooses the branch by the holder's runtime class rather than by view type, fills its views,
     * then wires its click listeners; every listener captures itemPosition as it was at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int itemPosition) {
        final DynamicBean bean = list.get(itemPosition);

        // Grid-image taps come through this wrapper: the grid adapter's position becomes the
        // sub-position, its function argument is dropped, and image_btn is always sent as the
        // code.
        OnReturnListener onReturnListner = new OnReturnListener() {
            @Override
            public void onPostDate(int position, int function) {
                //回调出去
                onItemReturnListener.onPostData(itemPosition, position, image_btn);
            }
        };

        if (viewHolder instanceof DynamicPictureViewHolder) {
            final DynamicPictureViewHolder communityPicture = (DynamicPictureViewHolder) viewHolder;

            // The avatar loads only when there is a non-empty thumbnail URL; otherwise no load
            // call is made for this row.
            if (bean.getUserInfo() != null) {
                if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg)) {
                    GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg,50,communityPicture.picture);
                }
            }

            // The literal string "null" counts as missing just like an empty value, so in both
            // cases the row falls back to getUsername.
            if (!TextUtils.isEmpty(bean.getUserInfoExtend()) && !"null".equals(bean.getUserInfoExtend())) {
                communityPicture.unick.setText(bean.getUserInfoExtend());
            } else {
                communityPicture.unick.setText(bean.getUsername());
            }

            // The title is cleared explicitly when empty, so a reused holder does not keep the
            // previous post's title.
            if(!TextUtils.isEmpty(bean.getTitle())) {
                communityPicture.title.setText(bean.getTitle());
            } else {
                communityPicture.title.setText("");
            }

            // Empty or "null" content sets the view to GONE, which removes its space instead of
            // leaving a blank line.
            if (!TextUtils.isEmpty(bean.getContent()) && !"null".equals(bean.getContent())) {
                communityPicture.content.setVisibility(View.VISIBLE);
                communityPicture.content.setText(""+bean.getContent());
            } else {
                communityPicture.content.setVisibility(View.GONE);
            }

            // A zero timestamp skips the formatting call and leaves the time view's text as it
            // was.
            if (bean.getCreated_at() != 0) {
                communityPicture.time.setText(DateUtil.getTime(bean.getCreated_at()));
            }

            communityPicture.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            communityPicture.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));

            // The grid shows at most nine images. With 12 keys, the first 9 are copied and isMax
            // is true; with 5 keys, all 5 are copied and isMax is false. A null or empty list
            // hides the grid.
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {

                communityPicture.gridView.setVisibility(View.VISIBLE);
                boolean isMax = false;
                List<String> stringList = new ArrayList<>();
                if (bean.getUriKey().size() > 9) {
                    isMax = true;
                    for (int i = 0; i < 9; i++) {
                        stringList.add(bean.getUriKey().get(i));
                    }
                } else {
                    stringList.addAll(bean.getUriKey());
                }
                // A fresh grid adapter is built on every bind from the trimmed list, the item
                // layout and the two view ids it is given.
                DynamicPictureAdapter adapter = new DynamicPictureAdapter(context, onReturnListner,
                        isMax, stringList, R.layout.dynamic_picture_item, new int[]{R.id.dynamic_picture_details_look_item, R.id.dynamic_picture_details_look_item_bg});
                communityPicture.gridView.setAdapter(adapter);
            } else {
                communityPicture.gridView.setVisibility(View.GONE);
            }

            communityPicture.head.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, head_btn);
                }
            });

            communityPicture.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition,0,share_btn);
                }
            });

            // The row tap sends a code based on getArticle, the same value that chose this layout:
            // essay rows send article_btn and every other picture-layout row sends photo_btn.
            communityPicture.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if(bean.getArticle() == CommunityParameter.COMMUNITY_ESSAY) {
                        onItemReturnListener.onPostData(itemPosition,0,article_btn);
                    } else {
                        onItemReturnListener.onPostData(itemPosition, 0, photo_btn);
                    }
                }
            });

        } else if (viewHolder instanceof DynamicVideoViewHolder) {
            final DynamicVideoViewHolder videoViewHolder = (DynamicVideoViewHolder) viewHolder;

            if (bean.getUserInfo() != null) {
                if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg)) {
                    // This branch uses the two-argument avatar loader, unlike the picture branch.
                    GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg,videoViewHolder.picture);
                }
            }

            if (!TextUtils.isEmpty(bean.getUserInfoExtend()) && !"null".equals(bean.getUserInfoExtend())) {
                videoViewHolder.unick.setText(bean.getUserInfoExtend());
            } else {
                videoViewHolder.unick.setText(bean.getUsername());
            }

            if(!TextUtils.isEmpty(bean.getTitle())) {
                videoViewHolder.title.setText(bean.getTitle());
            } else {
                videoViewHolder.title.setText("");
            }

            if (bean.getCreated_at() != 0) {
                videoViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
            }

            videoViewHolder.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            videoViewHolder.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));

            // Only the first uriKey entry is used. It is handed to GlideUtils.loadVideo together
            // with the thumbnail ImageView and its background layout.
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                GlideUtils.loadVideo(context, bean.getUriKey().get(0), videoViewHolder.video, videoViewHolder.thumbanilBackground);
            }

            videoViewHolder.head.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, head_btn);
                }
            });

            videoViewHolder.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition,0,share_btn);
                }
            });

            // Row taps here always send video_btn; this branch has no essay check.
            videoViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, video_btn);
                }
            });

        } else if (viewHolder instanceof DynamicMusicViewHolder) {

            final DynamicMusicViewHolder musicViewHolder = (DynamicMusicViewHolder) viewHolder;

            if (bean.getUserInfo() != null) {
                if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg)) {
                    GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg,musicViewHolder.picture);
                }
            }

            if (!TextUtils.isEmpty(bean.getUserInfoExtend()) && !"null".equals(bean.getUserInfoExtend())) {
                musicViewHolder.unick.setText(bean.getUserInfoExtend());
            } else {
                musicViewHolder.unick.setText(bean.getUsername());
            }

            // Music rows put the post title into the track-name view.
            if(!TextUtils.isEmpty(bean.getTitle())) {
                musicViewHolder.music.setText(bean.getTitle());
            } else {
                musicViewHolder.music.setText("");
            }

            if (bean.getCreated_at() != 0) {
                musicViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));
            }

            // The text is cleared and the view is tagged with this bean before the thread starts.
            // A callback still pending for an earlier bean of a reused holder then finds a
            // different tag and writes nothing.
            musicViewHolder.duration.setText("");
            musicViewHolder.duration.setTag(bean);
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                // The duration is fetched on a new thread for each bind. The callback writes into
                // the holder only if it still shows this bean when preparation finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The MediaPlayer is created on this worker thread, which has no Looper,
                        // so MediaPlayer delivers onPrepared on the main Looper and the setText
                        // below runs on the UI thread.
                        getDurationByUrl(bean.getUriKey().get(0), new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // The duration in milliseconds is cut to whole seconds, then split
                                // into minutes and seconds without zero padding: 185000 ms gives
                                // 185 s, which gives "3:5". A zero duration leaves the cleared
                                // text.
                                if (mediaPlayer.getDuration() != 0 && musicViewHolder.duration.getTag() == bean) {
                                    int times = mediaPlayer.getDuration() / 1000;
                                    String timer = times / 60 + ":" + times % 60;
                                    musicViewHolder.duration.setText(timer);
                                }
                                // The player exists only to read the length, so every prepared
                                // callback stops and releases it, whether or not the row still
                                // matches.
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                        });
                    }
                }).start();
            }

            musicViewHolder.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            musicViewHolder.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));

            musicViewHolder.head.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, head_btn);
                }
            });

            musicViewHolder.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition,0,share_btn);
                }
            });

            // Music row taps send music_btn with sub-position 0.
            musicViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, music_btn);
                }
            });

        } else if (viewHolder instanceof DynamicAdvImage) {
            // Ad rows use getContent as their title and the getUri list instead of getUriKey. Only
            // the first entry of that list is loaded, as a thumbnail through GlideKitImpl.
            final DynamicAdvImage communityAdvImage = (DynamicAdvImage) viewHolder;
            communityAdvImage.title.setText(bean.getContent());
            if (bean.getUri() != null && bean.getUri().size() != 0) {
                GlideKitImpl.getInstance().loaderThumbnail(bean.getUri().get(0), communityAdvImage.image);
            }

            // The source line is the fixed prefix 来自: followed by getName; a null name would be
            // joined as the text "null".
            communityAdvImage.form.setText("来自:" + bean.getName());

            communityAdvImage.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, advImage);
                }
            });
        } else if (viewHolder instanceof DynamicAdvVideo) {
            final DynamicAdvVideo communityAdvVideo = ((DynamicAdvVideo) viewHolder);
            communityAdvVideo.title.setText(bean.getContent());
            if (bean.getUri() != null && bean.getUri().size() != 0) {
                // The first getUri entry goes to the same video loader as normal video rows, with
                // the ad's thumbnail view and player layout.
                GlideUtils.loadVideo(context, bean.getUri().get(0), communityAdvVideo.video_i, communityAdvVideo.player);
            }

            communityAdvVideo.form.setText("来自:" + bean.getName());

            // The ad video's time is always the fixed text 00:00; nothing in this class updates
            // it.
            communityAdvVideo.time.setText("00:00");

            communityAdvVideo.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(itemPosition, 0, adv_video_btn);
                }
            });
        }
    }

    /**
     * Returns getArticle unchanged, and onCreateViewHolder matches that value against the
     * CommunityParameter constants.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getArticle();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 通过网址获取音频长度
     */
    private void getDurationByUrl(String path, MediaPlayer.OnPreparedListener listener) {
        // An empty path returns before any player is created, so the listener is never called and
        // the duration view stays blank.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaPlayer mMediaPlayer = null;
        try {
            // The order is data source, stream type, then prepareAsync, which returns at once;
            // preparation then ends in the prepared or error listener.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(listener);
            // For any code other than -38 this returns false, which under MediaPlayer's contract
            // leads to an OnCompletionListener call; none is set here.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // -38 错误视为已处理
                    if (what != -38) {
                        mediaPlayer.release();
                    }
                    return what == -38;
                }
            });
        } catch (IOException e) {
            // If setDataSource throws, the stack trace is printed, the player is released and no
            // duration is shown.
            e.printStackTrace();
            mMediaPlayer.release();
        }
    }

    /**
     * Looks up every view of the picture/essay layout once, at creation, so binding only assigns
     * data. head is the LinearLayout whose click sends head_btn.
     */
    public class DynamicPictureViewHolder extends RecyclerView.ViewHolder {
        LinearLayout head;
        ImageView picture;
        TextView unick;
        TextView time;
        TextView title;
        TextView content;
        MyGridView gridView;
        TextView browse;
        TextView comm;
        ImageView share;

        public DynamicPictureViewHolder(View itemView) {
            super(itemView);
            head = (LinearLayout)itemView.findViewById(R.id.dynamic_picture_head);
            picture = (ImageView)itemView.findViewById(R.id.dynamic_picture_tx);
            unick = (TextView)itemView.findViewById(R.id.dynamic_picture_nick);
            time = (TextView)itemView.findViewById(R.id.dynamic_picture_time);
            title = (TextView)itemView.findViewById(R.id.dynamic_picture_title);
            content = (TextView)itemView.findViewById(R.id.dynamic_picture_content);
            gridView = (MyGridView)itemView.findViewById(R.id.dynamic_picture_item);
            browse = (TextView)itemView.findViewById(R.id.dynamic_picture_browse);
            comm = (TextView)itemView.findViewById(R.id.dynamic_picture_comm);
            share = (ImageView)itemView.findViewById(R.id.dynamic_picture_share);
        }
    }

    /**
     * Holder for the music layout; duration is the view whose tag ties it to the bean whose length
     * is loading.
     */
    public class DynamicMusicViewHolder extends RecyclerView.ViewHolder {
        LinearLayout head;
        ImageView picture;
        ImageView share;
        TextView unick;
        TextView time;
        TextView music;
        TextView browse;
        TextView comm;
        TextView duration;

        public DynamicMusicViewHolder(View itemView) {
            super(itemView);
            head = (LinearLayout)itemView.findViewById(R.id.dynamic_music_head);
            picture = (ImageView)itemView.findViewById(R.id.dynamic_music_tx);
            share = (ImageView)itemView.findViewById(R.id.dynamic_music_share);
            unick = (TextView)itemView.findViewById(R.id.dynamic_music_nick);
            time = (TextView)itemView.findViewById(R.id.dynamic_music_time);
            music = (TextView)itemView.findViewById(R.id.dynamic_music_name);
            browse = (TextView)itemView.findViewById(R.id.dynamic_music_browse);
            comm = (TextView)itemView.findViewById(R.id.dynamic_music_comm);
            duration = (TextView)itemView.findViewById(R.id.dynamic_music_duration);
        }
    }

    /**
     * Holder for the image-ad layout; form shows the 来自: source line.
     */
    public class DynamicAdvImage extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        TextView form;

        public DynamicAdvImage(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.dynamic_adv_image_title);
            image = (ImageView)itemView.findViewById(R.id.dynamic_adv_image_img);
            form = (TextView)itemView.findViewById(R.id.dynamic_adv_image_form);
        }
    }

    /**
     * Holder for the video-ad layout; video_i and player are the pair passed to
     * GlideUtils.loadVideo, and time shows the fixed 00:00.
     */
    public class DynamicAdvVideo extends RecyclerView.ViewHolder {
        TextView title;
        TextView form;
        TextView time;
        ImageView video_i;
        RelativeLayout player;


        public DynamicAdvVideo(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.dynamic_adv_video_title);
            form = (TextView)itemView.findViewById(R.id.dynamic_adv_video_form);
            time = (TextView)itemView.findViewById(R.id.dynamic_adv_video_time);
            video_i = (ImageView)itemView.findViewById(R.id.dynamic_adv_video_thumbnail);
            player = (RelativeLayout)itemView.findViewById(R.id.dynamic_adv_video_player);
        }
    }

    /**
     * Holder for the video layout; video and thumbanilBackground are passed together to
     * GlideUtils.loadVideo.
     */
    public class DynamicVideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout head;
        ImageView picture;
        ImageView share;
        TextView unick;
        TextView time;
        TextView title;
        ImageView video;
        RelativeLayout thumbanilBackground;
        TextView browse;
        TextView comm;

        public DynamicVideoViewHolder(View itemView) {
            super(itemView);
            head = (LinearLayout)itemView.findViewById(R.id.dynamic_video_head);
            picture = (ImageView)itemView.findViewById(R.id.dynamic_video_tx);
            share = (ImageView)itemView.findViewById(R.id.dynamic_video_share);
            unick = (TextView)itemView.findViewById(R.id.dynamic_video_nick);
            time = (TextView)itemView.findViewById(R.id.dynamic_video_time);
            title = (TextView)itemView.findViewById(R.id.dynamic_video_title);
            video = (ImageView)itemView.findViewById(R.id.dynamic_video_thumbnail);
            thumbanilBackground = (RelativeLayout)itemView.findViewById(R.id.dynamic_video_thumbnail_background);
            browse = (TextView)itemView.findViewById(R.id.dynamic_video_browse);
            comm = (TextView)itemView.findViewById(R.id.dynamic_video_comm);
        }
    }

    /**
     * 超过最大行数时截断文字并追加"...查看全部"<br>
     * <p>
     * 通过StaticLayout计算TextView的行数
     */
    private void getLastIndexForLimit(TextView textView, String strText) {
        //textView显示最大行数
        int maxLine = 4;
        // Measuring with the TextView's own paint keeps the computed line breaks in step with its
        // font and text size.
        TextPaint textPaintClone = textView.getPaint();
        // 计算绘制行所需要的宽度，减去40dp的边距
        float textViewWidth = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 40.0F));
        // A spacing multiplier of 1.0, extra spacing of 0 and includePad false give plain line
        // metrics, used here only for counting lines.
        StaticLayout staticLayout = new StaticLayout(strText, textPaintClone, (int) textViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (staticLayout.getLineCount() > maxLine) {
            // Trace: if line four (index 3) starts at char 80, the text keeps chars 0–74, five
            // fewer than the first three lines hold, then the seven-character suffix is added,
            // giving 82 chars in all.
            int lastCharShown = staticLayout.getLineStart(maxLine - 1);
            String text = strText.substring(0, lastCharShown - 1 - 4) + "...查看全部";
            SpannableString spanableInfoFlicker = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1A70DB"));
            // The colour covers the last four characters, "查看全部". The flag is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not take the
            // colour.
            spanableInfoFlicker.setSpan(span, text.length() - 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanableInfoFlicker);
            textView.setSelected(true);
        } else {
            // Text that fits in four lines or fewer is set unchanged, with no suffix or colour
            // span.
            textView.setText(strText);
        }
    }
}
