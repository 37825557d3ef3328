/*
 * Lists the guide entries for one category, chosen by the "htype" extra ("gem", "xmod", "videos",
 * or the army default). initView picks a matching pair of name and file string arrays, turns each
 * pair into a GemModel, and fills a GuideRecAdapter. When ads are enabled in the grid, that
 * adapter is wrapped by an AdmobRecyclerAdapterWrapper that mixes native ads into the list. A
 * Timer then asks the wrapper for fresh ads every minute until onDestroy cancels it.
 */
package com.melratix.coc.guide.guidehtml;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.EAdType;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.adapters.GuideRecAdapter;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.models.GemModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideHomeActivity extends CommonActivity {
    RecyclerView listViewRecycle;
    Intent intent;
    String htype = "army";
    List<GemModel> listData = new ArrayList<GemModel>();
    String[] names;
    String[] files;


    Context context = this;
    Timer updateAdsTimer;
    AdmobRecyclerAdapterWrapper adapterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // This is the default title. It stays for "army" or any htype not matched below.
        super.setTitleTB("Army Compositions");


        // A missing "htype" extra makes this null, and the equals calls below would then throw.
        htype = getIntent().getStringExtra("htype");
        if (htype.equals("gem")) {
            super.setTitleTB("How to get Free Gems");
        }

        if (htype.equals("videos")) {
            super.setTitleTB("CoC Video");
        }
        if (htype.equals("xmod")) {
            super.setTitleTB("xMod CoC");
        }


        initView();
        startAds();
    }

    void initView() {
        listViewRecycle=(RecyclerView)findViewById(R.id.listViewRecycle);
        // A grid with one column lays the items out as a single vertical list.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        listViewRecycle.setLayoutManager(layoutManager);

        // The army arrays are the fallback for any htype other than gem, xmod or videos.
        names = getResources().getStringArray(R.array.array_army_names);
        files = getResources().getStringArray(R.array.array_army_files);

        if(htype.equals("gem"))
        {
            names = getResources().getStringArray(R.array.array_fee_gem_names);
            files = getResources().getStringArray(R.array.array_fee_gem_files);
        }
        if(htype.equals("xmod"))
        {
            names = getResources().getStringArray(R.array.array_xmod_names);
            files = getResources().getStringArray(R.array.array_xmod_files);
        }
        if(htype.equals("videos"))
        {
            names = getResources().getStringArray(R.array.array_video_names);
            files = getResources().getStringArray(R.array.array_video_files);
        }

        // The names array sets the count. The files array needs at least as many entries, or
        // files[i] throws an out-of-bounds error.
        for (int i = 0; i < names.length; i++) {
            int idx1 = i + 1;

            GemModel vkI = new GemModel();
            // Codes start at 101: index 0 gives 101, and index 2 gives 103.
            vkI.Code = idx1 + 100;
            vkI.Name = names[i];
            // Asset pages get ".html" added to the file name, while video entries keep the raw
            // array value.
            vkI.FileName = files[i] + ".html";

            if(htype.equals("videos"))
                vkI.FileName = files[i];

            vkI.isSection = false;
            listData.add(vkI);
        }


        GuideRecAdapter adapterList = new GuideRecAdapter(this,htype);

        // setup Ads
        String admobReleaseUnitId = getString(R.string.ad_id_na_list);
        // The wrapper is always built, but it is only attached when the ads check below passes.
        adapterWrapper = new AdmobRecyclerAdapterWrapper(this,
                admobReleaseUnitId,
                EnumSet.of(EAdType.ADVANCED_INSTALLAPP, EAdType.ADVANCED_CONTENT));

        // This caps the wrapper at 30 ads, with the first ad at index 2 and two data items between
        // ads.
        adapterWrapper.setLimitOfAds(30);
        adapterWrapper.setAdapter(adapterList);

        //setting AdsLayoutContext objects. These objects contain list item's resource ID
        //IMPORTANT: look at the included layout files. There are IDs that are mapped to Ad data
        InstallAppAdLayoutContext rsiaAdsLayoutContext = new InstallAppAdLayoutContext(R.layout.ad_app_install_list);
        adapterWrapper.setInstallAdsLayoutContext(rsiaAdsLayoutContext);
        ContentAdLayoutContext rscaAdsLayoutContext = new ContentAdLayoutContext(R.layout.ad_content_list);
        adapterWrapper.setContentAdsLayoutContext(rscaAdsLayoutContext);

        //setting up the ad frequency and the position of the first ad
        adapterWrapper.setNoOfDataBetweenAds(2);
        adapterWrapper.setFirstAdIndex(2);

        // Both the per-user ads check and the static Keys.isADSInGrid flag must be true before ads
        // appear inside the list.
        if(Keys.checkIsAds(this) && Keys.isADSInGrid == true)
        {
            listViewRecycle.setAdapter(adapterWrapper);

            // The refresh timer only starts when the wrapper is attached, so requestUpdateAd never
            // runs on an unused wrapper.
            initUpdateAdsTimer();
        }
        else {
            listViewRecycle.setAdapter(adapterList);
        }

        //pushing data to your adapter as usual
        adapterList.addAll(listData);
        adapterList.notifyDataSetChanged();
    }

    private void initUpdateAdsTimer() {
        updateAdsTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the ad refresh is posted back to
                // the UI thread.
                GuideHomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterWrapper.requestUpdateAd();
                    }
                });
            }
        };
        // 60000 ms is used as both the first delay and the period, so the first refresh comes one
        // minute after opening.
        long delay = 1000 * 60;//1 min
        updateAdsTimer.schedule(timerTask, delay, delay);
    }

    @Override
    public void onDestroy() {
        // The timer is null when the wrapper was not attached.
        if (updateAdsTimer != null) {
            updateAdsTimer.cancel();
        }
        super.onDestroy();
    }

    void startAds()
    {
        if(Keys.checkIsAds(this)) {
            LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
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
}
