package com.melratix.coc.guide.guidehtml;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.ads.AdNative;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;

public class GuideDetailActivity extends CommonActivity {
    private Context mContext;

    private static String ENCRYPTED_SEED = "YOUR_ENCRYPTED_SEED";
    private WebView webView;
    String htype = "army";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide_detail);
        super.onCreate(savedInstanceState);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back1);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // This title is temporary, because showWeb replaces it with the "vkName" extra.
            super.setTitleTB("CoC Maps 2017"); // for set actionbar title

            // Callers must send "htype". If the extra is missing, htype becomes null, and showWeb
            // calls equals on it.
            htype = getIntent().getStringExtra("htype");
            initView();

            showWeb();
            startAds();
    }

    void initView() {
        webView = (WebView) findViewById(R.id.webView);
    }

    void startAds()
    {
        // checkPromote runs on every open, before the ads check is made.
        Keys.checkPromote(this);
        if(Keys.checkIsAds(this)) {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
            AdBaner.addGoogleAd(getString(R.string.ad_banner_id), mainLayout);

            AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_2), R.id.neAdview1);
        }
    }

    // loads the asset html file picked by htype
    void showWeb() {
        webView=(WebView)findViewById(R.id.webView);
        Integer id = getIntent().getIntExtra("vkId", 0);
        String vkFileName = getIntent().getStringExtra("vkFileName");
        String vkName = getIntent().getStringExtra("vkName");
        super.setTitleTB(vkName);
        if (id > 0) {
            String url = "file:///android_asset/html/";
            if(htype.equals("xmod"))
                url = "file:///android_asset/";
            else if(htype.equals("gem"))
                url = "file:///android_asset/freegem/";

            url = url+ vkFileName;
            webView.loadUrl(url);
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
