/*
 * Robolectric tests that drive the app's media library screens (articles, music, videos, albums),
 * their publishing and editing flows and the bundled media selector, checking both what the
 * screens show and what the backend stored. DeviceMedia is an in-memory content provider for the
 * "media" authority: deviceFile writes a real file under external storage and inserts its row, and
 * the selector reads the rows back newest first. setUp empties the shared rows and registers the
 * provider, so each test adds its device files after it. Helpers wrap the repeated walks, and
 * results between screens are handed over by hand with receiveResult.
 */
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
import org.robolectric.Robolectric;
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

/** The own media library and publishing and the media selector through its host screens. */
public class MediaLibraryTest extends AppTest {

    /**
     * The application under test, taken from Robolectric in setUp so its shadow can grant
     * permissions and report the activities the app starts (see next).
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting storage, camera and audio up front makes the app's checks for these permissions
        // return granted, so the selector, camera and player screens open without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // rows is static and would otherwise keep files from earlier tests; clearing it also
        // restarts _id numbering at 1, because insert derives each id from the list size.
        DeviceMedia.rows.clear();
        // A new process: the library's list cache starts empty (the app drops it when a list screen closes).
        com.elnero.cloud.multimedia.view.MultimediaManagerKit.getInstance().destroy();
        // Registers DeviceMedia under the "media" authority, the one MediaStore content URIs use,
        // so both the app's resolver calls and deviceFile's insert reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    // ---- the device's media store ----

    /** The device's media store ("media" authority): files, images, videos and audio the test puts there. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Every registered row, oldest first, so _id i sits at index i - 1. insert and query lock
         * on this list itself, and deviceFile fills it only through the resolver.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /**
         * Columns returned when a query passes no projection, in this order; they are the keys
         * deviceFile puts, plus _id.
         */
        static final String[] COLUMNS = {"_id", "_data", "mime_type", "width", "height", "_size", "duration",
                "media_type", "title", "_display_name"};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready; there is nothing to open, as all rows
            // live in the static list.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps only the rows that pass every filter the URI and selection call for, and
            // returns them newest first in a new MatrixCursor.
            List<String> seg = uri.getPathSegments();
            // The last path segment decides an id lookup: for a URI ending in "5" only the row
            // with _id 5 passes, while a collection URI ends in a word and gets no id filter.
            String last = seg.get(seg.size() - 1);
            // A null projection means all of COLUMNS; otherwise the cursor has exactly the
            // requested columns, in the caller's order.
            MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
            List<ContentValues> found = new ArrayList<>();
            synchronized (rows) {
                for (ContentValues v : rows) {
                    if (last.matches("\\d+") && !last.equals(v.getAsString("_id"))) continue;
                    // A URI with an "audio" segment keeps only rows with media_type 2, the type
                    // deviceFile files under Music.
                    if (seg.contains("audio") && v.getAsInteger("media_type") != 2) continue;
                    // A selection starting with "_data=?" matches the file path exactly against
                    // args[0]; selections of other shapes skip this check.
                    if (selection != null && selection.startsWith("_data=?") && !args[0].equals(v.getAsString("_data")))
                        continue;
                    // A selection naming media_type=? keeps a row when any argument equals its
                    // type as text: with args {"1", "3"}, rows of type 1 and 3 pass and a type 2
                    // row is dropped.
                    if (selection != null && selection.contains("media_type=?")) {
                        boolean any = false;
                        for (String a : args) any |= a.equals(v.getAsString("media_type"));
                        if (!any) continue;
                    }
                    // Adding at the front reverses the scan, so rows with _id 1, 2, 3 come out as
                    // 3, 2, 1; the tests count on this when they pick grid positions.
                    found.add(0, v); // newest first (_id DESC)
                }
            }
            // Rows are copied out after the lock is released; each cell takes the value stored
            // under its column name, and a requested column that deviceFile never set comes back
            // null.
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
                // Ids follow the list size: the first insert after setUp gets _id 1, the third
                // gets 3.
                values.put("_id", rows.size() + 1);
                rows.add(values);
            }
            // The returned URI ends in the new row's _id, which is rows.size() right after the
            // add, and is built on the external files collection whatever URI was passed in.
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Nothing is ever removed or changed here; both delete and update report zero rows
            // affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A 1x1 PNG; device pictures start with it (padded to their size). */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Writes a file on the device's storage and registers it in the media store, as the system scanner would. */
    static String deviceFile(String name, String mime, int mediaType, int size, long duration) {
        try {
            // Type 2 files go under Music and every other type under DCIM/Camera, both below the
            // external storage root.
            File dir = new File(Environment.getExternalStorageDirectory(), mediaType == 2 ? "Music" : "DCIM/Camera");
            dir.mkdirs();
            // The nanoTime prefix keeps paths distinct when tests reuse a name such as a.png; the
            // given name stays as the suffix.
            File f = new File(dir, System.nanoTime() + "_" + name);
            // The file is exactly size bytes, zero-filled; for images the PNG bytes are copied to
            // its start, so an image's size must be at least PNG.length or arraycopy throws.
            byte[] bytes = new byte[size];
            if (mime.startsWith("image/")) System.arraycopy(PNG, 0, bytes, 0, PNG.length);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(bytes);
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("mime_type", mime);
            // Every file gets the same 640x480 dimensions, whatever its type.
            v.put("width", 640);
            v.put("height", 480);
            // _size and duration are stored as given; the music test's 3000 bytes and 60000
            // duration reappear as its stored size and as the row's 1:0 length.
            v.put("_size", size);
            v.put("duration", duration);
            v.put("media_type", mediaType);
            // The title drops everything from the first dot: "歌.mp3" gives "歌", and "a.b.png"
            // would give "a".
            v.put("title", name.replaceAll("\\..*", ""));
            v.put("_display_name", name);
            // Inserting through the resolver instead of into rows directly routes the row through
            // DeviceMedia.insert, which gives it its _id.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
            return f.getAbsolutePath();
        } catch (Exception e) {
            // Any I/O failure becomes an AssertionError, failing the calling test at once without
            // every test having to declare IOException.
            throw new AssertionError(e);
        }
    }

    // ---- helpers ----

    /** The Mine tab of a fresh account's main screen (the account is logged in by register). */
    private MainActivity mine(String name) {
        // The account is registered before MainActivity launches, so the main screen starts logged
        // in; main_menu4 is the tab whose tiles the later helpers tap.
        register(newMobile(), name, "abc123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu4);
        return main;
    }

    private BackendServer.User me() {
        // Looks up the logged-in member by the id the app's profile singleton holds, giving the
        // server-side record that tests read and, in one test, change in place.
        return server().users.get(com.elnero.commonality.utils.MemberProfileUtil.getInstance().getUsid());
    }

    private static List<CommunityRoutes.Post> posts(int userId, int type) {
        // Posts of one owner and type as the backend holds them; the tests use type 1 for
        // articles, 2 for albums, 3 for music and 4 for videos.
        return CommunityRoutes.byOwner(userId, type);
    }

    /** The list of a library screen, once loaded with n rows. */
    private static MultimediaView rows(Activity a, int layout, int n) {
        // The MultimediaLayout wraps the recycler, which is looked up inside it by
        // multimedia_layout_mlt.
        MultimediaView v = ((MultimediaLayout) a.findViewById(layout)).findViewById(R.id.multimedia_layout_mlt);
        // Both the adapter count and laid-out children are required, so a list that is loaded but
        // not yet drawn does not pass; for n == 0 only the count matters, since an empty list has
        // no children.
        waitUntil(n + " rows", () -> v.getAdapter().getItemCount() == n && (n == 0 || v.getChildCount() > 0));
        return v;
    }

    /** Likes the item on its detail, goes back to the list and opens the item again: the detail shows the like. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T likeAndReopen(T detail, Activity list, int layout) {
        click(detail, R.id.comment_view_praise);
        // The count must show 1 before the detail is closed.
        waitUntil("liked", () -> "1".equals(text(detail, R.id.comment_view_praise_text)));
        // Finishing the detail and tapping the row again opens a new detail, so the like seen
        // there has to come from a fresh load and not from the old screen.
        detail.finish();
        row(rows(list, layout, 1), 0).performClick();
        // getClass() is only typed as some Activity class, hence the unchecked cast back to T.
        T again = follow((Class<T>) detail.getClass());
        waitUntil("the like shown again", () -> "1".equals(text(again, R.id.comment_view_praise_text).trim()));
        return again;
    }

    /** Waits for the first row of a list to show a text in one of its views. */
    private static void rowShows(RecyclerView v, int id, String text) {
        // The holder at position 0 is looked up again on every check, as the list may replace it
        // while reloading; only an exact text match passes.
        waitUntil(text + " on the row", () -> v.findViewHolderForAdapterPosition(0) != null && text.equals(
                ((TextView) v.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString()));
    }

    /** The row of the recycler at a position, laid out. */
    private static View row(RecyclerView v, int position) {
        // findViewHolderForAdapterPosition gives null until that position is laid out, so the wait
        // ends once the row exists and the same lookup then returns its view.
        waitUntil("row " + position, () -> v.findViewHolderForAdapterPosition(position) != null);
        return v.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of an AdapterView (grid or list) by the text it shows, through the adapter's own views. */
    private static void tapItem(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh by the adapter with no recycled view, so rows off
            // screen are found too; the tap goes to this new view, not to one on screen.
            View v = adapter.getView(i, null, list);
            if (texts(v).contains(text)) {
                View target = v;
                // When the row itself has no click listener, the first descendant with one,
                // searched depth first, takes the tap.
                if (!v.hasOnClickListeners()) target = clickable(v);
                // The main looper clock moves on one second before the tap, and the idle after it
                // runs whatever the click posted.
                idleSecond();
                target.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row showing the text fails the test with that text in the message.
        fail("no item " + text);
    }

    private static View clickable(View v) {
        // Depth-first search for the first view with a click listener, starting with the view
        // itself; null when none in the subtree has one.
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
        // Advances the main looper's clock by one second, running every task due within it,
        // delayed ones included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Picks the items at the given grid positions of the media selector and confirms. */
    private static void pick(MediaSelectorActivity selector, int... positions) {
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        // The count must exceed the number of picks because grid position 0 is the camera tile:
        // picking {1, 2} waits for at least 3 items.
        waitUntil("the device's media", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > positions.length);
        for (int p : positions) {
            // Each pick taps the row's check box; tapping its image instead opens the preview, as
            // playAPickedVideo does.
            row(grid, p).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        }
        // The top-right button confirms the selection and hands it back to the screen that opened
        // the selector.
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_top_right_button);
    }

    /** The next screen the app started. */
    private Intent next() {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local; each poll takes that intent off the application's started list.
        Intent[] n = new Intent[1];
        waitUntil("a screen to start", () -> (n[0] = shadowOf(app).getNextStartedActivity()) != null);
        return n[0];
    }

    /** The article list of a fresh account, opened from the Mine tab. */
    private ArticleActivity articles(String name) {
        // The article list is reached through its tile on the Mine tab of the new account.
        MainActivity main = mine(name);
        click(main, R.id.four_article_background);
        return follow(ArticleActivity.class);
    }

    /**
     * Publishes an article from the list's "more" button, with the device's pictures at the given selector
     * positions, sharing it to friends (小区) or not; returns to the list, refreshed with rows rows.
     */
    private PublishArticleActivity publish(ArticleActivity list, String title, boolean friends, int rows, int... pictures) {
        click(list, R.id.article_activity_more);
        PublishArticleActivity publish = follow(PublishArticleActivity.class);
        type(publish, R.id.article_publish_title_input, title);
        type(publish, R.id.input_view_edit, "今天去了西湖");
        AdapterView<?> tags = publish.findViewById(R.id.publish_article_label_item);
        // The tag list fills on its own; waiting for all 5 tags keeps tapItem from scanning a
        // half-filled list.
        waitUntil("the tags", () -> tags.getAdapter().getCount() == 5);
        // 游记 is the tag the publish test later finds stored as tagId 4.
        tapItem(tags, "游记");
        RecyclerView add = publish.findViewById(R.id.publish_article_recycler);
        // With no pictures asked for, the selector is never opened and the article goes out as
        // text only.
        if (pictures.length > 0) {
            // Row 0 of the editor's recycler is its add tile, whose images button opens the
            // selector.
            row(add, 0).findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item_images).performClick();
            pick(follow(MediaSelectorActivity.class), pictures);
            // The editor lists the add tile plus each picked picture, so two pictures give 3
            // items.
            waitUntil("the pictures in the article", () -> add.getAdapter().getItemCount() == pictures.length + 1);
        }
        click(publish, R.id.article_publish_commit);
        // Committing asks where to share; the dialog is matched by its friends entry so that a
        // different dialog does not pass.
        waitUntil("the share question", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.content_share_friends) != null);
        // The friends entry is tapped only when friends is true; the confirm is tapped either way.
        if (friends) ((TextView) dialog().findViewById(R.id.content_share_friends)).performClick();
        idleSecond();
        dialog().findViewById(R.id.content_share_confirm).performClick();
        waitUntil("the article published", () -> publish.isFinishing());
        // The editor must finish with result 2000; the same code is then given to the list through
        // receiveResult, as on return from the editor, and the list is waited on until it shows
        // rows rows.
        assertEquals(2000, shadowOf(publish).getResultCode());
        shadowOf(list).receiveResult(new Intent(list, PublishArticleActivity.class), 2000, new Intent());
        rows(list, R.id.article_multimedia_layout, rows);
        return publish;
    }

    /** Waits for the server's state to change, then for the app to take in the reply. */
    private static void stored(String what, java.util.function.BooleanSupplier condition) {
        waitUntil(what, condition);
        settle();
    }

    private static String customToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Reads the texts of the latest toast's custom view; null when no toast was shown or it
        // has no view, which keeps the caller's wait retrying.
        return t == null || t.getView() == null ? null : texts(t.getView());
    }

    /** Opens a row's "…" sheet and taps an entry. */
    private static void sheet(RecyclerView rows, int position, String entry) {
        // Each row's multimedia_top_right button opens the bottom sheet of actions for that row.
        row(rows, position).findViewById(R.id.multimedia_top_right).performClick();
        choose(entry);
    }

    /** Taps an entry of the open bottom sheet. */
    private static void choose(String entry) {
        // The sheet is recognised by its pop_up_window_list, so a question dialog still on screen
        // does not count.
        waitUntil("the sheet", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.pop_up_window_list) != null);
        tapItem((AdapterView<?>) dialog().findViewById(R.id.pop_up_window_list), entry);
    }

    /** Confirms the open question dialog after checking its text. */
    private static void confirm(String text) {
        // The question only has to contain the text among all texts under the dialog's decor view,
        // not equal it.
        waitUntil("the question " + text, () -> dialog() != null && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains(text));
        dialog().findViewById(R.id.pop_up_window_inquiry_confirm).performClick();
        // Idling after the tap runs what the confirm posted before the caller's next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // an empty library; publish an article with a tag and two pictures picked from the device
    @Test
    public void publishArticleWithPicturesShowsInTheLibrary() {
        // Two pictures of 2048 and 4096 bytes; newest first, b.png sits at grid position 1 and
        // a.png at 2, behind the camera tile.
        deviceFile("a.png", "image/png", 1, 2048, 0);
        deviceFile("b.png", "image/png", 1, 4096, 0);
        ArticleActivity list = articles("写文章");
        // The new account's list first loads with no rows, then shows its empty text.
        rows(list, R.id.article_multimedia_layout, 0);
        waitUntil("the empty state", () -> texts(list.getWindow().getDecorView()).contains("你还没有文章哦~"));

        publish(list, "春游记<上>", true, 1, 1, 2); // position 0 is the camera tile

        // get(0) is the only article this new account has.
        CommunityRoutes.Post post = posts(me().userId, 1).get(0);
        assertEquals("春游记<上>", post.title);
        assertEquals("今天去了西湖", post.content);
        // 4 is the tagId the server records for the 游记 tag that publish taps.
        assertEquals(4, post.tagId);
        assertEquals(2, post.uriKey.size());
        assertEquals(1, post.shareFriends);
        assertEquals(0, post.sharePublic);
        // storage matches the two pictures' sizes counted in units of 1024 bytes: (2048 + 4096) /
        // 1024 = 6.0.
        assertEquals(6.0, post.storage, 0.01);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        assertTrue(texts(row(rows, 0)).contains("春游记<上>"));
    }

    // a picture of a row opens the preview; a long press saves it to the device (a name in Chinese)
    @Test
    public void previewAndSaveAPicture() {
        deviceFile("塔.png", "image/png", 1, 2048, 0);
        ArticleActivity list = articles("存图");
        publish(list, "一张图", false, 1, 1);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        // An article row shows its pictures in essay_grid; item 0 is tapped through
        // performItemClick with a view the grid's adapter builds.
        AdapterView<?> grid = row(rows, 0).findViewById(R.id.essay_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        com.elnero.cloud.multimedia.MultimediaPreviewActivity preview =
                follow(com.elnero.cloud.multimedia.MultimediaPreviewActivity.class);
        // 1/1 is the first of one picture.
        assertEquals("1/1", text(preview, R.id.multimedia_preview_activity_index));
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.multimedia_preview_activity_view_pager);
        waitUntil("the picture", () -> pager.getChildCount() > 0);
        // Saved pictures go to the selector library's camera folder; counting its entries first
        // lets the check ask for exactly one new file, even if earlier tests left files there.
        File saved = new File(com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_CAMERA);
        int before = saved.exists() ? saved.list().length : 0;
        // A long press on the shown page opens the dialog holding the download entry.
        pager.getChildAt(0).performLongClick();
        idleSecond();
        dialog().findViewById(R.id.dynamic_picture_details_dialog_download).performClick();
        waitForToast("保存成功！");
        assertEquals(before + 1, saved.list().length);
    }

    // share an article to the community, then withdraw it after confirming
    @Test
    public void shareRangeAndWithdraw() {
        ArticleActivity list = articles("分享");
        publish(list, "分享的文章", false, 1);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        // post is the server's own record, so the later waits see its fields change without asking
        // the server again.
        CommunityRoutes.Post post = posts(me().userId, 1).get(0);
        // Sharing to the community takes the row's sheet entry, then the range sheet's choice,
        // with no question to confirm.
        sheet(rows, 0, "设置分享范围");
        choose("分享至社区");
        stored("shared to the community", () -> post.sharePublic == 1);
        sheet(rows, 0, "设置分享范围");
        // Withdrawing asks to confirm first; afterwards both share flags are 0, as the article was
        // published without friends.
        choose("从社区撤回");
        confirm("确认撤回分享至社区？");
        stored("withdrawn", () -> post.sharePublic == 0);
        assertEquals(0, post.shareFriends);
    }

    // permanent storage shows the quota and stores; with no space left the upgrade is offered
    @Test
    public void permanentStorageAndQuotaFull() {
        deviceFile("a.png", "image/png", 1, 2048, 0);
        ArticleActivity list = articles("永久保存");
        publish(list, "要保存的", false, 1, 1);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        CommunityRoutes.Post post = posts(me().userId, 1).get(0);
        sheet(rows, 0, "永久保存");
        // The quota line is part of the storage question shown before confirming.
        waitUntil("the quota", () -> texts(dialog().getWindow().getDecorView()).contains("永久空间：0M/1024M"));
        confirm("确认将文章永久保存？");
        // The success toast below uses a custom view, so it is read through customToast.
        stored("stored", () -> post.isStoraged == 1);
        waitUntil("the toast " + customToast(), () -> customToast() != null && customToast().contains("操作成功！"));
        // Once the article is stored, the same sheet offers 取消永久保存 in place of 永久保存.
        sheet(rows, 0, "取消永久保存");
        confirm("取消永久保存");
        stored("no longer stored", () -> post.isStoraged == 0);

        // The server's user record is changed in place, so the next storage request from the app
        // meets an account with no permanent space.
        me().star = 0; // an account whose level gives no permanent space
        sheet(rows, 0, "永久保存");
        confirm("确认将文章永久保存？");
        // The refusal comes as an error dialog, and the post stays unstored.
        waitUntil("the upgrade offer", () -> texts(dialog().getWindow().getDecorView()).contains("永久储存空间不足!"));
        assertEquals(0, post.isStoraged);
        assertEquals("去升级", ((TextView) dialog().findViewById(R.id.error_dialog_confirm)).getText().toString());
        idleSecond();
        // The dialog's confirm button, labelled 去升级, opens the member level screen.
        dialog().findViewById(R.id.error_dialog_confirm).performClick();
        follow(com.elnero.cloud.activity.account.MemberStarActivity.class);
    }

    // hiding asks for permanent storage first; a stored item hides and shows again
    @Test
    public void hideAndUnhide() {
        ArticleActivity list = articles("隐藏");
        publish(list, "悄悄话", false, 1);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        CommunityRoutes.Post post = posts(me().userId, 1).get(0);
        // Hiding an article that is not stored first asks to store it; answering yes opens a sheet
        // where 永久保存 is chosen and then confirmed.
        sheet(rows, 0, "隐藏");
        confirm("该文章未永久保存，请问是否永久保存？");
        choose("永久保存");
        confirm("确认将文章永久保存？");
        stored("stored", () -> post.isStoraged == 1);
        // Once stored, hiding goes straight to its own question.
        sheet(rows, 0, "隐藏");
        confirm("隐藏此文章");
        stored("hidden", () -> post.isHidden == 1);
        sheet(rows, 0, "取消隐藏");
        confirm("确认取消隐藏此文章？");
        stored("shown again", () -> post.isHidden == 2);
    }

    // delete after confirming: gone from the server and the list shows the empty state
    @Test
    public void deleteAnItem() {
        ArticleActivity list = articles("删除");
        publish(list, "要删的", false, 1);
        MultimediaView rows = rows(list, R.id.article_multimedia_layout, 1);
        sheet(rows, 0, "删除");
        // Confirming deletes the post; the list reloads to zero rows before the server is checked.
        confirm("确认将此内容删除？");
        rows(list, R.id.article_multimedia_layout, 0);
        assertTrue(posts(me().userId, 1).isEmpty());
        waitUntil("the empty state", () -> texts(list.getWindow().getDecorView()).contains("你还没有文章哦~"));
    }

    /** The player can play an uploaded file (the host registers the media the app plays). */
    private void playable(String url) {
        // A 60-second media entry with a 10 ms preparation delay, registered under both the plain
        // URL and the Uri data source, so it is found whichever way the player is given the file.
        org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 10);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url), info);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.parse(url)), info);
    }

    /** A list screen opened from the Mine tab, and the row count it shows once loaded. */
    private <T extends Activity> T library(String name, int row, Class<T> type) {
        // row is the Mine tab tile to tap, and type the list screen that tile opens.
        MainActivity main = mine(name);
        click(main, row);
        return follow(type);
    }

    // upload music picked from the device's audio; its detail plays it
    @Test
    public void uploadMusicAndPlayIt() throws Exception {
        // One song of 3000 bytes and 60000 ms, filed as type 2 so the audio query finds it.
        deviceFile("歌.mp3", "audio/mpeg", 2, 3000, 60000);
        com.elnero.cloud.activity.music.MusicActivity list =
                library("音乐", R.id.four_music_background, com.elnero.cloud.activity.music.MusicActivity.class);
        click(list, R.id.music_more);
        com.elnero.cloud.activity.music.MusicUploadActivity upload =
                follow(com.elnero.cloud.activity.music.MusicUploadActivity.class);
        type(upload, R.id.music_upload_title, "摇篮曲<一>");
        // Uploading before a song is chosen is refused with a toast.
        click(upload, R.id.music_upload_upload_btn);
        assertEquals("请选择音频", toast());
        click(upload, R.id.music_upload_sel_btn);
        com.elnero.cloud.activity.music.MusicScanActivity scan =
                follow(com.elnero.cloud.activity.music.MusicScanActivity.class);
        RecyclerView songs = scan.findViewById(R.id.music_upload_scan_view);
        idleSecond();
        row(songs, 0).performClick();
        click(scan, R.id.music_upload_scan_confirm);
        // The scan screen answers 200 with the chosen song in its result intent, which is handed
        // to the upload screen by hand.
        assertEquals(200, shadowOf(scan).getResultCode());
        shadowOf(upload).receiveResult(new Intent(upload, com.elnero.cloud.activity.music.MusicScanActivity.class),
                200, shadowOf(scan).getResultIntent());
        click(upload, R.id.music_upload_upload_btn);
        waitUntil("the music uploaded", () -> upload.isFinishing());
        CommunityRoutes.Post post = posts(me().userId, 3).get(0);
        assertEquals("摇篮曲<一>", post.title);
        // 3000 bytes over 1024 gives 2.93.
        assertEquals(2.93, post.storage, 0.01);
        // The stored file's URL is made playable before the detail opens, so its player can
        // prepare it.
        playable(post.uriKey.get(0));

        // Result 200 reaches the list as on return from the upload screen, so it reloads and shows
        // the new song.
        shadowOf(list).receiveResult(new Intent(list, com.elnero.cloud.activity.music.MusicUploadActivity.class), 200, new Intent());
        row(rows(list, R.id.music_multimedia_layout, 1), 0).performClick();
        // The detail is started through screen(), which gives a controller the test later uses to
        // drive the detail's lifecycle.
        Intent open = next();
        org.robolectric.android.controller.ActivityController<com.elnero.cloud.activity.music.MusicDetailsActivity> screen =
                screen(com.elnero.cloud.activity.music.MusicDetailsActivity.class, open);
        com.elnero.cloud.activity.music.MusicDetailsActivity detail = screen.get();
        assertEquals("摇篮曲<一>", text(detail, R.id.music_details_musicName));
        com.elnero.commonality.view.MusicPlayView player = detail.findViewById(R.id.music_details_music_play);
        // Playback starts by itself once the detail opens.
        waitUntil("the music playing", player::isPlay);
        // the player answers wrong calls as a device's does (error -38), not silently
        java.lang.reflect.Field f = com.elnero.commonality.view.MusicPlayView.class.getDeclaredField("mMediaPlayer");
        // The player field is private, so reflection reaches it to change how its shadow answers
        // calls.
        f.setAccessible(true);
        shadowOf((android.media.MediaPlayer) f.get(player)).setInvalidStateBehavior(
                org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // leaving the screen stops the music; back on it, the play button resumes it
        screen.pause().stop().restart().resume();
        assertFalse(player.isPlay());
        click(detail, R.id.music_play_view_button);
        waitUntil("the music playing again", player::isPlay);
        // The new detail likeAndReopen returns is not needed further here.
        likeAndReopen(detail, list, R.id.music_multimedia_layout);
        // the list, loaded again, shows the like and the music's length on its row
        shadowOf(list).receiveResult(new Intent(list, com.elnero.cloud.activity.music.MusicUploadActivity.class), 200, new Intent());
        // The list reloads after the result; its row shows 1 like and the 60000 ms length as 1:0.
        rowShows(rows(list, R.id.music_multimedia_layout, 1), R.id.multimedia_bottom_praise_tv, "1");
        rowShows(rows(list, R.id.music_multimedia_layout, 1), R.id.multimedia_music_layout_time, "1:0");
    }

    // upload a video picked from the device's videos; its detail plays it
    @Test
    public void uploadVideoAndPlayIt() {
        // A 10-second video of 5000 bytes, filed as type 3.
        deviceFile("家.mp4", "video/mp4", 3, 5000, 10000);
        com.elnero.cloud.activity.video.VideoActivity list =
                library("视频", R.id.four_video_background, com.elnero.cloud.activity.video.VideoActivity.class);
        click(list, R.id.video_more);
        com.elnero.cloud.activity.video.VideoUploadActivity upload =
                follow(com.elnero.cloud.activity.video.VideoUploadActivity.class);
        type(upload, R.id.video_upload_title_input, "全家福<二>");
        click(upload, R.id.video_upload_sel_video);
        MediaSelectorActivity selector = follow(MediaSelectorActivity.class);
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        // The video grid holds exactly the one video and no camera tile, so the pick is at
        // position 0.
        waitUntil("the device's videos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        row(grid, 0).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_top_right_button);
        click(upload, R.id.video_upload_config);
        waitUntil("the video uploaded", () -> upload.isFinishing());
        // Type 4 holds videos; this account has exactly one.
        CommunityRoutes.Post post = posts(me().userId, 4).get(0);
        assertEquals("全家福<二>", post.title);
        assertEquals(1, post.uriKey.size());
        playable(post.uriKey.get(0));

        shadowOf(list).receiveResult(new Intent(list, com.elnero.cloud.activity.video.VideoUploadActivity.class), 200, new Intent());
        row(rows(list, R.id.video_multimedia_layout, 1), 0).performClick();
        com.elnero.cloud.activity.video.VideoDetailsActivity detail =
                follow(com.elnero.cloud.activity.video.VideoDetailsActivity.class);
        assertEquals("全家福<二>", text(detail, R.id.video_detail_name));
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard player = detail.findViewById(R.id.videoplayer);
        // The detail's player is given the stored URL unchanged.
        assertEquals(post.uriKey.get(0), player.url);
        // The player reaches PREPARING first and waits there for a surface.
        waitUntil("the video preparing", () -> player.currentState == fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PREPARING);
        // the display hands the player its surface (no compositor runs here)
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(1), 320, 240);
        waitUntil("the video playing", () -> player.currentState == fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.CURRENT_STATE_PLAYING);
        // Liking and reopening runs before the list reload, so the row below shows the like.
        likeAndReopen(detail, list, R.id.video_multimedia_layout);
        shadowOf(list).receiveResult(new Intent(list, com.elnero.cloud.activity.video.VideoUploadActivity.class), 200, new Intent());
        rowShows(rows(list, R.id.video_multimedia_layout, 1), R.id.multimedia_bottom_praise_tv, "1");
    }

    // create an album from device pictures, then rename it from its detail
    @Test
    public void createAndEditAnAlbum() {
        deviceFile("a.png", "image/png", 1, 200 * 1024, 0); // over 100 KB: the selector makes a compressed copy
        com.elnero.cloud.activity.photo.PhotoActivity list =
                library("相册", R.id.four_photo_background, com.elnero.cloud.activity.photo.PhotoActivity.class);
        click(list, R.id.photo_more);
        com.elnero.cloud.activity.photo.PhotoCreateActivity create =
                follow(com.elnero.cloud.activity.photo.PhotoCreateActivity.class);
        type(create, R.id.photo_create_photoName, "老照片");
        click(create, R.id.confirm_photo_crate);
        // An album with no picture is refused with a toast.
        assertEquals("请选择图片", toast());
        click(create, R.id.photo_create_picture);
        // Position 1 is the one device picture, behind the camera tile.
        pick(follow(MediaSelectorActivity.class), 1);
        waitUntil("the picture in the album", () -> ((RecyclerView) create.findViewById(R.id.photo_create_recycler))
                .getAdapter().getItemCount() >= 1);
        // a name the server refuses; after it is put right the album saves
        type(create, R.id.photo_create_photoName, "  ");
        click(create, R.id.confirm_photo_crate);
        // A blank title is refused; waitForToast waits for the toast to appear after the click.
        waitForToast("请输入标题");
        type(create, R.id.photo_create_photoName, "老照片<一>");
        click(create, R.id.confirm_photo_crate);
        waitUntil("the share question", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.content_share_cancel) != null);
        // Cancelling the share question still saves the album, unshared.
        dialog().findViewById(R.id.content_share_cancel).performClick();
        waitUntil("the album saved", () -> create.isFinishing());
        CommunityRoutes.Post post = posts(me().userId, 2).get(0);
        assertEquals("老照片<一>", post.title);
        assertEquals(1, post.uriKey.size());

        // Result 200 reaches the album list so it reloads with the new album.
        shadowOf(list).receiveResult(new Intent(list, com.elnero.cloud.activity.photo.PhotoCreateActivity.class), 200, new Intent());
        row(rows(list, R.id.photo_multimedia_layout, 1), 0).performClick();
        com.elnero.cloud.activity.photo.PhotoDetailsActivity detail =
                follow(com.elnero.cloud.activity.photo.PhotoDetailsActivity.class);
        assertEquals("老照片<一>", text(detail, R.id.photo_details_title));
        // likeAndReopen returns the new detail, which the edit step needs since the first detail
        // is finished.
        detail = likeAndReopen(detail, list, R.id.photo_multimedia_layout);
        click(detail, R.id.photo_details_edit);
        com.elnero.cloud.activity.photo.PhotoCreateActivity edit =
                follow(com.elnero.cloud.activity.photo.PhotoCreateActivity.class);
        type(edit, R.id.photo_create_photoName, "老照片（修）");
        click(edit, R.id.confirm_photo_crate);
        // Saving the edit starts a new album list instead of returning a result, and that list is
        // checked for the new title.
        com.elnero.cloud.activity.photo.PhotoActivity again = follow(com.elnero.cloud.activity.photo.PhotoActivity.class);
        // post is the stored record, updated in place by the edit.
        assertEquals("老照片（修）", post.title);
        assertTrue(texts(row(rows(again, R.id.photo_multimedia_layout, 1), 0)).contains("老照片（修）"));
    }

    // an article's detail shows it; its edit button saves a new title and tag
    @Test
    public void editAnArticleFromItsDetail() {
        ArticleActivity list = articles("改文章");
        publish(list, "初稿", false, 1);
        row(rows(list, R.id.article_multimedia_layout, 1), 0).performClick();
        com.elnero.cloud.activity.article.ArticleDetailActivity detail =
                follow(com.elnero.cloud.activity.article.ArticleDetailActivity.class);
        assertEquals("初稿", text(detail, R.id.article_details_title));
        detail = likeAndReopen(detail, list, R.id.article_multimedia_layout);
        click(detail, R.id.article_detail_edit);
        PublishArticleActivity edit = follow(PublishArticleActivity.class);
        // The editor opened from a detail labels its commit button 保存.
        assertEquals("保存", text(edit, R.id.article_publish_commit));
        AdapterView<?> tags = edit.findViewById(R.id.publish_article_label_item);
        waitUntil("the tags", () -> tags.getAdapter().getCount() == 5);
        type(edit, R.id.article_publish_title_input, "定稿 1+1>1");
        // Tapping 家训 replaces the tag; the server then stores tagId 2.
        tapItem(tags, "家训");
        click(edit, R.id.article_publish_commit);
        // Saving the edit starts a new article list.
        follow(ArticleActivity.class);
        CommunityRoutes.Post post = posts(me().userId, 1).get(0);
        assertEquals("定稿 1+1>1", post.title);
        assertEquals(2, post.tagId);
    }

    /** The article editor of a fresh account with the media selector open on it. */
    private PublishArticleActivity[] editor = new PublishArticleActivity[1];

    /**
     * Opens the article editor of a new account and taps its add tile; editor[0] keeps the editor
     * so editorPictures can still read it once the selector closes.
     */
    private MediaSelectorActivity selectorForArticle(String name) {
        ArticleActivity list = articles(name);
        click(list, R.id.article_activity_more);
        editor[0] = follow(PublishArticleActivity.class);
        RecyclerView add = editor[0].findViewById(R.id.publish_article_recycler);
        row(add, 0).findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item_images).performClick();
        return follow(MediaSelectorActivity.class);
    }

    /** The paths of the pictures the article editor now holds. */
    private List<String> editorPictures() {
        List<String> out = new ArrayList<>();
        // The editor's recycler is a MediaSelectorView whose list holds the entities handed back
        // by the selector; only their paths are compared.
        for (com.gy.yongyong.media.selector.entity.MediaEntity e :
                ((com.gy.yongyong.media.selector.view.MediaSelectorView) editor[0].findViewById(R.id.publish_article_recycler)).getList()) {
            out.add(e.getPath());
        }
        return out;
    }

    // preview the selection, drop one picture there, confirm: the article gets the other
    @Test
    public void previewChangesTheSelection() {
        // a is inserted first, so newest first b sits at grid position 1 and a at 2.
        String a = deviceFile("a.png", "image/png", 1, 2048, 0);
        String b = deviceFile("b.png", "image/png", 1, 2048, 0);
        MediaSelectorActivity selector = selectorForArticle("预览");
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        // 3 items: the camera tile and both pictures.
        waitUntil("the device's media", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 1).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        row(grid, 2).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        // The bottom-left group opens the preview of the current selection.
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_bottom_left_group);
        com.gy.yongyong.media.selector.activity.MediaPreviewActivity preview =
                follow(com.gy.yongyong.media.selector.activity.MediaPreviewActivity.class);
        click(preview, com.gy.yongyong.media.selector.R.id.media_preview_bottom_right_bg); // drops the first (newest: b)
        click(preview, com.gy.yongyong.media.selector.R.id.media_preview_top_right_button);
        waitUntil("the preview closed", preview::isFinishing);
        // The preview's result code and intent reach the selector by hand, and the selector then
        // passes the changed selection on to the editor.
        shadowOf(selector).receiveResult(new Intent(selector, com.gy.yongyong.media.selector.activity.MediaPreviewActivity.class),
                shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        waitUntil("the picture in the article", () -> editorPictures().size() == 1);
        assertEquals(a, editorPictures().get(0));
        // The two paths differ because deviceFile prefixes each name with nanoTime.
        assertNotEquals(b, a);
    }

    // the selector's camera tile takes a picture, which is picked and handed to the article
    @Test
    public void cameraPictureGoesToTheArticle() {
        MediaSelectorActivity selector = selectorForArticle("拍照");
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        // With no device media, only the camera tile shows.
        waitUntil("the camera tile", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        row(grid, 0).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_camera_icon).performClick();
        com.gy.yongyong.media.selector.activity.MediaCameraActivity camera =
                follow(com.gy.yongyong.media.selector.activity.MediaCameraActivity.class);
        // Capturing returns to the grid with the new picture added, so it holds 2 items.
        click(camera, com.gy.yongyong.media.selector.R.id.media_camera_capture);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_top_right_button);
        waitUntil("the picture in the article", () -> editorPictures().size() == 1);
        String path = editorPictures().get(0);
        // The picture must lie in the selector's camera folder and not be empty; the path is the
        // failure message.
        assertTrue(path, path.startsWith(com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_CAMERA) && new File(path).length() > 0);
    }

    // the second of two picked videos plays from the preview's play icon; once all is closed, a picture
    // picker's tick reaches no closed preview
    @Test
    public void playAPickedVideo() {
        // v.mp4 is inserted first, so it sits at grid position 1 behind w.mp4; only v is
        // registered as playable.
        String video = deviceFile("v.mp4", "video/mp4", 3, 5000, 10000);
        deviceFile("w.mp4", "video/mp4", 3, 5000, 10000);
        playable(video);
        com.elnero.cloud.activity.video.VideoActivity list =
                library("播放", R.id.four_video_background, com.elnero.cloud.activity.video.VideoActivity.class);
        click(list, R.id.video_more);
        com.elnero.cloud.activity.video.VideoUploadActivity upload =
                follow(com.elnero.cloud.activity.video.VideoUploadActivity.class);
        click(upload, R.id.video_upload_sel_video);
        MediaSelectorActivity selector = follow(MediaSelectorActivity.class);
        RecyclerView grid = selector.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        waitUntil("the device's videos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Tapping the image, not the check box, opens the preview on that video.
        row(grid, 1).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_image).performClick();
        com.gy.yongyong.media.selector.activity.MediaPreviewActivity preview =
                follow(com.gy.yongyong.media.selector.activity.MediaPreviewActivity.class);
        android.support.v4.view.ViewPager pager = preview.findViewById(com.gy.yongyong.media.selector.R.id.media_preview_view_pager);
        waitUntil("the page", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(com.gy.yongyong.media.selector.R.id.view_pager_window_play).performClick();
        com.gy.yongyong.media.selector.activity.MediaPlayActivity play =
                follow(com.gy.yongyong.media.selector.activity.MediaPlayActivity.class);
        android.view.SurfaceView surface = play.findViewById(com.gy.yongyong.media.selector.R.id.video_surfaceView);
        // the display creates the video surface (no compositor runs here)
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // A total length on screen shows the player prepared v.mp4.
        waitUntil("the video's length", () -> text(play, com.gy.yongyong.media.selector.R.id.video_play_bottom_total).length() > 0);
        // The play overlay on the surface must be hidden.
        assertEquals(View.GONE, play.findViewById(com.gy.yongyong.media.selector.R.id.video_surfaceView_play).getVisibility());
        click(play, com.gy.yongyong.media.selector.R.id.media_play_close);
        click(preview, com.gy.yongyong.media.selector.R.id.media_preview_top_left_close);
        click(selector, com.gy.yongyong.media.selector.R.id.media_selector_view_top_left_group_quit); // leaves the picker
        click(upload, R.id.close_video_upload);
        closeFinished();

        String picture = deviceFile("a.png", "image/png", 1, 2048, 0);
        MediaSelectorActivity pictures = selectorForArticle("播放后选图");
        RecyclerView tiles = pictures.findViewById(com.gy.yongyong.media.selector.R.id.media_selector_view_item);
        // 2 items, the camera tile and the new picture: the two videos are not listed by this
        // picker.
        waitUntil("the device's picture", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 2);
        row(tiles, 1).findViewById(com.gy.yongyong.media.selector.R.id.media_adapter_check).performClick();
        // Idling runs the work the tick posted before confirming; that work must not reach the
        // preview closed in the first half.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(pictures, com.gy.yongyong.media.selector.R.id.media_selector_view_top_right_button);
        waitUntil("the picture in the article", () -> editorPictures().size() == 1);
        assertEquals(picture, editorPictures().get(0));
    }

    // the avatar picker crops the picked picture; saving the profile uploads the cropped one
    @Test
    public void cropTheAvatar() throws Exception {
        deviceFile("me.png", "image/png", 1, 2048, 0);
        MainActivity main = mine("头像");
        // The Mine tab must show the nickname before the profile screen opens.
        waitUntil("the profile summary", () -> text(main, R.id.four_info_nick).contains("头像"));
        click(main, R.id.four_info_background);
        com.elnero.cloud.activity.MemberInformationActivity info = follow(com.elnero.cloud.activity.MemberInformationActivity.class);
        idleSecond();
        // The nickname field fills once the profile has loaded.
        waitUntil("the profile", () -> text(info, R.id.member_info_nick_input).length() > 0);
        click(info, R.id.member_info_portrait);
        MediaSelectorActivity selector = follow(MediaSelectorActivity.class);
        pick(selector, 1);
        // Picking for the avatar starts the system crop action instead of returning straight away.
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the device's crop app writes the 400x400 result where it was asked to
        Uri out = crop.getParcelableExtra("output");
        // The crop intent's output extra names the file to write; 777 bytes starting with the PNG
        // are written there, as a crop app would.
        byte[] cropped = new byte[777];
        System.arraycopy(PNG, 0, cropped, 0, PNG.length);
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            o.write(cropped);
        }
        // The crop result goes to the selector, which then finishes.
        shadowOf(selector).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUntil("the selector closed", selector::isFinishing);
        click(info, R.id.member_info_commit);
        waitUntil("the avatar saved", () -> !me().thumbHeadImg.isEmpty());
        // The file key is the part of thumbHeadImg after its last slash; the server's bytes under
        // it must equal the 777 written.
        String key = me().thumbHeadImg.substring(me().thumbHeadImg.lastIndexOf('/') + 1);
        assertArrayEquals(cropped, server().files.get(key));
    }

    // choose province, city and district in the person finder's address picker
    @Test
    public void chooseAnAddress() {
        register(newMobile(), "找人", "abc123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.one_add_friend);
        Activity add = follow(com.elnero.cloud.activity.friend.FriendAddActivity.class);
        click(add, R.id.friend_add_vague_address);
        waitUntil("the picker", () -> dialog() != null && dialog().findViewById(R.id.address_view_recycler) != null);
        android.app.Dialog picker = dialog();
        RecyclerView places = picker.findViewById(R.id.address_view_recycler);
        android.support.design.widget.TabLayout tabs = picker.findViewById(R.id.address_view_tab);
        // The confirm button stays disabled until a province is chosen.
        assertFalse(picker.findViewById(R.id.address_view_confirm).isEnabled());
        tapPlace(places, "广东省");
        assertTrue(picker.findViewById(R.id.address_view_confirm).isEnabled());
        // Tabs 1 and 2 switch to the city and district levels before each tap.
        tabs.getTabAt(1).select();
        tapPlace(places, "广州市");
        tabs.getTabAt(2).select();
        tapPlace(places, "荔湾区");
        idleSecond();
        picker.findViewById(R.id.address_view_confirm).performClick();
        // The three names are joined without separators.
        assertEquals("广东省广州市荔湾区", text(add, R.id.friend_add_vague_address_text));
    }

    private static void tapPlace(RecyclerView places, String name) {
        // Only laid-out children are searched, so the place must be on screen; after the wait, the
        // same scan finds the child to tap.
        waitUntil("the place " + name, () -> {
            for (int i = 0; i < places.getChildCount(); i++) {
                if (texts(places.getChildAt(i)).contains(name)) return true;
            }
            return false;
        });
        for (int i = 0; i < places.getChildCount(); i++) {
            if (texts(places.getChildAt(i)).contains(name)) {
                // The tap goes to the first clickable view in the row, which may be the row
                // itself.
                View v = clickable(places.getChildAt(i));
                v.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    // the editor's checks: a title, a content and a tag are needed before anything is sent
    @Test
    public void articleEditorChecks() {
        ArticleActivity list = articles("检查");
        click(list, R.id.article_activity_more);
        PublishArticleActivity publish = follow(PublishArticleActivity.class);
        AdapterView<?> tags = publish.findViewById(R.id.publish_article_label_item);
        waitUntil("the tags", () -> tags.getAdapter().getCount() == 5);
        // Missing fields are reported one per commit, in order: title, then content, then tag.
        click(publish, R.id.article_publish_commit);
        assertEquals("请输入标题", toast());
        type(publish, R.id.article_publish_title_input, "标题");
        click(publish, R.id.article_publish_commit);
        assertEquals("请输入内容", toast());
        type(publish, R.id.input_view_edit, "内容");
        click(publish, R.id.article_publish_commit);
        assertEquals("请选择文章标签", toast());
        // After three refusals the editor is still open and no article was stored.
        assertFalse(publish.isFinishing());
        assertTrue(posts(me().userId, 1).isEmpty());
    }
}
