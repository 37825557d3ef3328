/*
 * Shows a paged grid or list of photo entries for one content type, read from the "catTypeId"
 * intent extra (default 1), and lets the user filter them by category tab, drawer album, sort
 * order and favorites. onCreate runs its steps in a fixed order: loadDrawMenu builds the drawer,
 * then init maps the type to category and album ids and starts the first load, then the ads and
 * the sort spinner are set up. Each load goes from loadMore to the loadMoreListView task, whose
 * background step initDB fills listPhotos. On completion, the first page builds the views through
 * initView and later pages are appended through loadMoreDone. The fields isFirst, pageIndex,
 * listData and listPhotos carry this paging state between the UI thread and the background task,
 * and reLoad resets them.
 */
package com.melratix.coc.guide.layouts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.EAdType;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.gvdoor.lib.helper.Function;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.HelperPath;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.layouts.adapters.PhotoListRecycleAdapter;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.PhotoParser;
import com.melratix.coc.guide.layouts.utils.LazyPagingRecycleScrollListener;
import com.melratix.coc.guide.layouts.utils.UIUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the drawer listener so that onNavigationItemSelected receives album and favorites
 * choices; the listener is registered only when loadDrawMenu builds a drawer.
 */
public class MapHomeActivity extends CommonActivity implements NavigationView.OnNavigationItemSelectedListener {

    Context ctx = this;
    /**
     * Filled in init from Keys.getDeviceNumber and passed to the favorites query in initDB.
     */
    String deviceNumber;
    /**
     * Holds the page most recently returned by initDB; onLoadMore compares its size to pageSize to
     * decide whether another page may exist.
     */
    List<Photo> listPhotos;
    /**
     * Rows requested per page; a page shorter than 120 stops further paging.
     */
    int pageSize = 120;
    /**
     * Zero-based page number; initDB increments it before each follow-up page, and reLoad puts it
     * back to 0.
     */
    int pageIndex = 0;

    String TownHall = "";
    String SortName = "";
    String CatName = "";

    /**
     * Position of the sort in the spinner, counted from 1; loadSpin selects index sortType - 1,
     * and onItemSelected replaces it with Keys.getSortType of the chosen label.
     */
    int sortType = 1;
    int albumId = 0;  //0: all albums
    int categoryId = 0; //0: all categories
    int catTypeId = 1;  //1: map, 5: wiki, 12: guide, 18: bb map
    /**
     * Lets initView attach a scroll listener once per reLoad; initView sets it to false after
     * attaching one.
     */
    boolean isOne = true;
    int orderType = 1;  //1: grid, 2: list view
    Intent intent;
    TextView txtWar, txtFarming, txtHybrid, txtTrophy, txtAll;
    ImageView imageAll;
    ProgressDialog dialog;
    String htype="map";

    TextView txtNote;

    LinearLayout llMain, conAll, errorContent, empty_list, conTxbButton, conTxbButton1;
    /**
     * When true, initDB loads the favorites for deviceNumber instead of filtering by album and
     * category; it is set by the drawer item whose order is 1000.
     */
    Boolean isFavorite = false;

    String tag = "MapHome";
    /**
     * True while the first page of a load is pending. It decides whether onPostExecute rebuilds
     * the views or appends, whether initDB advances pageIndex, and whether setUIOk shows the
     * dialog; reLoad does nothing while it is true.
     */
    Boolean isFirst = true;

    DrawerLayout drawer;
    NavigationView navigationView;

    AdmobRecyclerAdapterWrapper adapterWrapper;

    ProgressBar progressBar;

    /**
     * Backing list for the adapter. After a first load it is the same object as that page's
     * listPhotos, and a trailing null stands for the loading row that onLoadMore adds.
     */
    List<Photo> listData = new ArrayList<Photo>();

    // Optional clock to auto update the ads in the list
    Timer updateAdsTimer;
    /**
     * The War, Trophy, Hybrid and Farming tabs set categoryId to 2, 3, 4 or 5, highlight
     * themselves and reload; the All label and its image only open the drawer and return without
     * reloading.
     */
    private View.OnClickListener clickTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv= null;
            switch (v.getId()){
                case R.id.txtWar:
                    categoryId= 2;
                    tv= txtWar;
                    break;
                case R.id.txtTrophy:
                    categoryId= 3;
                    tv= txtTrophy;
                    break;
                case R.id.txtHybrid:
                    categoryId= 4;
                    tv= txtHybrid;
                    break;
                case R.id.txtFarming:
                    categoryId= 5;
                    tv= txtFarming;
                    break;
                case R.id.txtAll:
                case R.id.imageAll:
                    // Types without a drawer (17, 102, 103, 104) leave navigationView null, so
                    // nothing opens for them.
                    if (navigationView != null) {
                        if (!drawer.isDrawerOpen(Gravity.START)) {
                            drawer.openDrawer(Gravity.START);
                        }
                    }
                    return;
            }

            setTextButton(tv);
            // The clicked view is one of the four tab TextViews here, so its label becomes CatName
            // for the adapter.
            CatName= ((TextView)v).getText().toString();
            reLoad();
        }
    };
    int colums;
    RecyclerView listViewRecycle;
    PhotoListRecycleAdapter adapterList;
    ViewGroup.LayoutParams paramsExample;

    /**
     * Builds the sort spinner from the spiner_sort string array, then wires each selection to a
     * reload.
     */
    void loadSpin() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerSort);

        String[] arrData = getResources().getStringArray(R.array.spiner_sort);
        List<CharSequence> list = new ArrayList<CharSequence>();
        for (int i = 0; i < arrData.length; i++) {
            list.add(arrData[i]);
        }

        // For types other than 1 and 18 the fourth entry (index 3) is removed, so map types offer
        // one more sort; the array must hold at least four items.
        if(catTypeId != 1 && catTypeId != 18){
            list.remove(3);
        }

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.item_spinner, list);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SortName = adapter.getItem(position).toString();
                sortType= Keys.getSortType(SortName);
                reLoad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner starts at the sort the type uses (1, or 3 that loadDrawMenu set for the
        // wiki). reLoad ignores a selection made while the first page is still loading.
        spinner.setSelection(sortType - 1);
    }

    /**
     * Request code sent with the storage permission request.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * Asks for write-storage permission when it is missing; when it is already granted, calls
     * HelperPath.findBestSdCardPath at once. An OutOfMemoryError is swallowed, and other
     * exceptions go to Keys.reportCrash.
     */
    void checkPermision(){
        try {
            boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }else{
                HelperPath.findBestSdCardPath(this, null);
            }
        }catch (OutOfMemoryError e) {

        }catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // catTypeId must be read before loadDrawMenu and init, because both branch on it.
        // loadDrawMenu must come before init, which hides imageAll when navigationView is null,
        // and before loadSpin, which selects the sortType that loadDrawMenu may set to 3.
        try {
            setContentView(R.layout.activity_map_home);
            super.onCreate(savedInstanceState);
            // Missing extra means type 1, the Town Hall maps.
            catTypeId= getIntent().getIntExtra("catTypeId",1);
            super.setCatTypeIdSearch(catTypeId);
            loadDrawMenu();
            init();
            startAds();
            loadSpin();
            checkPermision();
        }catch (OutOfMemoryError e) {

        }catch (Exception e) {
            Keys.reportCrash("onCreate: "+e.toString());
        }
    }

    /**
     * Types 17, 102, 103 and 104 get no drawer, and navigationView is set to null, which later
     * code checks. Every other type clears the drawer menu and, for types 1, 18, 5 and 12,
     * inflates its own menu and fills the header with a title and an icon.
     */
    void loadDrawMenu(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        if(catTypeId != 17 && catTypeId != 102 && catTypeId != 103 && catTypeId != 104) {
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Clearing first keeps only the menu inflated below, so entries from the layout's menu
            // do not mix with it.
            navigationView.getMenu().clear();
            View hView = navigationView.getHeaderView(0);
            TextView txtTitle = (TextView) hView.findViewById(R.id.txtTitle);
            TextView txtSubTitle = (TextView) hView.findViewById(R.id.txtSubTitle);
            ImageView imageView = (ImageView) hView.findViewById(R.id.imageView);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
            if (catTypeId == 1) {
                navigationView.inflateMenu(R.menu.drawer_maps);
                txtTitle.setText("Town Hall");
                txtSubTitle.setText("Top Base");
                imageView.setImageResource(R.drawable.ic_top_base);
            } else if (catTypeId == 18) {
                navigationView.inflateMenu(R.menu.drawer_maps_bb);
                txtTitle.setText("Builder Base");
                txtSubTitle.setText("Top Base");
                imageView.setImageResource(R.drawable.ic_bb_layout);
            } else if (catTypeId == 5) {
                navigationView.inflateMenu(R.menu.drawer_wiki);
                // The wiki starts on sort type 3, which loadSpin later turns into spinner index 2.
                sortType= 3;
                txtTitle.setText("Wiki");
                txtSubTitle.setText("Clash of Clans");
                imageView.setImageResource(R.drawable.ic_wiki);
            } else if (catTypeId == 12) {
                navigationView.inflateMenu(R.menu.drawer_tips);
                txtTitle.setText("Guide");
                txtSubTitle.setText("Clash of Clans");
                imageView.setImageResource(R.drawable.ic_tip_3stars);
            }
            toolbar.setNavigationIcon(R.drawable.ic_back1);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back1);
            navigationView = null;
        }

    }

    /**
     * Adds the banner to mainlayout only when Keys.checkIsAds allows ads.
     */
    void startAds() {
        if(Keys.checkIsAds(this)) {

            LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
            AdBaner.addGoogleAd(getString(R.string.ad_banner_id), mainlayout, 2);
        }
    }
    /**
     * Fills an empty TownHall, SortName or CatName with a default and puts TownHall in the toolbar
     * title, for example "All maps" when no Town Hall was chosen.
     */
    void setTitleCoc() {
        setTitle("");
        if(TownHall.length() ==0) TownHall = "All maps";
        if(SortName.length() ==0) SortName = getString(R.string.sort_vote);
        if(CatName.length() ==0) CatName = getString(R.string.cat_war);
        if(catTypeId !=1){
        }
        super.setTitleTB(TownHall);
    }

    @Override
    public void onBackPressed() {
        // Looked up again here because loadDrawMenu leaves drawer unset for the types without a
        // drawer.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Shows the view toggle and search items and hides the drop item through
        // CommonActivity.showMenuItem.
        super.showMenuItem(R.id.menu_view, true);
        super.showMenuItem(R.id.action_search, true);
        super.showMenuItem(R.id.menu_drop, false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        // Both the menu home item and the toolbar up arrow close the screen.
        if (id == R.id.menu_home || id == android.R.id.home) {
            finish();
        }

        if (id == R.id.menu_view) {
            // The item's title records the current mode. A title of "grid" means list mode is
            // showing, so the tap switches to grid (orderType 1) and relabels the item "list"; any
            // other title switches to list mode.
            if (item.getTitle().equals("grid")) {

                orderType = 1;
                item.setIcon(R.drawable.ic_view_list_white_24dp);
                item.setTitle("list");
            } else {
                orderType = 2;

                item.setIcon(R.drawable.ic_view_comfy_white_24dp);
                item.setTitle("grid");
            }
            // Reloads so that initView rebuilds the adapter with the layouts for the new mode.
            reLoad();
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // drawer is non-null here because this listener is registered only in the branch of
        // loadDrawMenu that assigns drawer.
        drawer.closeDrawer(GravityCompat.START);

        // Map the drawer item's order to an album id for the current type
        int order= item.getOrder();
        // Converts the item's order into an album id for each type. For example, type 1 with order
        // 3 gives 12 - 3 = 9, type 5 with order 2 gives 147, type 18 gives 1451 for order 1 and
        // 1440 for order 4, and type 12 uses the order unchanged.
        int sid=0;
        if(catTypeId == 5){
            sid= 145+order;
        } else if(catTypeId == 1){
            sid= (12-order);
        }else if(catTypeId == 18){
            if(order==1){
                sid=1451;
            }else {
                sid = (1444-order);
            }
        }else if(catTypeId == 12) {
            sid = order;
        }
        // Order 0 means all albums and order 1 to 999 picks the computed album, and both leave
        // favorites mode. Order 1000 turns favorites on and keeps albumId. Any other order changes
        // neither value.
        if(order >0 && order < 1000) {
            albumId = sid;
            isFavorite= false;
        }
        else if(order ==0){
            albumId= 0;
            isFavorite= false;
        }else if(order ==1000){
            isFavorite=true;
        }
        setAlbums(item);
        reLoad();
        return true;
    }

    void init() {
        // The dialog is shown before any load starts; setUIOk later dismisses it, or reuses it.
        dialog = ProgressDialog.show(ctx, "", "Loading. Please wait...", true);

        conTxbButton = (LinearLayout) findViewById(R.id.conTxbButton);

        // Only Town Hall maps (type 1) show the category tab row; this check uses the type before
        // the rewrite below.
        if (catTypeId != 1) {
            showTxtButton(false);
        } else {
            super.setTitleTB("TH Maps");

            CatName= "Town Hal Maps";
            showTxtButton(true);
        }

        if (catTypeId == 5) {
            super.setTitleTB("CoC Wiki");
            categoryId = 0;
            albumId = 0;
            catTypeId = 5;
            CatName= "Clash Wiki";
        } else   if (catTypeId == 18) {
            super.setTitleTB("BB Layouts");
            categoryId = 0;
            albumId= 0;
            catTypeId = 18;
            CatName= "Builder Base Maps";
        } else   if (catTypeId == 102) {
            super.setTitleTB("BB Guide");
            categoryId = 90;
            albumId = 1443;
            catTypeId = 12;
            CatName= "Builder Base Guide";
        } else   if (catTypeId == 103) {
            super.setTitleTB("BB Videos");
            categoryId = 90;
            albumId = 1444;
            catTypeId = 12;
            CatName= "Builder Base Videos";
        } else   if (catTypeId == 104) {
            super.setTitleTB("TH Videos");
            categoryId = 91;
            albumId = 1450;
            catTypeId = 12;
            CatName= "Town Hall Videos";
        } else   if (catTypeId == 12) {
            super.setTitleTB("TH Guide");
            categoryId = 79;
            albumId = 0;
            catTypeId = 12;
            CatName= "Town Hall Guide";
        } else   if (catTypeId == 17) {
            super.setTitleTB("TH Funny Bases");
            categoryId = 87;
            albumId= 1436;
            catTypeId = 17;
            CatName= "Cool Bases";
        }

        empty_list = (LinearLayout) findViewById(R.id.empty_list);
        errorContent = (LinearLayout) findViewById(R.id.errorContent);
        conTxbButton1= (LinearLayout) findViewById(R.id.conTxbButton1);

        deviceNumber = Keys.getDeviceNumber(this);

        listViewRecycle = (RecyclerView) findViewById(R.id.listViewRecycle);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        txtWar = (TextView) findViewById(R.id.txtWar);
        paramsExample= txtWar.getLayoutParams();

        txtTrophy = (TextView) findViewById(R.id.txtTrophy);
        txtFarming = (TextView) findViewById(R.id.txtFarming);
        txtHybrid = (TextView) findViewById(R.id.txtHybrid);
        conAll=(LinearLayout)findViewById(R.id.conAll);
        txtAll= (TextView) findViewById(R.id.txtAll);
        imageAll= (ImageView) findViewById(R.id.imageAll);

        // Without a drawer the image next to the All label would open nothing, so it is hidden.
        if(navigationView == null){
            imageAll.setVisibility(View.GONE);
        }

        txtWar.setOnClickListener(clickTabListener);
        txtFarming.setOnClickListener(clickTabListener);
        txtTrophy.setOnClickListener(clickTabListener);
        txtHybrid.setOnClickListener(clickTabListener);
        txtAll.setOnClickListener(clickTabListener);
        imageAll.setOnClickListener(clickTabListener);
        // The War tab starts highlighted; the categoryId values set above are not changed here.
        setTextButton(txtWar);
        // Labels the All button with the first drawer item, or with a fixed album name for albums
        // 1443, 1444 and 1450.
        setAlbums(null);

        // With isFirst true, the first page's result goes to initView instead of loadMoreDone.
        isFirst= true;
        loadMore();

    }

    /**
     * Uses the given item, or the first drawer item when the item is null, for the All label. The
     * fixed albums 1443, 1444 and 1450 then override it with "All Guide" or "All Video"; when no
     * drawer and no fixed album apply, the label is left as it was.
     */
    void setAlbums(MenuItem item){
        if(item==null && navigationView != null){
            if(navigationView.getMenu().size()>0) {
                item = navigationView.getMenu().getItem(0);
            }
        }
        if(item!=null) {
            txtAll.setText(item.getTitle());
        }
        if(albumId==1443){
            txtAll.setText("All Guide");
        }
        if(albumId==1444){
            txtAll.setText("All Video");
        }
        if(albumId==1450){
            txtAll.setText("All Video");
        }
    }
    void showTxtButton(boolean isShow){
        if(isShow){
            conTxbButton.setVisibility(View.VISIBLE);
        }else {
            conTxbButton.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler that reloads the list
     */
    public void reLoad(View v) {
        // Has the View-parameter signature that an XML onClick attribute requires, and delegates
        // to the no-argument reLoad.
        reLoad();
    }

    /**
     * Rebuild the list of photos when reconfiguring the UI
     */
    void initView() {
        // show option menu layout
        if (isFavorite) {
            // Favorites hide the tab row and retitle the screen by type; type 17 keeps its title.
            showTxtButton(false);
            if(catTypeId == 1 || catTypeId == 18){
                super.setTitleTB("Favorites Maps");
            } else if(catTypeId == 5){
                super.setTitleTB("Favorites Wiki");
            } else if(catTypeId == 12){
                super.setTitleTB("Favorites Guide");
            }
        } else {
            if (catTypeId == 1) {
                showTxtButton(true);
            } else {
                AppBarLayout.LayoutParams params =
                        (AppBarLayout.LayoutParams) conTxbButton1.getLayoutParams();
                // Scroll flags of 0 keep the conTxbButton1 header fixed instead of letting it
                // scroll away with the app bar.
                params.setScrollFlags(0);
                conTxbButton1.setLayoutParams(params);
            }
            empty_list.setVisibility(View.GONE);
            listViewRecycle.setVisibility(View.VISIBLE);

        }

        // An empty result shows empty_list for favorites and errorContent otherwise, and hides the
        // list.
        if (listData == null || listData.size() == 0) {
            if (isFavorite) {
                empty_list.setVisibility(View.VISIBLE);
            } else {
                errorContent.setVisibility(View.VISIBLE);
            }
            listViewRecycle.setVisibility(View.GONE);
        } else {
            empty_list.setVisibility(View.GONE);
            errorContent.setVisibility(View.GONE);
            listViewRecycle.setVisibility(View.VISIBLE);

            // get colums per display
            colums = Keys.getColumnForGridDefault(ctx);
            final int sW = Function.getScreenW1(ctx);
            // Width per cell is the screen width divided by the grid column count, for example
            // 1080 / 3 = 360. It is computed before list mode sets colums to 1.
            final int imgWdp = Math.round(sW / colums);

            int layoutId, adAppInstallId, adContentId;
            if (orderType == 1) {
                layoutId = R.layout.item_map_grid;
                adAppInstallId= R.layout.ad_app_install_grid;
                adContentId= R.layout.ad_content_grid;
            } else {
                layoutId = R.layout.item_map_list;
                adAppInstallId= R.layout.ad_app_install_list;
                adContentId= R.layout.ad_content_list;
                colums = 1;
            }
            // In list mode colums is 1 here, so the grid manager lays out one item per row.
            final GridLayoutManager layoutManager = new GridLayoutManager(this, colums);
            listViewRecycle.setLayoutManager(layoutManager);
            adapterList = new PhotoListRecycleAdapter(ctx, listData, layoutId, catTypeId, imgWdp, colums, layoutManager,CatName);
            final String admobReleaseUnitId;

            /**
             * Set admob
             */
            admobReleaseUnitId= getString(R.string.ad_id_na_list);

            // Wraps the photo adapter so that native install and content ads are mixed into the
            // list, with at most 30 ads.
            adapterWrapper = new AdmobRecyclerAdapterWrapper(this,admobReleaseUnitId,EnumSet.of(
                    EAdType.ADVANCED_INSTALLAPP,
                    EAdType.ADVANCED_CONTENT));
            adapterWrapper.setLimitOfAds(30);
            adapterWrapper.setAdapter(adapterList);

            InstallAppAdLayoutContext installContext = new InstallAppAdLayoutContext(adAppInstallId);
            adapterWrapper.setInstallAdsLayoutContext(installContext);
            ContentAdLayoutContext contentContext= new ContentAdLayoutContext(adContentId);
            adapterWrapper.setContentAdsLayoutContext(contentContext);
            if(colums >1) {
                // In grid mode the first ad goes at index 2, followed by one every colums + 2
                // items, for example every 5 items with 3 columns; list mode places one every 3
                // items.
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(colums + 2);
            }else{
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(3);
            }

            // The ad wrapper and its refresh timer are used only when both Keys.isADSInGrid and
            // Keys.checkIsAds allow ads; otherwise the plain adapter is attached.
            if(Keys.isADSInGrid && Keys.checkIsAds(this)) {
                listViewRecycle.setAdapter(adapterWrapper);
                //Update Ad Clock
                initUpdateAdsTimer();
            }else{
                listViewRecycle.setAdapter(adapterList);
            }

            LazyPagingRecycleScrollListener scrollListener = new LazyPagingRecycleScrollListener(layoutManager) {
                @Override
                public void onHide() {}
                @Override
                public void onShow() {}
                @Override
                public void onLoadMore() {
                    // Paging is ignored until the first page has been shown and isFirst has been
                    // cleared.
                    if (!isFirst) {
                        // only load more when the last page was full and no loading item is shown
                        if(listPhotos.size() >= pageSize && listData.get(listData.size() - 1) != null) {
                            // add a loading item at the end
                            listData.add(null);
                            // The null row shows as a loading item until loadMoreDone removes it.
                            adapterList.notifyItemInserted(listData.size() - 1);
                            // Fetches the next page; because isFirst is false, the result goes to
                            // loadMoreDone.
                            loadMore();
                        }
                    }
                }

            };

            // isOne stops a second listener being added on rebuilds until reLoad sets it again.
            // The previous listener, tied to the old layout manager, goes first.
            if (isOne) {
                listViewRecycle.clearOnScrollListeners();
                listViewRecycle.addOnScrollListener(scrollListener);
                isOne = false;
            }

        }
    }

    /**
     * Update ads by call request new ads and update ui in runOnUiThread. A rebuild replaces the
     * timer of the previous one.
     */
    private void initUpdateAdsTimer() {
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        updateAdsTimer = new Timer();
        // The first refresh runs 60 seconds after the rebuild and then every 60 seconds.
        updateAdsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the adapter update is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterWrapper.requestUpdateAd();
                    }
                });
            }
        }, 60000L, 60000L);
    }

    /**
     * reLoad photo when call query again to database
     */
    void reLoad() {
        // set to default value
        if(!isFirst) {
            // New empty lists let initDB adopt the first new page as listData. The old adapter
            // keeps its list until initView builds a new adapter.
            listPhotos = new ArrayList<>();
            listData = new ArrayList<>();
            pageIndex = 0;
            isFirst = true;
            // Lets the rebuilt view attach a fresh scroll listener bound to its new layout
            // manager.
            isOne = true;
            loadMore();
        }
    }

    /**
     * Load the next page of photos
     */
    void initDB() {
        // Runs on the background thread. The first page stays at index 0, and each later call
        // moves on one page, for example page 1 covering rows 120 to 239 when pageSize is 120.
        if (!isFirst)
            pageIndex ++;

        if (isFavorite) {
            listPhotos = PhotoParser.getListPhotosFavorites(deviceNumber, pageIndex, pageSize, catTypeId);
        } else {
            listPhotos = PhotoParser.getListPhotoAll(sortType, pageIndex, pageSize, albumId, categoryId, catTypeId);
        }

        // listData is empty only on the first page of a load, so the first page becomes the shared
        // list and later pages leave listData to loadMoreDone.
        if (listData.isEmpty()) {
            listData = listPhotos;
        }
    }

    /**
     * Highlights the given tab and resets the other three. Passing null or txtAll leaves all four
     * unhighlighted, and every tab gets padding of 10 by 12 pixels again.
     */
    void setTextButton(TextView txt){
        List<TextView> list= new ArrayList<>();
        list.add(txtFarming);
        list.add(txtHybrid);
        list.add(txtWar);
        list.add(txtTrophy);
        for(TextView tv:list){
            if(tv==txt) {
                tv.setBackgroundResource(R.drawable.txt_select);
            }else{
                tv.setBackgroundResource(R.drawable.txt_select_non);
            }
            tv.setPadding(10, 12, 10, 12);
        }
    }

    /**
     * load more data in background
     */
    void loadMore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs the task on the thread pool so that it does not wait behind other AsyncTasks on
            // the default serial executor.
            new loadMoreListView().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            new loadMoreListView().execute(new String[0]);
        }
    }

    /**
     * Runs on the UI thread after a follow-up page. It drops the trailing loading row when
     * present, appends the new page through the adapter and refreshes the whole list.
     */
    void loadMoreDone() {
        // remove Progress bar from list if it is exist
        int i = listData.size() - 1;
        // The check needs at least two rows, so a null at index 0 is not removed.
        if(i >0) {
            Photo load = listData.get(i);

            if (load == null) {
                // remove progress item
                listData.remove(i);
                adapterList.notifyItemRemoved(i);
            }
        }

        // An empty page adds nothing; because it is shorter than pageSize, onLoadMore requests no
        // further page.
        if(listPhotos.size() >0) {
            adapterList.addAll(listPhotos);
        }
        adapterList.notifyDataSetChanged();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs initDB off it;
     * the String result is always null and is not used.
     */
    class loadMoreListView extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            setUIOk(false);
        }

        @Override
        protected String doInBackground(final String... sUrl) {
            initDB();
            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            setUIOk(true);
            // The first page builds the views; isFirst is then cleared so that later results
            // append and scroll paging starts.
            if (isFirst) {
                initView();
                isFirst = false;
            } else {
                loadMoreDone();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dropped on pause, and setUIOk creates a new one if another first-page load
        // starts.
        if (dialog != null && dialog.isShowing())
            UIUtil.dismissProgressDialog(dialog);
        dialog = null;
    }

    @Override
    public void onDestroy() {
        // Stops the ad refresh timer so that it no longer posts updates to this activity.
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        super.onDestroy();
    }


    void setUIOk(Boolean isOk) {
        // Only first-page loads use the blocking dialog; later pages rely on the loading row in
        // the list.
        if (isFirst) {
            if (!isOk) {
                if(dialog==null){
                    dialog = ProgressDialog.show(ctx, "", "Loading. Please wait...", true);
                }else if (!dialog.isShowing()) {
                    // The dialog is not shown again while the activity is finishing.
                    if (!isFinishing())
                        dialog.show();
                }
            } else {
                UIUtil.dismissProgressDialog(dialog);
            }
        }
    }

}
