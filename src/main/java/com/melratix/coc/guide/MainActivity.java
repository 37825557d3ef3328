/*
 * Shows one grid screen of tiles. The "htype" string extra on the launching Intent chooses which
 * tiles appear, and a missing extra means the home set. onCreate reads that type, then sets up the
 * toolbar: a navigation drawer on the home screen, a back icon elsewhere. initView then picks the
 * item list and title, sizes the grid from the screen width, and may wrap the tile adapter in a
 * native-ad adapter whose ads a timer refreshes every minute. On the home screen, back must be
 * pressed twice within two seconds to leave.
 */
package com.melratix.coc.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.EAdType;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gvdoor.lib.helper.Function;
import com.melratix.coc.guide.adapters.HomeRecAdapter;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.alarm.AlarmUtil;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.HelperPath;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.models.HomeItem;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class MainActivity extends CommonActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code passed to requestPermissions for the write-storage request made in
     * checkPermision.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * This activity held as a Context, passed wherever a Context is needed, including to the
     * adapters and Keys helpers.
     */
    Context ctx = this;
    List<HomeItem> listData = new ArrayList<>();
    /**
     * Screen type. onCreate overwrites it from getHtype before initView compares it against
     * "home", "th", "bb", "gem" and "more".
     */
    String htype = "home";
    /**
     * True only on the home screen. It decides between the drawer and a back icon, and it turns on
     * the double-press back exit.
     */
    boolean isHome = true;
    /**
     * Third condition for attaching the ad-wrapped adapter in initView; it starts false.
     */
    Boolean isAds = false;
    /**
     * Set by the first back press on the home screen and cleared two seconds later by a posted
     * Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Created in initView. The refresh timer calls requestUpdateAd on it, so it must exist before
     * initUpdateAdsTimer runs.
     */
    AdmobRecyclerAdapterWrapper adapterWrapper;
    Timer updateAdsTimer;
    RecyclerView listViewRecycle;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds the ten home tiles. Their grid position follows the order of the list.add calls
     * below, not the order they are built in. With ten items, initView keeps the computed column
     * count instead of forcing one column.
     */
    List<HomeItem> getListHome() {
        List<HomeItem> list = new ArrayList<>();

        HomeItem hMapFun = new HomeItem();
        hMapFun.name = "Funny Bases";
        hMapFun.des = "TH Funny Layouts";
        hMapFun.id = 101;
        hMapFun.imgResId = R.drawable.funy_map;

        HomeItem hMap = new HomeItem();
        hMap.name = "TH Maps";
        hMap.des = "Town Hall Layouts";
        hMap.id = 1;
        hMap.imgResId = R.drawable.ic_top_base;

        HomeItem bbMaps = new HomeItem();
        bbMaps.name = "BB Layouts";
        bbMaps.des = "Builder Hall Layouts";
        bbMaps.id = 89;
        bbMaps.imgResId = R.drawable.ic_bb_layout_home;

        HomeItem hBuilderBase = new HomeItem();
        hBuilderBase.name = "Builder Base";
        hBuilderBase.des = "Builder Base GUIDE";
        hBuilderBase.id = 106;
        hBuilderBase.imgResId = R.drawable.ic_home_bb;

        HomeItem hTownHall = new HomeItem();
        hTownHall.name = "Home Village";
        hTownHall.des = "Home Village GUIDE";
        hTownHall.id = 105;
        hTownHall.imgResId = R.drawable.ic_home_th;


        HomeItem hGemFree = new HomeItem();
        hGemFree.name = "Free Gems";
        hGemFree.des = "How to get Free Gems";
        hGemFree.id = 4;
        hGemFree.imgResId = R.drawable.ic_free_gems_v;

        HomeItem hGemCalc = new HomeItem();
        hGemCalc.name = "Gems Calculator";
        hGemCalc.des = "Calculate Gem/Gold/Elixir";
        hGemCalc.id = 5;
        hGemCalc.imgResId = R.drawable.ic_gem_calculator;

        HomeItem hXPCalc = new HomeItem();
        hXPCalc.name = "XP Calculator";
        hXPCalc.des = "Calculator Experience";
        hXPCalc.id = 7;
        hXPCalc.imgResId = R.drawable.ic_level_up;

        HomeItem hArmy = new HomeItem();
        hArmy.name = "Tactics";
        hArmy.des = "Tactics and Strategy";
        hArmy.id = 8;
        hArmy.imgResId = R.drawable.ic_troops_home;

        // Add More APP
        HomeItem more = new HomeItem();
        more.name = "More Apps";
        more.des = "Our more Apps";
        more.id = 13;
        more.imgResId = R.drawable.ic_more_app;

        list.add(hMap);
        list.add(bbMaps);
        list.add(hMapFun);

        list.add(hTownHall);
        list.add(hBuilderBase);

        list.add(hGemFree);
        list.add(hGemCalc);
        list.add(hXPCalc);
        list.add(hArmy);

        list.add(more);
        return list;
    }

    /**
     * Returns three tiles, so initView lays this screen out in a single column.
     */
    List<HomeItem> getListTH() {
        List<HomeItem> list = new ArrayList<>();
        HomeItem hGuideHome = new HomeItem();
        hGuideHome.name = "3 Stars Guide";
        hGuideHome.des = "Attack win 3 stars";
        hGuideHome.id = 31;
        hGuideHome.imgResId = R.drawable.ic_tip_3stars_home;

        HomeItem hGuide = new HomeItem();
        hGuide.name = "Tricks";
        hGuide.des = "Guide - Tips - Tricks";
        hGuide.id = 3;
        hGuide.imgResId = R.drawable.ic_tip_3stars;


        HomeItem hWiki = new HomeItem();
        hWiki.name = "Wiki";
        hWiki.des = "Clash Wiki";
        hWiki.id = 2;
        hWiki.imgResId = R.drawable.ic_wiki;


        HomeItem ccVideo = new HomeItem();
        ccVideo.name = "Videos";
        ccVideo.des = "Town Hall Videos";
        ccVideo.id = 104;
        ccVideo.imgResId = R.drawable.ic_th_video;

        list.add(hGuide);
        list.add(hWiki);
        list.add(ccVideo);

        return list;
    }

    /**
     * Returns two tiles, so this screen also falls back to one column in initView.
     */
    List<HomeItem> getListBB() {
        List<HomeItem> list = new ArrayList<>();

        HomeItem bbVideo = new HomeItem();
        bbVideo.name = "Videos";
        bbVideo.des = "Builder Base Videos";
        bbVideo.id = 103;
        bbVideo.imgResId = R.drawable.ic_bb_video;

        HomeItem bbGuide = new HomeItem();
        bbGuide.name = "Guide";
        bbGuide.des = "Builder Base Guide";
        bbGuide.id = 102;
        bbGuide.imgResId = R.drawable.ic_bb_guide;

        list.add(bbVideo);
        list.add(bbGuide);

        return list;
    }

    /**
     * Returns two tiles with no description, using the same ids (4 and 5) as the matching home
     * tiles.
     */
    List<HomeItem> getListGems() {
        List<HomeItem> list = new ArrayList<>();
        HomeItem hGemFree = new HomeItem();
        hGemFree.name = "Gems Free";
        hGemFree.id = 4;
        hGemFree.imgResId = R.drawable.ic_free_gems_v;

        HomeItem hGemCalc = new HomeItem();
        hGemCalc.name = "Gems Calculator";
        hGemCalc.id = 5;
        hGemCalc.imgResId = R.drawable.ic_gem_calculator;

        list.add(hGemFree);
        list.add(hGemCalc);
        return list;
    }

    /**
     * Returns ten tiles. Each one except the store entry (id 10) also carries a packageName
     * besides its id.
     */
    List<HomeItem> getListMoreApp() {
        List<HomeItem> list = new ArrayList<>();

        HomeItem more = new HomeItem();
        more.name = "More Apps Store";
        more.id = 10;
        more.imgResId = R.drawable.ic_more_app;

        HomeItem tool = new HomeItem();
        tool.name = "Clash Toolkit";
        tool.id = 11;
        tool.imgResId = R.drawable.ic_app_clash_tool;
        tool.packageName = "com.gv.coc.toolkit";

        HomeItem clashWP = new HomeItem();
        clashWP.name = "Clash Wallpapers HD";
        clashWP.id = 12;
        clashWP.imgResId = R.drawable.ic_app_clash_wp;
        clashWP.packageName = "com.nqg.app.ClashOfClansWallpapersHD";

        HomeItem clashRoyale = new HomeItem();
        clashRoyale.name = "Royale Toolkit";
        clashRoyale.id = 14;
        clashRoyale.imgResId = R.drawable.ic_app_clash_royale;
        clashRoyale.packageName = "com.nqg.app.ClashRoyale.Toolkit";

        HomeItem csGo = new HomeItem();
        csGo.name = "CS:GO Guide";
        csGo.id = 15;
        csGo.imgResId = R.drawable.ic_app_csgo;
        csGo.packageName = "com.gvdoor.cs.guide";

        HomeItem mcPE = new HomeItem();
        mcPE.name = "Minecraft: Maps";
        mcPE.id = 16;
        mcPE.imgResId = R.drawable.ic_app_mcpe;
        mcPE.packageName = "com.nqg.game.MineCraftMaps";


        HomeItem gibbet = new HomeItem();
        gibbet.name = "super Gibbet";
        gibbet.id = 17;
        gibbet.imgResId = R.drawable.ic_game_gibbet;
        gibbet.packageName = "com.tgames.gibbet";

        HomeItem kissBall = new HomeItem();
        kissBall.name = "Kiss Balls";
        kissBall.id = 18;
        kissBall.imgResId = R.drawable.ic_game_kiss_balls;
        kissBall.packageName = "com.nqg.game.KissBalls";

        HomeItem fatyNinja = new HomeItem();
        fatyNinja.name = "Faty Ninja";
        fatyNinja.id = 19;
        fatyNinja.imgResId = R.drawable.ic_game_faty_ninja;
        fatyNinja.packageName = "com.terabytesgames.FattyNinja";

        HomeItem tBreak = new HomeItem();
        tBreak.name = "Ttemple Break";
        tBreak.id = 20;
        tBreak.imgResId = R.drawable.ic_game_temple_break;
        tBreak.packageName = "com.tgames.TempleBreak";

        list.add(clashWP);
        list.add(gibbet);
        list.add(kissBall);
        list.add(fatyNinja);
        list.add(tBreak);
        list.add(tool);
        list.add(clashRoyale);
        list.add(csGo);
        list.add(mcPE);
        list.add(more);
        return list;
    }

    /**
     * Reads the "htype" extra from the launching Intent. When the extra is absent the result is
     * "home", so a launch with no extra shows the home tiles.
     */
    String getHtype() {
        String rs = getIntent().getStringExtra("htype");
        if (rs == null)
            rs = "home";
        return rs;
    }

    /**
     * Must run after htype is set. A type that matches no branch leaves listData as it was (an
     * empty list on first use) and sets no title, so the grid shows nothing.
     */
    void initView() {

        if (htype.equals("home")) {
            listData = getListHome();

            super.setTitleTB(getString(R.string.app_name));
        } else if (htype.equals("th")) {
            listData = getListTH();
            super.setTitleTB("Town Hall");
        } else if (htype.equals("bb")) {
            listData = getListBB();
            super.setTitleTB("Buider Base");
        } else if (htype.equals("gem")) {
            super.setTitleTB("Free Gems");
            listData = getListGems();
        } else if (htype.equals("more")) {
            super.setTitleTB("More Our Apps");
            listData = getListMoreApp();
        }

        listViewRecycle = (RecyclerView) findViewById(R.id.listViewRecycle);
        // Width hint handed to Keys.getColumnForGrid, which works out how many columns fit on this
        // screen.
        int sDpi = 250;
        int colums = Keys.getColumnForGrid(ctx, sDpi);
        // Each tile image gets the screen width divided by the column count. For example, 1080
        // wide with 3 columns gives 360. The division is integer division and happens before
        // Math.round, so any remainder is already dropped. The width is computed before the
        // one-column reset below, so a short list keeps the narrower multi-column width.
        int sW = Function.getScreenW1(ctx);
        // a zero column count would divide by zero here
        int imgWdp = Math.round(sW / (colums == 0 ? 1 : colums));
        // Lists with fewer than four items use one column, e.g. the three-tile TH screen or the
        // two-tile BB and gem screens.
        if (colums == 0 || listData.size() < 4)
            colums = 1;
        if (listData.size() < 4)
            colums = 1;
        // GridLayoutManager extends LinearLayoutManager, so this declared type is enough for
        // setLayoutManager.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, colums);
        listViewRecycle.setLayoutManager(layoutManager);
        // The adapter receives the chosen items and the image width computed above.
        HomeRecAdapter adapterList = new HomeRecAdapter(ctx, listData, imgWdp);


        // Trven Ads setting
        String admobReleaseUnitId = getString(R.string.ad_id_na_list);
        // The wrapper mixes app-install and content native ads between the tiles of adapterList,
        // using the ad unit id read from resources.
        adapterWrapper = new AdmobRecyclerAdapterWrapper(this, admobReleaseUnitId, EnumSet.of(EAdType.ADVANCED_INSTALLAPP, EAdType.ADVANCED_CONTENT));
        adapterWrapper.setLimitOfAds(30);
        adapterWrapper.setAdapter(adapterList);

        InstallAppAdLayoutContext installContext = new InstallAppAdLayoutContext(R.layout.ad_app_install_list);
        adapterWrapper.setInstallAdsLayoutContext(installContext);

        ContentAdLayoutContext contentContext = new ContentAdLayoutContext(R.layout.ad_content_list);
        adapterWrapper.setContentAdsLayoutContext(contentContext);
        // Grids wider than three columns get up to three ads, one every two items. Narrower grids
        // get up to two ads, one every four items. Both start at position 2. The limit set here
        // comes after the earlier setLimitOfAds(30) call.
        if (colums > 3) {
            adapterWrapper.setLimitOfAds(3);
            adapterWrapper.setNoOfDataBetweenAds(2);
            adapterWrapper.setFirstAdIndex(2);
        } else {
            adapterWrapper.setLimitOfAds(2);
            adapterWrapper.setNoOfDataBetweenAds(4);
            adapterWrapper.setFirstAdIndex(2);
        }

        // The wrapper is attached and the refresh timer started only when Keys.checkIsAds is true,
        // Keys.isADSInGrid is set and isAds is true. Otherwise the plain adapter is used and no
        // timer is created.
        if (Keys.checkIsAds(this) && Keys.isADSInGrid && isAds) {
            listViewRecycle.setAdapter(adapterWrapper);
            initUpdateAdsTimer();
        } else
            listViewRecycle.setAdapter(adapterList);
    }

    /**
     * Refreshes the native ads first after 60 seconds, then every 60 seconds. TimerTask runs on a
     * background thread, so requestUpdateAd is posted to the UI thread with runOnUiThread, since
     * it changes the adapter behind the RecyclerView.
     */
    private void initUpdateAdsTimer() {

        updateAdsTimer = new Timer();
        updateAdsTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterWrapper.requestUpdateAd();
                    }
                });
            }
        }, 60000, 60000);
    }

    /**
     * If write-storage permission is missing, asks for it with REQUEST_WRITE_STORAGE. If it is
     * already granted, calls HelperPath.findBestSdCardPath straight away. OutOfMemoryError is
     * swallowed; any other exception goes to Keys.reportCrash.
     */
    void checkPermision() {
        boolean hasPermission = true;
        try {
            hasPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            else
                HelperPath.findBestSdCardPath(this, null);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so views from activity_home already exist while
        // CommonActivity's onCreate runs.
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        // htype and isHome must be settled first: loadDrawMenu branches on isHome and initView
        // branches on htype.
        htype = getHtype();
        isHome = false;
        if (htype.equals("home"))
            isHome = true;
        loadDrawMenu();
        initView();



        // Adds the banner ad (only when ads are enabled), then schedules the app alarm, sets up
        // the rating prompt and gets the analytics instance.
        startAds();
        AlarmUtil.setAutoAlarm(this);
        setRateApp();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Configures the rating-prompt library: three launches, no minimum install days, and a two-day
     * remind interval. showRateDialogIfMeetsConditions then shows the dialog only once those
     * conditions are met. Any exception or OutOfMemoryError is swallowed, so this step cannot
     * abort onCreate.
     */
    void setRateApp() {
        try {
            int appLaunchCount = 3;
            int appLaunchMinDate = 0;
            AppRate.with(this)
                    .setInstallDays(appLaunchMinDate)
                    .setLaunchTimes(appLaunchCount)
                    .setRemindInterval(2)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setCancelable(false)
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Shows a one-button dialog with the contact text. The click handler is empty because an
     * AlertDialog button dismisses the dialog by itself.
     */
    void showContactUs() {
        new AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.contact_us))
                .setMessage(ctx.getString(R.string.str_contact_us))
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.ic_contact_mail_black_24dp)
                .show();
    }

    void checkUpdateApp() {
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        switch (item.getItemId()) {
            case R.id.nav_coc_tool_app:
                Keys.openApp(ctx, "'Toolkit Guide: Clash of Clans'", "com.gv.coc.toolkit");
                break;
            case R.id.nav_coc_maps_app:
                Keys.openApp(ctx, "'Maps for Clash of Clans'", "com.ruby.coc.maps");
                break;
            case R.id.nav_coc_bb_app:
                Keys.openApp(ctx, "'Builder Base for Clash of Clans'", "com.SuperAp.BuilderBases.ClashOfClans");
                break;
            case R.id.nav_royale_app:
                Keys.openApp(ctx, "'Toolkit for Clash Royale'", "com.nqg.app.ClashRoyale.Toolkit");
                break;
            case R.id.nav_coc_wp:
                break;
            case R.id.nav_coc_cats:
                break;
            case R.id.nav_royale_wp:
                break;
            case R.id.nav_coc_maps:
                break;
            case R.id.nav_clash_wp:
                Keys.openApp(ctx, "'Clash Wallpapers HD'", "com.nqg.app.ClashOfClansWallpapersHD");
                break;
            case R.id.nav_game_gibbet:
                Keys.openApp(ctx, "'super Gibbet'", "com.tgames.gibbet");
                break;
            case R.id.nav_remove_ads:
                // Opens RemoveAdsActivity on top of this screen.
                Intent intent = new Intent(this, RemoveAdsActivity.class);
                this.startActivity(intent);
                break;
            case R.id.nav_rate_us:
                Keys.showRateUs(ctx);
                break;
            case R.id.nav_more_app:
                Keys.showMoreAPP(ctx);
                break;
            case R.id.nav_contact_us:
                showContactUs();
                break;
            case R.id.nav_policy:
                break;
            default:
                item.getOrder();
                break;
        }

        return true;
    }

    /**
     * Installs the toolbar as the action bar. On the home screen it links a drawer toggle to the
     * toolbar and reloads the drawer menu from activity_main_drawer. It also makes this activity
     * the item listener and passes null to setItemIconTintList so icons keep their own colours.
     * Other screens only get a back icon on the toolbar.
     */
    void loadDrawMenu() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isHome) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);

            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs only when Keys.checkIsAds allows ads. It initializes the Mobile Ads SDK with the app
     * id, then adds a banner into the llMain layout through AdBaner.
     */
    void startAds() {
        if (Keys.checkIsAds(this)) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));

            LinearLayout layout = (LinearLayout) findViewById(R.id.llMain);
            AdBaner.addGoogleAd(getString(R.string.ad_banner_id), layout);
        }
    }

    @Override
    public void onBackPressed() {
        // Screens other than home go back on the first press.
        if (!isHome) {
            super.onBackPressed();
        } else {
            try {
                // A second press inside the two-second window exits. The first press sets the
                // flag, shows a toast and posts a Runnable that clears the flag after 2000 ms. So
                // a second press at 1.5 s exits, while one at 2.5 s starts the wait again.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, getString(R.string.doubleBackToExitPressedOnce), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
