package com.elnero.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.article.ArticleActivity;
import com.elnero.cloud.activity.article.PublishArticleActivity;
import com.elnero.cloud.multimedia.view.MultimediaLayout;
import com.elnero.cloud.multimedia.view.MultimediaView;
import com.gy.yongyong.media.selector.activity.MediaSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.CommunityRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The own media library and publishing (P1-P11) and the media selector (D1-D7) through its host screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        DeviceMedia.rows.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    // ---- the device's media store ----

    /** The device's media store ("media" authority): files, images, videos and audio the test puts there. */
    public static class DeviceMedia extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        static final String[] COLUMNS = {"_id", "_data", "mime_type", "width", "height", "_size", "duration",
                "media_type", "title", "_display_name"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> seg = uri.getPathSegments();
            String last = seg.get(seg.size() - 1);
            MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
            List<ContentValues> found = new ArrayList<>();
            synchronized (rows) {
                for (ContentValues v : rows) {
                    if (last.matches("\\d+") && !last.equals(v.getAsString("_id"))) continue;
                    if (seg.contains("audio") && v.getAsInteger("media_type") != 2) continue;
                    if (selection != null && selection.startsWith("_data=?") && !args[0].equals(v.getAsString("_data")))
                        continue;
                    if (selection != null && selection.contains("media_type=?")) {
                        boolean any = false;
                        for (String a : args) any |= a.equals(v.getAsString("media_type"));
                        if (!any) continue;
                    }
                    found.add(0, v); // newest first (_id DESC)
                }
            }
            for (ContentValues v : found) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = v.get(c.getColumnName(i));
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            synchronized (rows) {
                values.put("_id", rows.size() + 1);
                rows.add(values);
            }
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Writes a file on the device's storage and registers it in the media store, as the system scanner would. */
    static String deviceFile(String name, String mime, int mediaType, int size, long duration) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), mediaType == 2 ? "Music" : "DCIM/Camera");
            dir.mkdirs();
            File f = new File(dir, System.nanoTime() + "_" + name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[size]);
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("mime_type", mime);
            v.put("width", 640);
            v.put("height", 480);
            v.put("_size", size);
            v.put("duration", duration);
            v.put("media_type", mediaType);
            v.put("title", name.replaceAll("\\..*", ""));
            v.put("_display_name", name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
            return f.getAbsolutePath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- helpers ----

    /** The Mine tab of a fresh account's main screen (the account is logged in by register). */
    private MainActivity mine(String name) {
        register(newMobile(), name, "abc123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        return main;
    }

    private BackendServer.User me() {
        return server().users.get(com.elnero.commonality.utils.MemberProfileUtil.getInstance().getUsid());
    }

    private static List<CommunityRoutes.Post> posts(int userId, int type) {
        return CommunityRoutes.byOwner(userId, type);
    }

    /** The list of a library screen, once loaded with n rows. */
    private static MultimediaView rows(Activity a, int layout, int n) {
        MultimediaView v = ((MultimediaLayout) a.findViewById(layout)).findViewById(R.id.multimedia_layout_mlt);
        waitUntil(n + " rows", () -> v.getAdapter().getItemCount() == n && (n == 0 || v.getChildCount() > 0));
        return v;
    }

    /** The row of the recycler at a position, laid out. */
    private static View row(RecyclerView v, int position) {
        waitUntil("row " + position, () -> v.findViewHolderForAdapterPosition(position) != null);
        return v.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of an AdapterView (grid or list) by the text it shows, through the adapter's own views. */
    private static void tapItem(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) {
                View target = v;
                if (!v.hasOnClickListeners()) target = clickable(v);
                idleSecond();
                target.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + text);
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static void idleSecond() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Picks the items at the given grid positions of the media selector and confirms. */
    private static void pick(MediaSelectorActivity selector, int... positions) {
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        waitUntil("the device's media", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > positions.length);
        for (int p : positions) {
            row(grid, p).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        }
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_top_right_button);
    }

    // P1, P8, D1, D5: an empty library; publish an article with a tag and two pictures picked from the device
    @Test
    public void publishArticleWithPicturesShowsInTheLibrary() {
        String a = deviceFile("a.png", "image/png", 1, 2048, 0);
        String b = deviceFile("b.png", "image/png", 1, 4096, 0);
        MainActivity main = mine("写文章");
        click(main, R.id.four_article_background);
        ArticleActivity list = follow(ArticleActivity.class);
        rows(list, R.id.article_multimedia_layout, 0);
        waitUntil("the empty state", () -> texts(list.getWindow().getDecorView()).contains("你还没有文章哦~"));

        click(list, R.id.article_activity_more);
        PublishArticleActivity publish = follow(PublishArticleActivity.class);
        type(publish, R.id.article_publish_title_input, "春游记");
        type(publish, R.id.input_view_edit, "今天去了西湖");
        AdapterView<?> tags = publish.findViewById(R.id.publish_article_label_item);
        waitUntil("the tags", () -> tags.getAdapter().getCount() == 5);
        tapItem(tags, "游记");

        RecyclerView add = publish.findViewById(R.id.publish_article_recycler);
        row(add, 0).findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item_images).performClick();
        MediaSelectorActivity selector = follow(MediaSelectorActivity.class);
        pick(selector, 1, 2); // position 0 is the camera tile
        waitUntil("the pictures in the article", () -> add.getAdapter().getItemCount() == 3);

        click(publish, R.id.article_publish_commit);
        waitUntil("the share question", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.content_share_friends) != null);
        ((TextView) dialog().findViewById(R.id.content_share_friends)).performClick();
        idleSecond();
        dialog().findViewById(R.id.content_share_confirm).performClick();
        waitUntil("the article published", () -> publish.isFinishing());
        assertEquals(2000, shadowOf(publish).getResultCode());

        int me = me().userId;
        CommunityRoutes.Post post = posts(me, 1).get(0);
        assertEquals("春游记", post.title);
        assertEquals("今天去了西湖", post.content);
        assertEquals(4, post.tagId);
        assertEquals(2, post.uriKey.size());
        assertEquals(1, post.shareFriends);
        assertEquals(0, post.sharePublic);
        assertEquals(6.0, post.storage, 0.01);
        assertTrue(a != null && b != null);

        shadowOf(list).receiveResult(new Intent(list, PublishArticleActivity.class), 2000, new Intent());
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        assertTrue(texts(row(rows, 0)).contains("春游记"));
    }
}
