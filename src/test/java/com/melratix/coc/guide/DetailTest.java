/*
 * Robolectric tests for the photo detail screen, the image viewer and the download-done screen,
 * run against the local PhotoApi server, which is started once for the class. read() fetches a
 * photo the way the app does, intent() rebuilds the extras the list sends, and open() builds
 * DetailActivity and polls until the photo's name shows. Activities the app starts are taken one
 * at a time from TestSupport.nextStarted, so a test either waits for the start it expects or first
 * drains older ones. Tests that stop the server restart it in a finally block so later tests still
 * have it.
 */
package com.melratix.coc.guide;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.gvdoor.lib.helper.Function;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.HelperPath;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.layouts.DetailActivity;
import com.melratix.coc.guide.layouts.DownloadDoneActivity;
import com.melratix.coc.guide.layouts.ImageActivity;
import com.melratix.coc.guide.layouts.adapters.SimilarRecycleAdapter;
import com.melratix.coc.guide.layouts.models.APIResponse;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.PhotoParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static com.melratix.coc.guide.TestSupport.app;
import static com.melratix.coc.guide.TestSupport.grantStorage;
import static com.melratix.coc.guide.TestSupport.nextStarted;
import static com.melratix.coc.guide.TestSupport.settle;
import static com.melratix.coc.guide.TestSupport.text;
import static com.melratix.coc.guide.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo detail screen, the viewer and the download-done screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @BeforeClass
    public static void server() throws Exception {
        PhotoApi.start();
    }

    /** The server's answer for the photo, as the app reads it (counts one view). */
    static APIResponse read(int id) {
        return PhotoParser.getPhotoById(id, Keys.getDeviceNumber(app()));
    }

    /** The intent PhotoListRecycleAdapter sends for a tapped photo. */
    static Intent intent(Photo p, int catTypeId, String catName) {
        Intent i = new Intent(app(), DetailActivity.class);
        i.putExtra("catTypeId", catTypeId);
        i.putExtra("photoId", p.id);
        i.putExtra("albumId", p.albumId);
        // imgUrl is built with PhotoParser.getPicPhoto, so the preview URL matches what the app
        // itself would send.
        i.putExtra("imgUrl", PhotoParser.getPicPhoto(p));
        i.putExtra("catName", catName);
        return i;
    }

    static DetailActivity open(Photo p, int catTypeId, String catName) throws Exception {
        final DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent(p, catTypeId, catName)).setup().get();
        final String name = p.name;
        // The photo loads from the server asynchronously, so this polls until txtName holds the
        // expected name before any field is read.
        waitUntil("photo " + p.id + " shown", a, () -> name.equals(text(a, R.id.txtName)));
        return a;
    }

    static DetailActivity open(int id) throws Exception {
        // Type 1 with this category name is how the maps list opens a photo, so these tests get
        // the map layout.
        return open(read(id).Photo, 1, "Town Hal Maps");
    }

    static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    static RecyclerView.Adapter<?> adapter(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    /** Waits for the next activity the app starts. */
    static Intent started(Activity a, String what) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign to a local it captures.
        final Intent[] got = new Intent[1];
        // Each poll consumes one queued intent, so this returns the oldest start not yet taken,
        // which can come from before this call unless the queue was cleared.
        waitUntil(what, a, () -> (got[0] = nextStarted()) != null);
        return got[0];
    }

    static void clearStarted() {
        // Drains the queue so the next nextStarted call sees only activities started after this
        // point.
        while (nextStarted() != null) {
            // drop
        }
    }

    /** Taps row i of a horizontal strip (binding it as the list would). */
    static void tapRow(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly, outside layout, lets rows the strip has not laid
        // out still be tapped.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        holder.itemView.performClick();
    }

    static void assertChooserWithPicture(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as a parcelable extra, which must have an image
        // type and a stream to share.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Name, description, the server's counts, preview, sub-photo strip, related lists, long text. */
    @Test
    public void detailShowsThePhoto() throws Exception {
        final Photo p = read(101).Photo;
        final DetailActivity a = open(p, 1, "Town Hal Maps");
        assertEquals(p.des, text(a, R.id.txtDes));
        assertEquals(Function.coolFormat2(p.voteCount), text(a, R.id.txt_vote_content_photo));
        assertEquals(Function.coolFormat2(p.viewCount + 1), text(a, R.id.txtView));
        assertEquals(Function.coolFormat2(p.downCount), text(a, R.id.txtDownload));
        // A map entry hides this button; the video entry in videoPlaysOnYoutube shows it as "Play
        // Video".
        assertEquals(View.GONE, view(a, R.id.btnShowDetail).getVisibility());
        final ImageView image = (ImageView) view(a, R.id.imageView);
        waitUntil("preview", a, () -> image.getDrawable() != null);
        RecyclerView subs = (RecyclerView) view(a, R.id.listImageSubs);
        assertEquals(View.VISIBLE, subs.getVisibility());
        // Photo 101 has three sub-photos on the test server, so the strip is shown with three
        // items.
        assertEquals(3, subs.getAdapter().getItemCount());
        waitUntil("related lists", a, () -> adapter(a, R.id.list_similar_clash) != null
                && adapter(a, R.id.list_similar_other) != null);
        assertEquals(View.VISIBLE, view(a, R.id.linear_layout_related).getVisibility());
        assertEquals(10, adapter(a, R.id.list_similar_clash).getItemCount());
        assertTrue(adapter(a, R.id.list_similar_other).getItemCount() > 0);
        WebView web = (WebView) view(a, R.id.webViewMain);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The long description is loaded as data into the WebView; the shadow reports the last
        // data given to it.
        assertEquals(p.desLong, shadowOf(web).getLastLoadData().data);
    }

    /** With the server down the error panel shows; its retry button loads once it is back. */
    @Test
    public void serverDownShowsErrorPanelAndRetryLoads() throws Exception {
        // The photo is read while the server is still up; only the activity's own load should
        // fail.
        final Photo p = read(116).Photo;
        final DetailActivity a;
        try {
            PhotoApi.stop();
            a = Robolectric.buildActivity(DetailActivity.class, intent(p, 1, "Town Hal Maps")).setup().get();
            waitUntil("error panel", a, () -> view(a, R.id.errorContent).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view(a, R.id.mapContent).getVisibility());
        } finally {
            PhotoApi.start();
        }
        // The retry click happens only after the restart, so the reload can reach the server.
        view(a, R.id.btnReload).performClick();
        waitUntil("photo after retry", a, () -> p.name.equals(text(a, R.id.txtName)));
        assertEquals(View.VISIBLE, view(a, R.id.mapContent).getVisibility());
        assertEquals(View.GONE, view(a, R.id.errorContent).getVisibility());
    }

    /** The vote tab toggles the vote on the server and the count shown follows it. */
    @Test
    public void voteAndUnvote() throws Exception {
        APIResponse before = read(102);
        final DetailActivity a = open(before.Photo, 1, "Town Hal Maps");
        final View tab = view(a, R.id.tabVote);
        for (int i = 1; i <= 2; i++) {
            // The first click flips the state read before opening, and the second flips it back;
            // for example, with isVote false, i = 1 expects true and i = 2 expects false.
            final boolean voted = (i == 1) != before.isVote;
            tab.performClick();
            // The tab's tag holds the current state as a Boolean, so equals compares it with the
            // expected state once the server call has finished.
            waitUntil("vote " + i, a, () -> tab.getTag().equals(voted));
            APIResponse now = read(102);
            assertEquals(voted, now.isVote);
            // For example, with 7 votes and not voted, the count after the first click is 8 and
            // after the second click it is 7 again, the same as before.
            assertEquals(before.Photo.voteCount + (i == 1 ? (voted ? 1 : -1) : 0), now.Photo.voteCount);
            // the count shown is the server's count after each toggle
            assertEquals(Function.getDoubleStringFormat(now.Photo.voteCount), text(a, R.id.txt_vote_content_photo));
        }
    }

    /** The favourite tab toggles the favourite on the server and the icon follows. */
    @Test
    public void favouriteAndUnfavourite() throws Exception {
        APIResponse before = read(103);
        final DetailActivity a = open(before.Photo, 1, "Town Hal Maps");
        final View tab = view(a, R.id.tabFavorite);
        ImageView icon = (ImageView) view(a, R.id.ic_favorite);
        for (int i = 1; i <= 2; i++) {
            // The same two-click pattern as voting: the first click flips the favourite state and
            // the second restores it.
            final boolean fav = (i == 1) != before.isFavorite;
            tab.performClick();
            waitUntil("favourite " + i, a, () -> tab.getTag().equals(fav));
            assertEquals(fav, read(103).isFavorite);
            // The shadow drawable remembers which resource it was created from, so the filled or
            // outlined icon can be checked by id.
            assertEquals(fav ? R.drawable.ic_favorite_white_18dp : R.drawable.ic_favorite_border_white_18dp,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Download saves photo<id>.jpg with the progress dialog, opens the viewer, counts once. */
    @Test
    public void downloadSavesFileOpensViewerAndCountsOnce() throws Exception {
        // The storage permission must be granted first, or the tap asks for it instead of
        // downloading, as downloadAsksPermissionThenResumes shows.
        grantStorage();
        final int downs = read(104).Photo.downCount;
        final DetailActivity a = open(104);
        view(a, R.id.btnDownloadWP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.downContent));
        Intent viewer = started(a, "viewer");
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The progress dialog is already dismissed by the time the viewer has been started.
        assertFalse(dialog.isShowing());
        File file = new File(a.filePath);
        // The file goes into the CoC_Maps folder from HelperPath and is named photo plus the photo
        // id; the next assert checks that it lies in Robolectric's temporary storage.
        assertEquals(new File(HelperPath.getFilePath("CoC_Maps", a, true), "photo104.jpg"), file);
        assertTrue(file.getPath(), file.getPath().contains("/robolectric-"));
        assertTrue(file.length() > 0);
        // The download count reaches the server asynchronously, so this polls the server rather
        // than asserting once.
        waitUntil("download counted", a, () -> read(104).Photo.downCount == downs + 1);

        // A second tap while the file exists opens the viewer again, but neither rewrites the file
        // (lastModified is unchanged) nor counts another download.
        long modified = file.lastModified();
        view(a, R.id.btnDownloadWP).performClick();
        assertEquals(ImageActivity.class.getName(), started(a, "viewer again").getComponent().getClassName());
        settle(a);
        assertEquals(downs + 1, read(104).Photo.downCount);
        assertEquals(modified, file.lastModified());
    }

    /** A storage failure (1001) has no Retry and Cancel just closes; a network failure offers Retry. */
    @Test
    public void downloadFailuresCancelAndRetry() throws Exception {
        grantStorage();
        final DetailActivity a = open(105);
        File file = new File(a.filePath);
        // A directory created at the target path makes the save fail, which triggers the
        // storage-failure branch (error 1001).
        assertTrue(file.mkdirs());
        view(a, R.id.btnDownloadWP).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("storage failure", a, () -> dialog.findViewById(R.id.retry_message).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) dialog.findViewById(R.id.retry_message)).getText().toString()
                .startsWith("Can not save image at: " + a.filePath));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRetry).getVisibility());
        // After the failed save, nothing remains at the path, not even the folder created above.
        assertFalse(file.exists());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        try {
            // The same dialog object is reused for the next download, so its Retry button and
            // message are checked on it again.
            PhotoApi.stop();
            view(a, R.id.btnDownloadWP).performClick();
            waitUntil("network failure", a, () -> dialog.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
            assertEquals(a.getString(R.string.download_retry_message),
                    ((TextView) dialog.findViewById(R.id.retry_message)).getText().toString());
        } finally {
            PhotoApi.start();
        }
        // Retry is tapped after the server is back, so this attempt downloads the file and opens
        // the viewer.
        dialog.findViewById(R.id.btnRetry).performClick();
        assertEquals(ImageActivity.class.getName(), started(a, "viewer after retry").getComponent().getClassName());
        assertTrue(file.length() > 0);
    }

    /** Without the storage permission the tap asks; a refusal says so, a grant resumes the download. */
    @Test
    public void downloadAsksPermissionThenResumes() throws Exception {
        final DetailActivity a = open(118);
        final ImageView image = (ImageView) view(a, R.id.imageView);
        waitUntil("preview", a, () -> image.getDrawable() != null);
        view(a, R.id.btnDownloadWP).performClick();
        // The shadow records the permission request without answering it, so the test calls
        // onRequestPermissionsResult itself, first with a refusal and then with a grant.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage", ShadowToast.getTextOfLatestToast());
        grantStorage();
        // The result is delivered again with the request's own code, and because the permission is
        // now granted, the download continues.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ImageActivity.class.getName(), started(a, "viewer").getComponent().getClassName());
        // the viewer shows the downloaded picture, not the preview
        assertEquals(BitmapFactory.decodeFile(a.filePath).getWidth(), Global.bitmapPhoto.getWidth());
    }

    /** A wiki entry (type 5) shows its description picture and no download. */
    @Test
    public void wikiEntryShowsDescriptionPictureWithoutDownload() throws Exception {
        // Type 5 with the wiki category switches the screen to the wiki layout: it shows a
        // description picture and hides every download control.
        final DetailActivity a = open(read(262).Photo, 5, "Clash Wiki");
        final ImageView des = (ImageView) view(a, R.id.imgDes);
        waitUntil("description picture", a, () -> des.getVisibility() == View.VISIBLE && des.getDrawable() != null);
        assertEquals(View.GONE, view(a, R.id.btnDownloadWP).getVisibility());
        assertEquals(View.GONE, view(a, R.id.txtDownload).getVisibility());
        assertEquals(View.GONE, view(a, R.id.btnShowDetail).getVisibility());
    }

    /** Share hands the picture to a chooser. */
    @Test
    public void shareOpensChooserWithPicture() throws Exception {
        final DetailActivity a = open(106);
        final ImageView image = (ImageView) view(a, R.id.imageView);
        waitUntil("preview", a, () -> image.getDrawable() != null);
        view(a, R.id.btnShare).performClick();
        assertChooserWithPicture(started(a, "chooser"));
    }

    /** A video entry shows Play Video, which opens YouTube with the video id. */
    @Test
    public void videoPlaysOnYoutube() throws Exception {
        final DetailActivity a = open(read(290).Photo, 12, "Builder Base Videos");
        TextView play = (TextView) view(a, R.id.btnShowDetail);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("Play Video", play.getText().toString());
        assertEquals(View.GONE, view(a, R.id.btnDownloadWP).getVisibility());
        play.performClick();
        Intent yt = started(a, "youtube");
        assertEquals(Intent.ACTION_VIEW, yt.getAction());
        String url = yt.getDataString();
        // Either the YouTube app scheme or the web watch URL is accepted; both must carry the same
        // video id.
        assertTrue(url, url.equals("vnd.youtube:bbVid1abcde") || url.equals("https://www.youtube.com/watch?v=bbVid1abcde"));
    }

    /** A related photo tap loads that photo; a sub-photo tap shows it in the main image. */
    @Test
    public void relatedTapLoadsPhotoAndSubTapShowsIt() throws Exception {
        // A video's related list holds TH11 maps (album 11), at least one of them 101..106.
        final DetailActivity a = open(read(291).Photo, 12, "Builder Base Videos");
        waitUntil("related", a, () -> adapter(a, R.id.list_similar_clash) != null);
        RecyclerView related = (RecyclerView) view(a, R.id.list_similar_clash);
        SimilarRecycleAdapter items = (SimilarRecycleAdapter) related.getAdapter();
        int row = 0;
        // Skips related rows until the first photo with an id of 106 or lower; the comment above
        // is what guarantees such a row exists.
        while (items.getItem(row).id > 106) {
            row++;
        }
        final String name = items.getItem(row).name;
        tapRow(related, row);
        // The related photo loads into the same activity, so the wait is on a's name and not on a
        // new start.
        waitUntil("related photo", a, () -> name.equals(text(a, R.id.txtName)));

        final DetailActivity b = open(read(116).Photo, 1, "Town Hal Maps");
        final ImageView image = (ImageView) view(b, R.id.imageView);
        waitUntil("preview", b, () -> image.getDrawable() != null);
        // The preview drawable is kept so the wait below can require a different drawable object,
        // not just a non-null one.
        final Object preview = image.getDrawable();
        tapRow((RecyclerView) view(b, R.id.listImageSubs), 1);
        waitUntil("sub-photo in main image", b, () -> image.getDrawable() != null && image.getDrawable() != preview);
    }

    /** A recycled related row shows only the photo bound last (description, stats, name size, card). */
    @Test
    public void recycledRowShowsOnlyItsNewPhoto() throws Exception {
        Photo noDes = read(102).Photo;
        // The description is removed only from this local copy, so binding it must hide the
        // description view.
        noDes.des = null;
        final DetailActivity a = open(101);
        waitUntil("related", a, () -> adapter(a, R.id.list_similar_clash) != null);
        SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(a, Arrays.asList(read(101).Photo, read(298).Photo, noDes),
                R.layout.item_similar, 1, null, true, a);
        // One holder is reused for every bind below, as RecyclerView does when it recycles a row.
        RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) view(a, R.id.list_similar_clash), 0);
        View des = row.itemView.findViewById(R.id.txtDes);
        View stats = row.itemView.findViewById(R.id.relative_layout_stats);
        TextView name = (TextView) row.itemView.findViewById(R.id.txtName);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, des.getVisibility());
        float nameSize = name.getTextSize();
        // Binding row 2, which has no description, after row 0 must hide the description that row
        // 0 showed.
        adapter.bindViewHolder(row, 2);
        assertEquals(View.GONE, des.getVisibility());

        // Photo 298 hides the stats block, and binding row 0 again must show it and restore the
        // name size and card width from the first bind.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, stats.getVisibility());
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, stats.getVisibility());
        assertEquals(nameSize, name.getTextSize(), 0.01f);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.itemView.findViewById(R.id.cardView).getLayoutParams().width);
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow does not load on SDK 35 (it names
     * android.app.wallpaper.WallpaperDescription), so this one keeps the bitmap the app sets.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, so the test can read the bitmap the app handed to the wallpaper manager after
         * the fact.
         */
        static Bitmap bitmap;

        /**
         * Matches the four-argument setBitmap and returns a nonzero value, so the app sees a
         * successful call.
         */
        @Implementation
        protected int setBitmap(Bitmap b, Rect crop, boolean allowBackup, int which) {
            bitmap = b;
            return 1;
        }
    }

    /** The viewer zooms the photo, a tap toggles the toolbar, its menu downloads, shares and sets the wallpaper. */
    @Test
    @Config(shadows = WallpaperShadow.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerZoomsTogglesToolbarAndMenu() throws Exception {
        // Native graphics mode decodes real bitmaps, so the viewer's size can be compared with the
        // file as read independently by ImageIO.
        grantStorage();
        final DetailActivity detail = open(117);
        view(detail, R.id.btnDownloadWP).performClick();
        Intent intent = started(detail, "viewer");
        // The viewer is built from the intent the detail screen started, with the same extras a
        // user's tap would send.
        final ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        settle(a);
        PhotoView photo = (PhotoView) view(a, R.id.iv_photo);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        BufferedImage file = ImageIO.read(new File(detail.filePath));
        assertEquals(file.getWidth(), shown.getWidth());
        assertEquals(file.getHeight(), shown.getHeight());
        // The viewer opens already zoomed to 1.75 times.
        assertEquals(1.75f, photo.getScaleX(), 0.001f);
        View toolbar = view(a, R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Each tap on the photo toggles the toolbar between GONE and VISIBLE.
        photo.performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Older starts are drained so the plain nextStarted call after the download item returns
        // the download-done intent.
        clearStarted();
        Menu menu = ((Toolbar) toolbar).getMenu();
        // Menu items are triggered through onOptionsItemSelected directly with items from the
        // toolbar's menu.
        a.onOptionsItemSelected(menu.findItem(R.id.action_download));
        Intent done = nextStarted();
        assertEquals(DownloadDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(detail.filePath, done.getStringExtra("path"));
        a.onOptionsItemSelected(menu.findItem(R.id.action_share));
        assertChooserWithPicture(started(a, "chooser"));
        a.onOptionsItemSelected(menu.findItem(R.id.action_set_as_wallpaper));
        // Setting the wallpaper finishes asynchronously, so this waits for the success toast
        // before checking the shadow.
        waitUntil("wallpaper set", a, () -> "Set wallpaper successfuly!".equals(ShadowToast.getTextOfLatestToast()));
        // assertSame checks that the very bitmap the viewer holds in Global.bitmapPhoto was passed
        // on, not a copy.
        assertSame(Global.bitmapPhoto, WallpaperShadow.bitmap);
    }

    /** The download-done screen shows the path, Open views it, OK and close finish; no path closes. */
    @Test
    public void downloadDoneShowsPathOpensAndCloses() throws Exception {
        // The screen only shows and hands on this path, so no file needs to exist there.
        String path = new File(Environment.getExternalStorageDirectory(), "CoC_Maps/photo1.jpg").getPath();
        Intent intent = new Intent(app(), DownloadDoneActivity.class).putExtra("path", path);
        DownloadDoneActivity a = Robolectric.buildActivity(DownloadDoneActivity.class, intent).setup().get();
        assertEquals(path, text(a, R.id.txtLocation));
        view(a, R.id.btnOpen).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertEquals(Uri.fromFile(new File(path)), open.getData());
        view(a, R.id.btnOk).performClick();
        assertTrue(a.isFinishing());

        // A second instance is needed because the OK button has already put a into finishing.
        DownloadDoneActivity b = Robolectric.buildActivity(DownloadDoneActivity.class, intent).setup().get();
        view(b, R.id.imgClose).performClick();
        assertTrue(b.isFinishing());

        // With no "path" extra, the screen finishes itself during setup.
        DownloadDoneActivity c = Robolectric.buildActivity(DownloadDoneActivity.class,
                new Intent(app(), DownloadDoneActivity.class)).setup().get();
        assertTrue(c.isFinishing());
    }
}
