/*
 * Confirms that a file was saved by showing the path passed in the "path" extra. With no path, the
 * activity finishes at once. The Ok button and the close icon finish it, and Open hands the path
 * to Keys.openPhoto. If ads are enabled, a native ad is loaded into fl_adplaceholder. Layout
 * inflation and setup run inside try blocks, so errors close or quietly leave the screen instead
 * of crashing.
 */
package com.melratix.coc.guide.layouts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdNative;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Keys;

public class DownloadDoneActivity extends CommonActivity {

    public TextView txtLocation;
    public Button btnOk;
    public Button btnOpen;
    ImageView imgClose;
    String path = null;

    void init() {
        // getExtras returns null when the intent carries no extras.
        Bundle extras =  getIntent().getExtras();
        if(extras != null) {
            path = extras.getString("path", null);
        }

        // When the path is missing, no views are bound, so none of the listeners below are set.
        if(path == null)
        {
            finish();
        }
        else
        {
            txtLocation = (TextView) findViewById(R.id.txtLocation);
            txtLocation.setText(path);

            btnOk = (Button) findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnOpen = (Button) findViewById(R.id.btnOpen);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto();
                }
            });

            imgClose = (ImageView) findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }

    /**
     * Returns true only if the layout inflated. OutOfMemoryError is swallowed without a report,
     * while other exceptions are reported; both cases return false.
     */
    boolean setContentView(){
        try {
            setContentView(R.layout.activity_download_done);
            return  true;
        }catch (OutOfMemoryError er) {

        }catch (Exception ex){
            Keys.reportCrash(ex);
        }

        return  false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isOK = setContentView();
        if(!isOK){
            // super.onCreate must still run before finish, because Android throws if an activity's
            // onCreate skips the super call.
            super.onCreate(savedInstanceState);
            // finish without report
            finish();
        }
        else {
            // If init or the ads throw, the crash is reported and the activity closes. An
            // OutOfMemoryError here is ignored and the screen stays open.
            try{
                super.onCreate(savedInstanceState);
                init();

                startAds();
            }catch (OutOfMemoryError er){

            }catch (Exception ex){
                Keys.reportCrash(ex);
                finish();
            }
        }
    }

    public void openPhoto(){
        Keys.openPhoto(this, path);
    }

    ///////////////////////////////////////////////////////////////////////////////
    ////  Start Ads Block ///////////////////////////
    void startAds(){
        boolean isAds = Keys.checkIsAds(this);
        if(isAds)
        {
            loadAdNA();
        }
    }


    void loadAdNA()
    {
        AdNative.refreshAd(true,true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder);
    }
    ////  End Ads Block ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows no items here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        // menu_home only applies if a menu supplies that item.
        if (id == R.id.menu_home) {
            finish();
        }

        return true;
    }
}
