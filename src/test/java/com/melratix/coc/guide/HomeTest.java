/*
 * Robolectric tests for MainActivity, which shows the launcher grid or a section screen depending
 * on its htype extra (th, bb or more). Helpers start the activity with or without that extra, bind
 * single adapter positions into holders, click them and read the intent that follows. Other
 * helpers find the toolbar's ImageButton and press the latest AlertDialog's positive button. The
 * tests cover tile labels and targets, grid columns at a fixed width, the open-or-store flow for
 * other apps, drawer items, double back to exit, the AppRate prompt and the daily alarm
 * notification. The photo API process is started once before the class runs.
 */
package com.melratix.coc.guide;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melratix.coc.guide.gems.GemHomeActivity;
import com.melratix.coc.guide.guidehtml.GuideHomeActivity;
import com.melratix.coc.guide.layouts.MapHomeActivity;
import com.melratix.coc.guide.xp.XPActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.melratix.coc.guide.TestSupport.app;
import static com.melratix.coc.guide.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The package id is appended directly to this prefix, so callers pass only the id.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class before any MainActivity is built. PhotoApi.start returns early when
        // port 80 already answers, so later test classes in the same JVM reuse the running
        // process.
        PhotoApi.start();
    }

    /** The launcher shows the app title and the ten tiles in order. */
    @Test
    public void homeShowsTitleAndTenTilesInOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewRecycle);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((Button) holder.itemView.findViewById(R.id.button)).getText().toString());
        }
        // Ten labels in adapter order; tilesOpenTheirScreens relies on these same positions, 0 to
        // 9.
        assertEquals(Arrays.asList("TH Maps", "BB Layouts", "Funny Bases", "Home Village", "Builder Base",
                "Free Gems", "Gems Calculator", "XP Calculator", "Tactics", "More Apps"), names);
    }

    static MainActivity start(String htype) {
        Intent intent = new Intent(app(), MainActivity.class);
        // A null htype sends no extra at all, and the tests use that to get the home grid.
        if (htype != null) {
            intent.putExtra("htype", htype);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static RecyclerView.ViewHolder bound(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewRecycle);
        // Each call creates and binds a new holder, so reads and clicks never depend on what the
        // RecyclerView has laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    static List<String> tiles(MainActivity activity) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) activity.findViewById(R.id.listViewRecycle)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            names.add(((Button) bound(activity, i).itemView.findViewById(R.id.button)).getText().toString());
        }
        return names;
    }

    /** Taps the tile as a person does and returns the screen the app asked for (or null). */
    static Intent tap(MainActivity activity, int position) {
        // performClick runs the tile's listener at once, so any startActivity it makes has already
        // happened before nextStarted is read. Tiles that first show a dialog leave nothing to
        // read.
        bound(activity, position).itemView.performClick();
        return nextStarted();
    }

    static int columns(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewRecycle);
        // Assumes the list uses a GridLayoutManager; with any other layout manager the cast
        // throws.
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    static ImageButton navButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Returns the first ImageButton child, which the tests use as the navigation button
            // (back arrow or drawer toggle), or null if the toolbar has none.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is a support AlertDialog. The rate prompt is a
        // platform dialog, so it is read through ShadowAlertDialog instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the positive button run before the test
        // looks for a started intent.
        ShadowLooper.idleMainLooper();
    }

    static String message(AlertDialog dialog) {
        // Reads the platform message view inside the dialog, where the dialog's message text is
        // shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Sections show their title and tiles, a back arrow, close on one back press; the home grid columns. */
    @Test
    @Config(qualifiers = "w1000dp-h900dp")
    public void sectionScreensShowTheirTilesAndCloseOnBack() {
        MainActivity th = start("th");
        assertEquals("Town Hall", th.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Tricks", "Wiki", "Videos"), tiles(th));
        // A section screen finishes on its first back press, and no double-back toast appears as
        // it does on home.
        th.onBackPressed();
        assertTrue(th.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        MainActivity bb = start("bb");
        assertEquals("Buider Base", bb.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Videos", "Guide"), tiles(bb));
        // The bb section keeps one column even at 1000 dp wide, unlike the home and more grids.
        assertEquals(1, columns(bb));
        ImageButton back = navButton((Toolbar) bb.findViewById(R.id.toolbar));
        assertNotNull(back);
        // Clicking the toolbar's navigation button finishes the section screen, just as a back
        // press does.
        back.performClick();
        assertTrue(bb.isFinishing());

        MainActivity more = start("more");
        assertEquals("More Our Apps", more.getSupportActionBar().getTitle().toString());
        assertEquals(10, tiles(more).size());
        assertEquals("More Apps Store", tiles(more).get(9));
        // 1000 dp wide / 250 dp per tile; the home screen uses the same grid
        assertEquals(4, columns(more));
        assertEquals(4, columns(start(null)));
    }

    /** Each tile opens the screen and extras the adapter names; section screens opened from the home tiles. */
    @Test
    public void tilesOpenTheirScreens() {
        MainActivity home = start(null);
        // Expected target for each home tile. Positions 0 to 2 open the map screen, positions 3, 4
        // and 9 reopen MainActivity as a section, and the rest open their own screens. htypes
        // holds the extra each tile must carry.
        Class<?>[] screens = {MapHomeActivity.class, MapHomeActivity.class, MapHomeActivity.class, MainActivity.class,
                MainActivity.class, GuideHomeActivity.class, GemHomeActivity.class, XPActivity.class,
                GuideHomeActivity.class, MainActivity.class};
        int[] catTypes = {1, 18, 17};
        String[] htypes = {"map", "map", "map", "th", "bb", "gem", "gem", "wiki", "army", "more"};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < screens.length; i++) {
            Intent intent = tap(home, i);
            assertEquals("tile " + i, screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("tile " + i, htypes[i], intent.getStringExtra("htype"));
            // Only the three map tiles carry catTypeId, with values 1, 18 and 17; the other tiles
            // are checked for screen and htype only.
            if (i < 3) {
                assertEquals("tile " + i, catTypes[i], intent.getIntExtra("catTypeId", 0));
            }
            started.add(intent);
        }
        // The intents the home tiles started are fed back in, so the section screens get exactly
        // the extras the home screen gives them.
        MainActivity th = Robolectric.buildActivity(MainActivity.class, started.get(3)).setup().get();
        MainActivity bb = Robolectric.buildActivity(MainActivity.class, started.get(4)).setup().get();
        // Town Hall tiles map to categories 12, 5 and 104 and Builder Base tiles to 103 and 102,
        // in tile order.
        int[][] sections = {{12, 5, 104}, {103, 102}};
        MainActivity[] screensOf = {th, bb};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < sections[s].length; i++) {
                Intent intent = tap(screensOf[s], i);
                assertEquals(MapHomeActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(sections[s][i], intent.getIntExtra("catTypeId", 0));
            }
        }
        // Comparing the first two labels is enough to show that the More Apps tile on home lands
        // on the app list.
        assertEquals(Arrays.asList("Clash Wallpapers HD", "super Gibbet"),
                tiles(Robolectric.buildActivity(MainActivity.class, started.get(9)).setup().get()).subList(0, 2));
    }

    /** App tiles and drawer app items ask, then open the installed app or its store page; store tile opens the developer page. */
    @Test
    public void moreAppsOpenInstalledAppOrStorePage() {
        MainActivity more = start("more");
        String pkg = "com.nqg.app.ClashOfClansWallpapersHD";
        // The first app tile shows a confirm dialog instead of starting anything, so no intent is
        // recorded yet.
        assertNull(tap(more, 0));
        AlertDialog ask = latestDialog();
        assertEquals("Do you want to open 'Clash Wallpapers HD'?", message(ask));
        // No launcher activity is registered for the package yet, so confirming opens the store
        // page.
        yes(ask);
        assertView(STORE + pkg, nextStarted());

        // Registering a launcher activity for the package with the package manager shadow makes
        // the app resolvable, and the same tile now launches that component directly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Start";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, info);
        assertNull(tap(more, 0));
        yes(latestDialog());
        Intent launched = nextStarted();
        assertEquals(pkg + ".Start", launched.getComponent().getClassName());

        // Tile 9 opens the developer page without a confirm dialog.
        assertView("https://play.google.com/store/apps/developer?id=Melratix", tap(more, 9));

        MainActivity home = start(null);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Triggering the menu item calls the navigation listener as a tap would. The toolkit item
        // goes through the same confirm dialog as the app tiles.
        nav.getMenu().performIdentifierAction(R.id.nav_coc_tool_app, 0);
        assertNull(nextStarted());
        assertEquals("Do you want to open 'Toolkit Guide: Clash of Clans'?", message(latestDialog()));
        yes(latestDialog());
        assertView(STORE + "com.gv.coc.toolkit", nextStarted());
        // nav_more_app opens the developer page at once, like tile 9.
        nav.getMenu().performIdentifierAction(R.id.nav_more_app, 0);
        assertView("https://play.google.com/store/apps/developer?id=Melratix", nextStarted());
    }

    /** The toggle opens the drawer; Remove ads, Rate us (web page, or the store app when present) and Contact us. */
    @Test
    public void drawerItems() throws Exception {
        final MainActivity home = start(null);
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Clicking the toolbar's ImageButton toggles the drawer, which animates, so the test waits
        // until it reports open.
        navButton((Toolbar) home.findViewById(R.id.toolbar)).performClick();
        TestSupport.waitUntil("drawer open", home, () -> drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        assertEquals(RemoveAdsActivity.class.getName(), nextStarted().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        // With nothing resolving the market URI, Rate us opens the web store page instead.
        assertView(STORE + "com.melratix.coc.guide", nextStarted());
        String market = "market://details?id=com.melratix.coc.guide";
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        // Once an activity resolves the market view intent, Rate us uses that URI instead. The
        // registered intent has to match the app's query for the shadow to resolve it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        assertView(market, nextStarted());

        nav.getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        AlertDialog contact = latestDialog();
        assertTrue(contact.isShowing());
        // Contact us only shows a dialog whose message is str_contact_us; no intent is started.
        assertEquals(home.getString(R.string.str_contact_us), message(contact));
        assertNull(nextStarted());
    }

    /** Back on home asks for a second press within 2 s. */
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        String ask = app().getString(R.string.doubleBackToExitPressedOnce);
        MainActivity home = start(null);
        // The first press shows the toast and keeps the screen open; a second press right after
        // finishes it.
        home.onBackPressed();
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        MainActivity again = start(null);
        again.onBackPressed();
        // Moving the main looper on two seconds ends the window, so the next press counts as a
        // first press. That makes three toasts in total: one from the first screen and two here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
    }

    /** Launches 1 and 2 show no rate prompt; the third shows the library's dialog, not cancelable. */
    @Test
    public void ratePromptFromThirdLaunch() {
        // Clearing the library's stored settings resets its launch count, so earlier tests'
        // launches do not count toward the prompt.
        AppRate.with(app()).clearSettingsParam();
        start(null);
        start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start(null);
        // The library builds a platform android.app.AlertDialog, so it is read through
        // ShadowAlertDialog rather than latestDialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Rate It Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Remind Me Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No, Thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** One repeating daily alarm; when it fires, a notification opens the home screen. */
    @Test
    public void dailyAlarmPostsNotificationThatOpensApp() throws Exception {
        start(null);
        // Starting home and then a section screen still leaves one scheduled alarm, so repeated
        // launches do not add a second.
        start("th");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent fires what it wraps, and idling the main looper lets
        // that work finish before the notifications are read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // contentIntent must be an activity PendingIntent aimed at MainActivity, so tapping the
        // notification opens the home screen.
        assertTrue(shadowOf(posted.get(0).contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
