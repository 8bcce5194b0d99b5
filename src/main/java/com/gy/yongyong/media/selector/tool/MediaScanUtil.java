/*
 * Scans MediaStore's external files table for images, videos or both, and groups the results into
 * per-directory folders for the selector. The constructor fixes the scan mode, GIF inclusion and
 * duration bounds. loadAllMedia builds the selection from them, runs the query through RxUtils.io,
 * turns each row into a MediaEntity and files it under its parent directory. It then sorts the
 * folders by size and prepends an "all" folder holding every item, and the finished list goes to a
 * MediaScanCompleteListener. On Android Q and later, each item's path starts as a content URI
 * built from its row id rather than the DATA column.
 */
package com.gy.yongyong.media.selector.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.entity.MediaFolderEntity;
import com.gy.yongyong.media.selector.rxbus.RxUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 描述：获取扫描资源
 */

public class MediaScanUtil {
    private Context context;

    /**
     * Column order matters: the loop reads columns by index into this array, with 0 id, 1 data, 2
     * MIME type, 3 width, 4 height and 6 duration.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION};

    /**
     * Newest rows come first by id, so the first kept item is the most recently added one and
     * becomes the all-items folder's cover.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns._ID + " DESC";

    /**
     * Order matches the two placeholders in getSelectionArgsForAllMediaCondition: image type
     * first, then video type.
     */
    private static final String[] SELECTION_ALL_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    private static final String NOT_GIF = "!='image/gif'";
    /**
     * Single-type filter with one media-type placeholder; rows of zero size are skipped.
     */
    private static final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Same as SELECTION but also drops rows whose MIME type is image/gif; used for image-only
     * scans when isGif is false.
     */
    private static final String SELECTION_NOT_GIF = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + ">0"
            + " AND " + MediaStore.MediaColumns.MIME_TYPE + "" + NOT_GIF;

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Read once at construction; decides how each row's path and a video's fallback duration are
     * resolved.
     */
    private boolean isAndroidQ;
    private int mediaType = 0;    //加载类型：0.全部、1.仅图片。2.仅视频
    /**
     * videoMax and videoMin are only read by getDurationCondition, which is used only in the
     * all-media mode and compares them directly with the MediaStore duration column.
     */
    private long videoMax;        //录制视频限制时长
    private long videoMin;        //录制视频限制时长
    /**
     * When false, rows with MIME type image/gif are excluded from image-only and all-media scans.
     */
    private boolean isGif;

    /**
     * 加载图片、视频资源
     *
     * @param context
     */
    public MediaScanUtil(Context context, int mediaTypes, boolean isGif, long videoMax, long videoMin) {
        // Keeps the application context rather than the caller's, so a scanner that outlives an
        // Activity does not hold on to it.
        this.context = context.getApplicationContext();
        this.isAndroidQ = AndroidVersionUil.isAndroidQ();
        this.mediaType = mediaTypes;
        this.isGif = isGif;
        this.videoMax = videoMax;
        this.videoMin = videoMin;
    }

    /**
     * Video-only scans reuse the plain SELECTION, so neither GIF exclusion nor duration bounds
     * apply to them.
     */
    private static String getSelectionArgsForSingleMediaCondition() {
        return SELECTION + "";
    }

    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }


    /**
     * SQL AND binds tighter than OR, so this reads (image AND not-gif) OR (video AND duration
     * bounds), with the size check applied to both. With isGif true, the image half is just
     * media_type=?.
     */
    private static String getSelectionArgsForAllMediaCondition(String time_condition, boolean isGif) {
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + (isGif ? "" : " AND " + MediaStore.MediaColumns.MIME_TYPE + "" + NOT_GIF)
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " AND " + time_condition
                + ")" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
    }

    /**
     * Runs the query and grouping inside an RxUtils task, and passes the folder list to
     * completeListener from onNext; a null listener is allowed.
     */
    public void loadAllMedia(MediaScanCompleteListener completeListener) {

        RxUtils.io(new RxUtils.RxSimpleTask<List<MediaFolderEntity>>() {

            @Override
            public List<MediaFolderEntity> doSth(Object... obj) {
                String selection = null;
                String[] selectionArgs = null;

                // 2 is video-only, 1 is image-only and 0 is both; any other value leaves selection
                // and args null, so the query is unfiltered.
                switch (mediaType) {
                    case 2:
                        selection = getSelectionArgsForSingleMediaCondition();
                        selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns
                                .MEDIA_TYPE_VIDEO);
                        break;
                    case 1:
                        selection = isGif ? SELECTION : SELECTION_NOT_GIF;
                        selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns
                                .MEDIA_TYPE_IMAGE);
                        break;
                    case 0:
                        // Called with zero extra limits, so only the constructor's videoMin and
                        // videoMax shape the video duration bounds.
                        String exSelection = getDurationCondition(0, 0);
                        selection = getSelectionArgsForAllMediaCondition(exSelection, isGif);
                        selectionArgs = SELECTION_ALL_ARGS;
                        break;
                    default:
                        break;
                }
                Cursor data = context.getContentResolver().query(QUERY_URI, PROJECTION, selection,
                        selectionArgs, ORDER_BY);

                try {
                    List<MediaFolderEntity> imageFolders = new ArrayList<>();
                    // Collects every kept item across all folders. It is added to the result, at
                    // index 0, only when at least one item was kept.
                    MediaFolderEntity allImageFolder = new MediaFolderEntity();
                    List<MediaEntity> latelyImages = new ArrayList<>();
                    if (data != null) {
                        int count = data.getCount();

                        if (count > 0) {
                            data.moveToFirst();
                            do {
                                long id = data.getLong(data.getColumnIndexOrThrow(PROJECTION[0]));
                                String path;
                                // On Android Q and later, the path is a content URI built from the
                                // row id rather than the DATA column.
                                if (isAndroidQ) {// Android Q版本特殊处理
                                    path = getRealPathAndroid_Q(id);
                                } else {
                                    path = data.getString(data.getColumnIndexOrThrow(PROJECTION[1]));
                                }
                                // Content URIs, including the Q ones just built, are passed to
                                // FileUtil.getRealFilePath and replaced with its result.
                                if (path.startsWith("content:") || path.contains("content:")) {
                                    path = FileUtil.getRealFilePath(Uri.parse(path));
                                }
                                String pictureType = data.getString(data.getColumnIndexOrThrow(PROJECTION[2]));
                                int w = data.getInt(data.getColumnIndexOrThrow(PROJECTION[3]));
                                int h = data.getInt(data.getColumnIndexOrThrow(PROJECTION[4]));
                                long duration = data.getLong(data.getColumnIndexOrThrow(PROJECTION[6]));
                                // In the mode matching MediaType.ofVideo(), a zero duration from
                                // MediaStore is re-read from the file. If it is still zero the row
                                // is skipped; continue jumps to the moveToNext check, so the loop
                                // goes on.
                                if (mediaType == MediaType.ofVideo()) {
                                    if (duration == 0)
                                        duration = extractVideoDuration(context, isAndroidQ, path);
                                    if (duration == 0) continue;
                                }
                                MediaEntity image = new MediaEntity(path, duration, pictureType, w, h);
                                // Finds or creates the folder for the item's parent directory. The
                                // all-items folder is not in imageFolders yet, so it is never
                                // matched here.
                                MediaFolderEntity folder = getImageFolder(path, imageFolders);

                                List<MediaEntity> images = folder.getImageList(); // 图片列表
                                images.add(image);
                                folder.setImageNum(folder.getImageNum() + 1);
                                latelyImages.add(image);

                                // Only the count is updated per row; the all-items list itself is
                                // attached after the loop.
                                allImageFolder.setImageNum(allImageFolder.getImageNum() + 1);
                            } while (data.moveToNext());

                            // If every row was skipped, the result is returned empty, without an
                            // all-items folder.
                            if (latelyImages.size() > 0) {
                                // Sorting happens before the all-items folder is inserted, so that
                                // folder stays first whatever its count.
                                sortFolder(imageFolders);
                                imageFolders.add(0, allImageFolder);
                                // Item 0 is the newest row because of ORDER_BY.
                                allImageFolder.setFirstPath(latelyImages.get(0).getPath());
                                allImageFolder.setName(mediaType == MediaType.ofVideo() ? "所有视频" : "所有图片");
                                allImageFolder.setImageList(latelyImages);
                            }
                            return imageFolders;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading rows drops the partial result and falls through to
                    // the empty default list.
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, including the return of a built list, so the cursor is
                    // always closed once obtained.
                    if (data != null) {
                        data.close();
                    }
                }
                // Reached when the cursor is null, has no rows, or reading threw.
                return getDefault();
            }

            @Override
            public List<MediaFolderEntity> getDefault() {
                return new ArrayList<MediaFolderEntity>();
            }

            @Override
            public void onNext(List<MediaFolderEntity> returnData) {
                super.onNext(returnData);
                if (completeListener != null) {
                    completeListener.onComplete(returnData);
                }
            }
        });
    }

    /**
     * 获取视频时长
     *
     * @param context
     * @param isAndroidQ
     * @param path
     * @return
     */
    public long extractVideoDuration(Context context, boolean isAndroidQ, String path) {
        // An empty path gives 0. Otherwise, Q and later query the content resolver with the path
        // as a URI, and earlier versions read the file with MediaMetadataRetriever.
        return !TextUtils.isEmpty(path) ? isAndroidQ ? getLocalVideoDurationToAndroidQ(context, path) : getLocalVideoDuration(path) : 0;
    }


    /**
     * 获取视频时长
     * Android Q版本后获取视频时长
     */
    public int getLocalVideoDurationToAndroidQ(Context context, String videoPath) {
        int duration = 0;
        if (TextUtils.isEmpty(videoPath)) return duration;
        try {
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            // The path is parsed as a URI. A path the resolver can't query, an empty cursor or a
            // missing DURATION column throws and is caught, leaving 0.
            Cursor cursor = cr.query(Uri.parse(videoPath), null, null, null);
            if (null != cursor) {
                try {
                    cursor.moveToFirst();
                    duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * 获取视频时长
     * Android Q版本前获取视频时长
     */
    public int getLocalVideoDuration(String videoPath) {
        int duration = 0;
        if (TextUtils.isEmpty(videoPath)) return duration;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            //设置视频文件路径
            mmr.setDataSource(videoPath);
            //获得该视频的毫秒级时间，比如1分钟，这里得到的就是1000*60
            String duration_ = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without the duration key yields null, which makes parseInt throw; the catch
            // leaves duration at 0.
            duration = Integer.parseInt(duration_);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, so the native retriever is freed even when the file can't
                // be read; a failure while releasing is only logged.
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    private String getRealPathAndroid_Q(long id) {
        // Appends the row id to the external files URI, giving a content URI for that single row.
        Uri contentUri = QUERY_URI.buildUpon().appendPath(String.valueOf(id)).build();
        return contentUri.toString();
    }

    public interface MediaScanCompleteListener {
        void onComplete(List<MediaFolderEntity> scanList);
    }

    /**
     * Matches on the parent directory's name only. Directories with the same name under different
     * parents therefore share one folder entry, whose path and cover come from the first item
     * seen.
     */
    private MediaFolderEntity getImageFolder(String path, List<MediaFolderEntity> imageFolders) {
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();

        for (MediaFolderEntity folder : imageFolders) {
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        MediaFolderEntity newFolder = new MediaFolderEntity();
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        // Given ORDER_BY, the first item seen in a directory is its newest and becomes the cover.
        newFolder.setFirstPath(path);
        imageFolders.add(newFolder);
        return newFolder;
    }


    /**
     * The upper bound is Long.MAX_VALUE when videoMin is 0, otherwise videoMax, tightened by
     * exMaxLimit when that is nonzero. The lower bound is the larger of exMinLimit and videoMin,
     * and is strict only when it is 0. Example: videoMin 3000 and videoMax 15000 give "3000 <=
     * duration and duration <= 15000"; videoMin 0 gives "0 < duration and duration <=
     * 9223372036854775807".
     */
    private String getDurationCondition(long exMaxLimit, long exMinLimit) {
        long maxS = videoMin == 0 ? Long.MAX_VALUE : videoMax;
        if (exMaxLimit != 0) {
            maxS = Math.min(maxS, exMaxLimit);
        }
        // A fixed locale keeps the %d output as plain ASCII digits whatever the device language.
        return String.format(Locale.CHINA, "%d <" + (Math.max(exMinLimit, videoMin) == 0 ? "" : "=")
                + " duration and duration <= %d", Math.max(exMinLimit, videoMin), maxS);
    }


    /**
     * Orders folders by descending item count. Collections.sort is stable, so folders with equal
     * counts keep their scan order; e.g. counts 2, 5, 5 become 5, 5, 2. A folder with a null image
     * list compares as equal to any other.
     */
    private void sortFolder(List<MediaFolderEntity> imageFolders) {
        // 根据图片数量进行排序
        Collections.sort(imageFolders, new Comparator<MediaFolderEntity>() {
            @Override
            public int compare(MediaFolderEntity lhs, MediaFolderEntity rhs) {
                List<MediaEntity> lsImages = lhs.getImageList();
                List<MediaEntity> rsImages = rhs.getImageList();

                if (lsImages != null && rsImages != null) {
                    int lsize = lhs.getImageNum();
                    int rsize = rhs.getImageNum();
                    return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
                } else {
                    return 0;
                }
            }
        });
    }

}
