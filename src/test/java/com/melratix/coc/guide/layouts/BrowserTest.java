/*
 * Drives MapHomeActivity, the photo browser, against the local PhotoApi server and compares what
 * the screen shows with what PhotoParser and AlbumParser fetch from that same server. The helpers
 * open and reload wait on the activity's own state: isFirst turns false once an answer has been
 * handled, and a reload counts as done when adapterList has been replaced or the empty panel
 * shows. Global.listAlbums is a static album cache, so it is cleared before and after each test to
 * keep one test's albums out of another. Tests that mark favourites on the server undo them in
 * finally blocks, because the favourite lists are shared by every test on this device id.
 */
package com.melratix.coc.guide.layouts;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gvdoor.lib.helper.Function;
import com.melratix.coc.guide.PhotoApi;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.TestSupport;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.SharedPreferencesUtil;
import com.melratix.coc.guide.layouts.adapters.PhotoListRecycleAdapter;
import com.melratix.coc.guide.layouts.models.Album;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.AlbumParser;
import com.melratix.coc.guide.layouts.parser.PhotoParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The server is started before every test, and the album cache is cleared so
     * albumsOfCategoryAreCached sees a real first fetch.
     */
    @Before
    public void server() throws Exception {
        PhotoApi.start();
        Global.listAlbums = null;
    }

    /**
     * Clearing the cache again means no test's albums remain for later test classes in the same
     * JVM.
     */
    @After
    public void clearAlbumCache() {
        Global.listAlbums = null;
    }

    /** Starts the browser as HomeRecAdapter does and waits for its first answer. */
    static MapHomeActivity open(int catTypeId) throws Exception {
        Intent intent = new Intent(TestSupport.app(), MapHomeActivity.class).putExtra("catTypeId", catTypeId);
        final MapHomeActivity a = Robolectric.buildActivity(MapHomeActivity.class, intent).setup().get();
        // isFirst is false once the first page's answer has been handled, whether it had rows or
        // not.
        TestSupport.waitUntil("first page", a, () -> !a.isFirst);
        return a;
    }

    /** Does what the user does, then waits for the list to be rebuilt from the server. */
    static void reload(final MapHomeActivity a, Runnable action) throws Exception {
        // Captures the adapter before the action, because a successful reload installs a new
        // adapter object; the identity check distinguishes old rows from new ones.
        final PhotoListRecycleAdapter old = a.adapterList;
        action.run();
        // An empty answer shows the empty panel, so that visibility also ends the wait.
        TestSupport.waitUntil("reload", a, () -> !a.isFirst && (a.adapterList != old || shown(a, R.id.empty_list)));
    }

    static boolean shown(MapHomeActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows the list shows. */
    static List<Photo> rows(MapHomeActivity a) {
        List<Photo> rows = new ArrayList<>();
        for (int i = 0; i < a.adapterList.getItemCount(); i++) {
            rows.add(a.adapterList.getItem(i));
        }
        return rows;
    }

    static List<Integer> ids(List<Photo> photos) {
        List<Integer> ids = new ArrayList<>();
        for (Photo p : photos) {
            ids.add(p.id);
        }
        return ids;
    }

    static String device() {
        return Keys.getDeviceNumber(TestSupport.app());
    }

    /** Sets this device's favourite on photoId to the wanted state (the server toggles). */
    static void favourite(int photoId, boolean wanted) {
        // favoritePhoto toggles the state on the server and returns the new state; if the first
        // toggle lands on the wrong state, a second toggle must reach the wanted one, so it is
        // asserted. This takes at most two calls.
        if (PhotoParser.favoritePhoto(photoId, device()).isFavorite != wanted) {
            assertEquals(wanted, PhotoParser.favoritePhoto(photoId, device()).isFavorite);
        }
    }

    /** Every type's first page: title, drawer header, rows from the server, images. */
    @Test
    public void firstPagePerType() throws Exception {
        // catTypeId, title, drawer header title (null: no drawer), server query (type, category, album)
        Object[][] cases = {
                {1, "TH Maps", "Town Hall", 1, 0, 0},
                {18, "BB Layouts", "Builder Base", 18, 0, 0},
                {17, "TH Funny Bases", null, 17, 87, 1436},
                {5, "CoC Wiki", "Wiki", 5, 0, 0},
                {12, "TH Guide", "Guide", 12, 79, 0},
                {102, "BB Guide", null, 12, 90, 1443},
                {103, "BB Videos", null, 12, 90, 1444},
                {104, "TH Videos", null, 12, 91, 1450},
        };
        // Each row is {catTypeId, title, drawer header, type, category, album} for the server
        // query; codes 102 to 104 query type 12 with their own category and album.
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            final MapHomeActivity a = open(type);
            String what = "catTypeId " + type;
            assertEquals(what, c[1], a.getTitle().toString());
            NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
            TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.txtTitle);
            assertEquals(what, c[2] == null ? "" : c[2], header.getText().toString());
            assertEquals(what, c[2] == null ? View.GONE : View.VISIBLE, a.findViewById(R.id.imageAll).getVisibility());

            // The arguments are sort type 1, then 0 and 1000 to ask for the whole set, then album,
            // category and type taken from the row, in reverse of the table's order.
            List<Photo> all = PhotoParser.getListPhotoAll(1, 0, 1000, (Integer) c[5], (Integer) c[4], (Integer) c[3]);
            List<Photo> rows = rows(a);
            // The first page holds at most 120 rows: a type with fewer photos shows them all, and
            // one with more shows exactly 120.
            assertEquals(what, Math.min(120, all.size()), rows.size());
            assertTrue(what, ids(all).containsAll(ids(rows)));

            final RecyclerView list = (RecyclerView) a.findViewById(R.id.listViewRecycle);
            TestSupport.waitUntil("rows drawn", a, () -> list.getChildCount() > 0);
            View row = list.getChildAt(0);
            // The first drawn child need not be adapter position 0, so its position is looked up
            // before matching it to a row.
            Photo p = rows.get(list.getChildAdapterPosition(row));
            Photo server = all.get(ids(all).indexOf(p.id));
            // A photo without a server name is shown as "Map# " followed by its id.
            assertEquals(what, server.name != null ? server.name : "Map# " + p.id, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
            assertEquals(what, Function.coolFormat2(p.voteCount), ((TextView) row.findViewById(R.id.txtVoteCount)).getText().toString());
            assertEquals(what, Function.coolFormat2(p.viewCount), ((TextView) row.findViewById(R.id.txtViewCount)).getText().toString());
            // Photos with a picture must get their image loaded; those without one show the play
            // icon instead.
            if (server.picture != null) {
                final ImageView image = (ImageView) row.findViewById(R.id.image);
                TestSupport.waitUntil("image of " + what, a, () -> image.getDrawable() != null);
            } else {
                assertEquals(what, View.VISIBLE, row.findViewById(R.id.imgPlay).getVisibility());
            }
        }
    }

    /** The favourites list of a type with no favourites shows the empty panel. */
    @Test
    public void emptyFavouritesShowEmptyPanel() throws Exception {
        // Precondition: this device has no wiki favourites on the server, so the favourites list
        // must come back empty.
        assertEquals(0, PhotoParser.getListPhotosFavorites(device(), 0, 120, 5).size());
        final MapHomeActivity a = open(5);
        final NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        reload(a, () -> nav.getMenu().performIdentifierAction(R.id.nav_wiki_fav, 0));
        assertTrue(shown(a, R.id.empty_list));
        assertEquals(View.GONE, a.findViewById(R.id.listViewRecycle).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.errorContent).getVisibility());
        assertEquals("Favorites Wiki", a.getTitle().toString());
    }

    /** Each category tab reloads the rows of its category and marks itself. */
    @Test
    public void categoryTabsReloadTheirCategory() throws Exception {
        final MapHomeActivity a = open(1);
        int[] tabs = {R.id.txtWar, R.id.txtTrophy, R.id.txtHybrid, R.id.txtFarming};
        for (int i = 0; i < tabs.length; i++) {
            final TextView tab = (TextView) a.findViewById(tabs[i]);
            // Tabs map to categories 2 to 5 in order, so txtWar is 2 and txtFarming is 5.
            int categoryId = i + 2;
            reload(a, tab::performClick);
            List<Photo> rows = rows(a);
            assertEquals(PhotoParser.getListPhotoAll(1, 0, 1000, 0, categoryId, 1).size(), rows.size());
            for (Photo p : rows) {
                assertEquals(tab.getText() + " row " + p.id, categoryId, p.categoryId);
            }
            for (int t : tabs) {
                // The tab's background is checked by the drawable resource it was inflated from:
                // only the tapped tab uses txt_select.
                int bg = shadowOf(a.findViewById(t).getBackground()).getCreatedFromResId();
                assertEquals(t == tabs[i] ? R.drawable.txt_select : R.drawable.txt_select_non, bg);
            }
        }
    }

    /** With ads in the list, a reload replaces the ad refresh timer and leaving the screen stops it. */
    @Test
    public void adRefreshTimerReplacedOnReloadStoppedOnLeave() throws Exception {
        Intent intent = new Intent(TestSupport.app(), MapHomeActivity.class).putExtra("catTypeId", 1);
        // The controller is kept so the test can later drive pause, stop and destroy itself.
        ActivityController<MapHomeActivity> screen = Robolectric.buildActivity(MapHomeActivity.class, intent).setup();
        final MapHomeActivity a = screen.get();
        TestSupport.waitUntil("first page", a, () -> !a.isFirst);
        Timer first = a.updateAdsTimer;
        reload(a, a.findViewById(R.id.txtTrophy)::performClick);
        // TestSupport.cancelled probes a Timer by scheduling on it: the old timer must be
        // cancelled and the new one still live.
        assertTrue(TestSupport.cancelled(first));
        assertFalse(TestSupport.cancelled(a.updateAdsTimer));
        screen.pause().stop().destroy();
        assertTrue(TestSupport.cancelled(a.updateAdsTimer));
    }

    /** The sort spinner (4 sorts for maps, 3 for others) reloads in the server's order. */
    @Test
    public void sortSpinnerReloadsInServerOrder() throws Exception {
        final MapHomeActivity wiki = open(5);
        Spinner wikiSort = (Spinner) wiki.findViewById(R.id.spinnerSort);
        assertEquals(3, wikiSort.getCount());
        assertEquals("Most Viewed", wikiSort.getItemAtPosition(2).toString());

        final MapHomeActivity a = open(1);
        final Spinner sort = (Spinner) a.findViewById(R.id.spinnerSort);
        assertEquals(4, sort.getCount());
        // Position 0 comes last, after another sort has been selected, so each setSelection
        // changes the selection and triggers a reload.
        for (final int position : new int[]{1, 2, 3, 0}) {
            reload(a, () -> sort.setSelection(position));
            List<Photo> rows = rows(a);
            assertEquals(120, rows.size());
            if (position == 1) {
                // Position 1 has no comparable field in the arrays below, so its rows are checked
                // against the server's own sort type 2 (spinner index + 1) instead.
                assertEquals(ids(PhotoParser.getListPhotoAll(2, 0, 120, 0, 0, 1)), ids(rows));
            }
            for (int i = 1; i < rows.size(); i++) {
                Photo p = rows.get(i - 1), q = rows.get(i);
                // The arrays are indexed by spinner position: 0 is votes, 2 is views and 3 is
                // downloads, each non-increasing down the list; index 1 is a placeholder 0.
                int[] before = {p.voteCount, 0, p.viewCount, p.downCount};
                int[] after = {q.voteCount, 0, q.viewCount, q.downCount};
                assertTrue(sort.getItemAtPosition(position) + " at " + i, before[position] >= after[position]);
            }
        }
    }

    /** Drawer album item, All and this device's Favourites. */
    @Test
    public void drawerAlbumAllAndFavourites() throws Exception {
        final MapHomeActivity a = open(1);
        final NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        TextView txtAll = (TextView) a.findViewById(R.id.txtAll);

        reload(a, () -> nav.getMenu().performIdentifierAction(R.id.nav_maps_th11, 0));
        assertEquals("Town Hall 11", txtAll.getText().toString());
        List<Photo> rows = rows(a);
        assertEquals(PhotoParser.getListPhotoAll(1, 0, 1000, 11, 0, 1).size(), rows.size());
        for (Photo p : rows) {
            assertEquals(11, p.albumId);
        }

        reload(a, () -> nav.getMenu().performIdentifierAction(R.id.nav_maps_all, 0));
        assertEquals("All", txtAll.getText().toString());
        Set<Integer> albums = new HashSet<>();
        for (Photo p : rows(a)) {
            albums.add(p.albumId);
        }
        assertEquals(120, rows(a).size());
        assertTrue(albums.size() > 1);

        // Photo 140 is marked before opening favourites and unmarked in finally, since other tests
        // expect these lists as the server had them.
        favourite(140, true);
        try {
            reload(a, () -> nav.getMenu().performIdentifierAction(R.id.nav_maps_fav, 0));
            assertEquals("Favorites Maps", a.getTitle().toString());
            List<Integer> favs = ids(rows(a));
            assertTrue(favs.contains(140));
            assertEquals(ids(PhotoParser.getListPhotosFavorites(device(), 0, 120, 1)), favs);
        } finally {
            favourite(140, false);
        }
    }

    /** The menu_view item switches the rows to the list layout, then back to the grid. */
    @Test
    public void gridListToggle() throws Exception {
        final MapHomeActivity a = open(1);
        final Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_view);
        assertTrue(item.isVisible());
        int gridColumns = Keys.getColumnForGridDefault(a);
        for (String title : new String[]{"grid", "list"}) {
            reload(a, () -> toolbar.getMenu().performIdentifierAction(R.id.menu_view, 0));
            final RecyclerView list = (RecyclerView) a.findViewById(R.id.listViewRecycle);
            TestSupport.waitUntil("rows drawn", a, () -> list.getChildCount() > 0);
            // The menu item's title names the layout it switches to: after the first toggle the
            // rows are in list form and the item offers "grid".
            boolean isList = title.equals("grid");
            assertEquals(title, item.getTitle().toString());
            assertEquals(isList ? 1 : gridColumns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            ViewGroup card = (ViewGroup) list.getChildAt(0).findViewById(R.id.cardView);
            assertEquals(isList ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL,
                    ((LinearLayout) card.getChildAt(0)).getOrientation());
        }
    }

    /** Scrolling to the end of a full page loads the next page once, in order. */
    @Test
    public void pagingLoadsNextPageOnce() throws Exception {
        final MapHomeActivity a = open(1);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.listViewRecycle);
        assertEquals(120, rows(a).size());
        List<Integer> firstPage = ids(rows(a));
        // Each step scrolls to the end again. The wait ends only when more than 120 rows exist and
        // the last one is non-null, so a null entry at the end does not count as a loaded page.
        TestSupport.waitUntil("second page", a, () -> {
            list.scrollBy(0, 20000);
            int n = a.adapterList.getItemCount();
            return n > 120 && a.adapterList.getItem(n - 1) != null;
        });
        // Further scrolls past the end must not load another page or add rows a second time.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 20000);
            TestSupport.settle(a);
        }
        List<Photo> rows = rows(a);
        List<Integer> ids = ids(rows);
        assertEquals("rows after paging", 135, ids.size());
        // The set size equals the list size only if no photo appears twice; 135 is all type 1
        // photos (nine albums of 15).
        assertEquals(135, new HashSet<>(ids).size());
        assertEquals(firstPage, ids.subList(0, 120));
        assertEquals(new HashSet<>(ids(PhotoParser.getListPhotoAll(1, 0, 1000, 0, 0, 1))), new HashSet<>(ids));
        // Starting at 120 also compares the last row of page one with the first row of page two.
        for (int i = 120; i < rows.size(); i++) {
            assertTrue("vote order at " + i, rows.get(i - 1).voteCount >= rows.get(i).voteCount);
        }
    }

    /** Typed text shows matching suggestions; choosing one opens that photo's detail. */
    @Test
    public void searchSuggestionOpensDetail() throws Exception {
        final MapHomeActivity a = open(1);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        assertTrue(item.isVisible());
        item.expandActionView();
        final SearchView searchView = (SearchView) item.getActionView();
        // The query is set without submitting, so only suggestions are fetched.
        searchView.setQuery("th9 hybrid", false);
        TestSupport.waitUntil("suggestions", a, () -> searchView.getSuggestionsAdapter().getCursor() != null
                && searchView.getSuggestionsAdapter().getCursor().getCount() > 0);
        TestSupport.settle(a);

        List<Integer> expected = new ArrayList<>();
        for (Photo p : PhotoParser.getListPhotosAuto(1, 0, 0)) {
            if (p.name != null && p.name.toLowerCase(Locale.ROOT).contains("th9 hybrid")) {
                expected.add(p.id);
            }
        }
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        List<Integer> shown = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            shown.add(cursor.getInt(0));
        }
        assertEquals(Arrays.asList(133, 137, 141, 145), expected);
        assertEquals(expected, shown);

        AutoCompleteTextView box = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Position 2 in the suggestions is the third match, photo 141.
        box.getOnItemClickListener().onItemClick(null, null, 2, 0);
        Intent started = TestSupport.nextStarted();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(141, started.getIntExtra("photoId", 0));
        assertEquals(9, started.getIntExtra("albumId", 0));
        assertEquals(1, started.getIntExtra("catTypeId", 0));
    }

    /** With write permission the browser saves a writable CoC_Maps folder; without, it asks. */
    @Test
    public void storageFolderFoundWithPermission() throws Exception {
        MapHomeActivity asked = open(1);
        // Without permission, no folder is saved and the screen requests WRITE_EXTERNAL_STORAGE
        // instead.
        assertNull(SharedPreferencesUtil.getPathImg(asked));
        assertTrue(Arrays.asList(shadowOf(asked).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The second open runs with the permission granted, so it can create and save the folder.
        TestSupport.grantStorage();
        MapHomeActivity a = open(1);
        String path = SharedPreferencesUtil.getPathImg(a);
        assertNotNull(path);
        File folder = new File(path);
        assertTrue(path, folder.isDirectory() && folder.canWrite());
        assertEquals("CoC_Maps", folder.getName());
        assertTrue(path, folder.getCanonicalPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath()));
    }

    /** Albums of a category from the server, a second call for it served from Global.listAlbums; another category asks the server. */
    @Test
    public void albumsOfCategoryAreCached() {
        List<Album> albums = AlbumParser.getListAlbumByCatId(1);
        Set<Integer> ids = new HashSet<>();
        for (Album album : albums) {
            ids.add(album.id);
            assertEquals("Town Hall " + album.id, album.name);
            // Each type 1 album holds 15 photos, and the nine albums 3 to 11 make up the 135
            // photos paged above.
            assertEquals(15, album.photoCount);
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11)), ids);
        // The first fetch fills Global.listAlbums, and a second fetch of category 1 returns that
        // same list object.
        assertSame(albums, Global.listAlbums);
        assertSame(albums, AlbumParser.getListAlbumByCatId(1));

        Set<Integer> bb = new HashSet<>();
        // A different category must reach the server and return its own albums, not the cached
        // category 1 list.
        for (Album album : AlbumParser.getListAlbumByCatId(88)) {
            bb.add(album.id);
        }
        assertEquals(new HashSet<>(Arrays.asList(1441, 1442, 1451)), bb);
    }

    /** This device's favourites of one category only. */
    @Test
    public void favouritesByCategory() {
        // Photo 142 is in category 5 and photo 241 in category 88, so each list must contain only
        // its own photo; both are unmarked in finally.
        favourite(142, true);
        favourite(241, true);
        try {
            List<Photo> farming = PhotoParser.getListPhotosFavoritesByCat(device(), 0, 120, 5);
            List<Photo> bb = PhotoParser.getListPhotosFavoritesByCat(device(), 0, 120, 88);
            assertTrue(ids(farming).contains(142) && !ids(farming).contains(241));
            assertTrue(ids(bb).contains(241) && !ids(bb).contains(142));
            for (Photo p : farming) {
                assertEquals(5, p.categoryId);
            }
        } finally {
            favourite(142, false);
            favourite(241, false);
        }
    }

    /** Rule: Keys.getSortType maps each spinner entry to 1..4, anything else to the default 1. */
    @Test
    public void sortTypeOfEachSpinnerEntry() {
        String[] names = TestSupport.app().getResources().getStringArray(R.array.spiner_sort);
        assertEquals(4, names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], i + 1, Keys.getSortType(names[i]));
        }
        // A name that is not a spinner entry, and null, both fall back to sort type 1.
        assertEquals(1, Keys.getSortType("Alphabetical"));
        assertEquals(1, Keys.getSortType(null));
    }
}
