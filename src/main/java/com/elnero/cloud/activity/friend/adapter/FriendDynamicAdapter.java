/*
 * Binds a list of feed entries to three row kinds: picture or article, music and video. The kind
 * is chosen by each entry's getArticle() value. Every tap goes to the one OnItemReturnListener as
 * (row index, sub-position, action code), and the listener tells the cases apart by the code.
 * Picture rows fill a nested grid through DynamicPictureAdapter, video rows load a thumbnail, and
 * music rows prepare a MediaPlayer from a background thread to show the track length. Two helpers,
 * setFont and getLastIndexForLimit, trim text to a line limit and append a coloured suffix.
 */
package com.elnero.cloud.activity.friend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.dynamic.adapter.DynamicPictureAdapter;
import com.elnero.cloud.activity.dynamic.bean.DynamicBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.OnSingleClickListener;
import com.elnero.commonality.utils.TextNumUtil;
import com.elnero.commonality.view.MyGridView;
import com.gy.yongyong.media.selector.tool.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = FriendDynamicAdapter.class.getName();

    /**
     * Stored as the reference passed to the constructor, so the caller's later changes to it show
     * up here only after a notify call.
     */
    private List<DynamicBean> list;
    private OnItemReturnListener onItemReturnListener;
    private Context context;

    public FriendDynamicAdapter(Context contextm, List<DynamicBean> list, OnItemReturnListener returnListner) {
        context = contextm;
        this.list = list;
        onItemReturnListener = returnListner;
    }

    /**
     * Action codes passed as the third argument of onPostData, so the listener can tell which row
     * kind or button was tapped; they must stay distinct from one another.
     */
    private int imageBackground = 1000;
    private int imageBtn = 2000;
    private int videoBackground = 3000;
    private int musicBackground = 4000;
    private int articleBackground = 5000;
    private int shareBtn = 6000;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Cases 1 and 2 share the picture layout, 3 is music and 4 is video; any other
        // getArticle() value falls to default, which returns null.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_picture, null);
                return new PictureViewHolder(view);
            case 2:
                View view2 = LayoutInflater.from(context).inflate(R.layout.dynamic_picture, null);
                return new PictureViewHolder(view2);
            case 3:
                View view3 = LayoutInflater.from(context).inflate(R.layout.dynamic_music, null);
                return new MusicViewHolder(view3);
            case 4:
                View view4 = LayoutInflater.from(context).inflate(R.layout.dynamic_video, null);
                return new VideoViewHolder(view4);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's article value is used directly as the view type, so it must be one of the
        // cases handled in onCreateViewHolder.
        return list.get(position).getArticle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        DynamicBean bean = list.get(i);

        // Grid taps report the row index i, the picture position inside the grid, and imageBtn;
        // the function argument the grid passes in is not forwarded.
        OnReturnListener onReturnListener = new OnReturnListener() {
            @Override
            public void onPostDate(int position, int function) {
                onItemReturnListener.onPostData(i, position, imageBtn);
            }
        };

        if (viewHolder instanceof PictureViewHolder) {
            PictureViewHolder holder = (PictureViewHolder) viewHolder;

            // A literal "null" string is treated like an empty URL, and the default avatar is
            // shown instead so a recycled row does not keep another user's picture.
            if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg) && !"null".equals(bean.getUserInfo().thumbHeadImg))
                GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg, holder.picture);
            else
                holder.picture.setImageResource(R.drawable.default_profile);

            // The extended user info is preferred as the display name; the plain username is used
            // only when that text is empty or the string "null".
            if (TextUtils.isEmpty(bean.getUserInfoExtend()) || "null".equals(bean.getUserInfoExtend()))
                holder.unick.setText(bean.getUsername());
            else
                holder.unick.setText(bean.getUserInfoExtend());

            holder.title.setText(bean.getTitle());

            // The content view is hidden rather than cleared, so entries without text take no
            // vertical space.
            if (TextUtils.isEmpty(bean.getContent()) || "null".equals(bean.getContent())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(bean.getContent() + "");
            }
            holder.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            holder.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));
            holder.time.setText(DateUtil.getTime(bean.getCreated_at()));

            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                boolean isMax = false;
                List<String> stringList = new ArrayList<>();
                // At most nine pictures go to the grid, and isMax tells the grid there were more;
                // for example, 12 keys give the first 9 and isMax = true, while 9 keys are copied
                // whole with isMax = false.
                if (bean.getUriKey().size() > 9) {
                    isMax = true;
                    for (int j = 0; j < 9; j++) {
                        stringList.add(bean.getUriKey().get(j));
                    }
                } else {
                    stringList.addAll(bean.getUriKey());
                }
                // A new grid adapter is built on every bind, so the grid always reflects the entry
                // now bound rather than a recycled one.
                DynamicPictureAdapter adapter = new DynamicPictureAdapter(context, onReturnListener, isMax, stringList,
                        R.layout.dynamic_picture_item, new int[]{R.id.dynamic_picture_details_look_item, R.id.dynamic_picture_details_look_item_bg});
                holder.gridView.setAdapter(adapter);
                holder.gridView.setVisibility(View.VISIBLE);
            } else {
                holder.gridView.setVisibility(View.GONE);
            }

            // Share taps send position 0 and shareBtn; the same code is used by all three row
            // kinds, so only the row index i identifies the entry.
            holder.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(i, 0, shareBtn);
                }
            });

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Picture-layout rows serve two view types: type 1 reports articleBackground
                    // and every other type reports imageBackground.
                    if (bean.getArticle() == 1) {
                        onItemReturnListener.onPostData(i, 0, articleBackground);
                    } else {
                        onItemReturnListener.onPostData(i, 0, imageBackground);
                    }
                }
            });

        } else if (viewHolder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

            // Unlike picture rows, video and music rows set no default avatar when the URL is
            // empty or "null".
            if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg) && !"null".equals(bean.getUserInfo().thumbHeadImg))
                GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg, videoViewHolder.picture);

            if (TextUtils.isEmpty(bean.getUserInfoExtend()) || "null".equals(bean.getUserInfoExtend()))
                videoViewHolder.unick.setText(bean.getUsername());
            else
                videoViewHolder.unick.setText(bean.getUserInfoExtend());

            videoViewHolder.title.setText(bean.getTitle());
            videoViewHolder.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            videoViewHolder.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));
            videoViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));

            // Only the first URI key is used, and it is loaded as a video frame into the thumbnail
            // view and its background layout.
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0)
                GlideUtils.loadVideo(context, bean.getUriKey().get(0), videoViewHolder.video, videoViewHolder.thBackground);

            videoViewHolder.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(i, 0, shareBtn);
                }
            });

            videoViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(i, 0, videoBackground);
                }
            });
        } else if (viewHolder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;

            if (!TextUtils.isEmpty(bean.getUserInfo().thumbHeadImg) && !"null".equals(bean.getUserInfo().thumbHeadImg))
                GlideUtils.loaderHead(bean.getUserInfo().thumbHeadImg, musicViewHolder.picture);

            if (TextUtils.isEmpty(bean.getUserInfoExtend()) || "null".equals(bean.getUserInfoExtend()))
                musicViewHolder.unick.setText(bean.getUsername());
            else
                musicViewHolder.unick.setText(bean.getUserInfoExtend());

            musicViewHolder.music.setText(bean.getTitle());
            musicViewHolder.browse.setText(TextNumUtil.numToString(bean.getReadCount()));
            musicViewHolder.comm.setText(TextNumUtil.numToString(bean.getCommentCount()));
            musicViewHolder.time.setText(DateUtil.getTime(bean.getCreated_at()));

            // The duration is read by preparing a MediaPlayer off the bind call. The text is
            // cleared at bind and only set once a non-zero duration arrives for the bean still
            // bound to this holder.
            musicViewHolder.duration.setText("");
            musicViewHolder.duration.setTag(bean);
            if (bean.getUriKey() != null && bean.getUriKey().size() != 0) {
                // One thread is started per bind of a music row with a URI, including rebinds of
                // the same entry. The thread only starts the async prepare; because it has no
                // Looper, MediaPlayer delivers onPrepared on the main looper, which is what lets
                // the callback touch the TextView.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDurationByUrl(bean.getUriKey().get(0), new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (mp.getDuration() != 0 && musicViewHolder.duration.getTag() == bean) {
                                    // Inside this callback, i is seconds and shadows the row
                                    // position. For example, 125000 ms gives 125 s, m = 2 and s =
                                    // 5, shown as "2:05" with seconds zero-padded.
                                    int i = mp.getDuration() / 1000;
                                    int m = i / 60;
                                    int s = i % 60;
                                    String time = m + ":" + (s < 10 ? "0" + s : String.valueOf(s));
                                    musicViewHolder.duration.setText(time);
                                }
                                // The player is stopped, reset and released after each prepare,
                                // whether or not the text was set.
                                mp.stop();
                                mp.reset();
                                mp.release();
                            }
                        });
                    }
                }).start();
            }
            musicViewHolder.share.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(i, 0, shareBtn);
                }
            });
            musicViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    onItemReturnListener.onPostData(i, 0, musicBackground);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the video row's views, looked up once when the holder is created so binding does no
     * further findViewById calls.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView unick;
        TextView time;
        TextView title;
        ImageView video;
        RelativeLayout thBackground;
        TextView browse;
        TextView comm;
        ImageView share;

        public VideoViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.dynamic_video_tx);
            share = (ImageView) itemView.findViewById(R.id.dynamic_video_share);
            unick = (TextView) itemView.findViewById(R.id.dynamic_video_nick);
            time = (TextView) itemView.findViewById(R.id.dynamic_video_time);
            title = (TextView) itemView.findViewById(R.id.dynamic_video_title);
            video = (ImageView) itemView.findViewById(R.id.dynamic_video_thumbnail);
            browse = (TextView) itemView.findViewById(R.id.dynamic_video_browse);
            comm = (TextView) itemView.findViewById(R.id.dynamic_video_comm);
            thBackground = (RelativeLayout) itemView.findViewById(R.id.dynamic_video_thumbnail_background);
        }
    }

    /**
     * Holds the picture row's views; gridView is a MyGridView that receives the nested picture
     * adapter on each bind.
     */
    public class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView unick;
        TextView time;
        TextView title;
        TextView content;
        MyGridView gridView;
        TextView browse;
        TextView comm;
        ImageView share;

        public PictureViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.dynamic_picture_tx);
            unick = (TextView) itemView.findViewById(R.id.dynamic_picture_nick);
            time = (TextView) itemView.findViewById(R.id.dynamic_picture_time);
            title = (TextView) itemView.findViewById(R.id.dynamic_picture_title);
            content = (TextView) itemView.findViewById(R.id.dynamic_picture_content);
            gridView = (MyGridView) itemView.findViewById(R.id.dynamic_picture_item);
            browse = (TextView) itemView.findViewById(R.id.dynamic_picture_browse);
            comm = (TextView) itemView.findViewById(R.id.dynamic_picture_comm);
            share = (ImageView) itemView.findViewById(R.id.dynamic_picture_share);
        }
    }

    /**
     * Holds the music row's views; duration is also tagged with the bound bean so the async
     * duration callback can check it is still current.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView unick;
        TextView time;
        TextView music;
        TextView duration;
        TextView browse;
        TextView comm;
        ImageView share;

        public MusicViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.dynamic_music_tx);
            share = (ImageView) itemView.findViewById(R.id.dynamic_music_share);
            unick = (TextView) itemView.findViewById(R.id.dynamic_music_nick);
            time = (TextView) itemView.findViewById(R.id.dynamic_music_time);
            music = (TextView) itemView.findViewById(R.id.dynamic_music_name);
            browse = (TextView) itemView.findViewById(R.id.dynamic_music_browse);
            comm = (TextView) itemView.findViewById(R.id.dynamic_music_comm);
            duration = (TextView) itemView.findViewById(R.id.dynamic_music_duration);
        }
    }

    /**
     * 通过url获取音频长度
     */
    private void getDurationByUrl(String url, MediaPlayer.OnPreparedListener onPreparedListener) {
        // Starts an async prepare of url and hands the prepared player to the listener. The
        // listener is never called for an empty url or when setDataSource throws IOException,
        // which is logged and the player released.
        MediaPlayer mMediaPlayer = null;
        // An empty or null URL returns before any MediaPlayer is created, so the listener is never
        // invoked for it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            // setDataSource is the call that can throw IOException; if it does, the catch releases
            // the half-built player.
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and preparation finishes later on the player's own
            // machinery, which is why the prepared listener does the reading.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(onPreparedListener);

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // For error code -38 the handler returns true, reporting it handled, without
                    // releasing the player; any other error releases the player and returns false.
                    if (what == -38) {
                        return true;
                    }
                    mp.release();
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }
    }

    /**
     * 按照长度截取显示文本
     */
    public void setFont(final TextView textView, final int maxLines, final String originText, final String endText, final int endColorID) {

        // Null or empty text leaves the TextView untouched and registers no layout listener.
        if (TextUtils.isEmpty(originText)) {
            return;
        }

        final ViewTreeObserver vto = textView.getViewTreeObserver();
        // Measuring waits for a global layout pass, because before layout textView.getWidth() is 0
        // and the usable width would be wrong.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int leftPadding = textView.getPaddingLeft();
                int rightPadding = textView.getPaddingRight();

                TextPaint textPaint = textView.getPaint();
                float tempWidth = textView.getTextSize();
                // The suffix width is estimated as text size times character count, not measured
                // with the paint; for example, a 40 px text size and a 4-character suffix reserve
                // 160 px.
                float endWidth = tempWidth * endText.length();

                // The available width of all allowed lines is treated as one long line. For
                // example, a 500 px view with 20 px padding on each side, 3 lines and a 160 px
                // suffix gives 460 × 3 − 160 = 1220 px.
                float usefulWidth = (textView.getWidth() - leftPadding - rightPadding) * maxLines - endWidth;

                // ellipsize returns the text unchanged when it fits, or a shorter copy ending in
                // an ellipsis, so a shorter result means truncation happened.
                CharSequence clipedText = TextUtils.ellipsize(originText, textPaint, usefulWidth, TextUtils.TruncateAt.END);
                if (clipedText.length() < originText.length()) {
                    String temp = clipedText + endText;

                    SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
                    // Only the appended suffix is coloured: the span runs from temp.length() −
                    // endText.length() to the end.
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(endColorID)), temp.length() - endText.length(), temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(ssb);
                } else {
                    textView.setText(originText);
                }
                // The listener removes itself after the first pass so the text is computed once;
                // the older removal method is used only below Jelly Bean, where the newer one does
                // not exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 截取字符串并显示“..查看全部”
     */
    private void getLastIndexForLimit(TextView tv, String str) {
        // Text is laid out at the screen width minus 40 dp, not at the TextView's measured width,
        // so the result matches the view only when its width is the screen minus that margin.
        int maxLine = 4;
        TextPaint textPaint = tv.getPaint();
        int width = context.getResources().getDisplayMetrics().widthPixels
                - ScreenUtil.dip2px(context, 40);
        StaticLayout layout = new StaticLayout(str, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // Text of four lines or fewer is shown as is; only text longer than maxLine lines is cut.
        if (layout.getLineCount() > maxLine) {
            String substring = null;
            //lastX即为具体截取的位置索引：第maxLine行开头的前一个字符
            int lastX = layout.getLineStart(maxLine - 1) - 1;
            // Four more characters are dropped before the seven-character suffix is appended. For
            // example, if the fourth line starts at offset 60, lastX is 59 and str[0, 55) is kept;
            // an offset below 5 would make the substring end negative and throw.
            substring = str.substring(0, lastX - 4) + "...查看全部";
            SpannableString elipseString = new SpannableString(substring);
            // The span colours only the last four characters of the result, the text after the
            // three dots.
            elipseString.setSpan(new ForegroundColorSpan(Color.parseColor("#1A70DB")), substring.length() - 4, substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(elipseString);
            tv.setSelected(true);

        } else {
            tv.setText(str);
        }
    }
}
