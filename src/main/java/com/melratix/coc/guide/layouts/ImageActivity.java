/*
 * Shows a zoomable full-screen photo held in the static Global fields bitmapPhoto, form and photo.
 * If any of them is null, the activity finishes. Tapping the photo toggles the toolbar. The menu
 * shares the bitmap, or sets keyAction and calls go(). go() opens DownloadDoneActivity with
 * Global.form.filePath for download (1), or calls Global.form.downloadWp for wallpaper (2). An
 * optional interstitial ad is loaded, and reloaded when closed, and its onAdClosed also calls
 * go().
 */
package com.melratix.coc.guide.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gvdoor.lib.helper.Function;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.layouts.utils.UIUtil;

import java.util.Random;

public class ImageActivity extends CommonActivity {

    Context context = this;
    Dialog dialogDownloadOK;
    /**
     * isShow assumes the toolbar starts visible, and each toggleTb call flips it.
     */
    boolean isShow = true;
    void toggleTb(){
        if(isShow == true)
        {
            super.hideTBar();
            isShow = false;
        }
        else {
            isShow = true;
            super.showTBar();
        }
    }
    boolean  checkValid(){
        // Each field is needed later: bitmapPhoto is displayed, form supplies filePath and
        // downloadWp, and photo gives the share name.
        if(Global.bitmapPhoto == null || Global.form == null || Global.photo == null) return  false;
        return  true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkValid();
    }

    Toolbar toolbar;
    PhotoView photoView;
    Context ctx = this;
    private PhotoViewAttacher mAttacher;

    /**
     * keyAction selects what go() does: 1 opens the download screen, 2 sets the wallpaper.
     */
    int keyAction = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.activity_image);
            super.onCreate(savedInstanceState);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back1);

            photoView = (PhotoView) findViewById(R.id.iv_photo);
            // An alpha of 50 out of 255 leaves the toolbar background mostly see-through over the
            // photo.
            toolbar.getBackground().setAlpha(50);


            boolean isOk = checkValid();
            if(!isOk)
                finish();
            else {

                photoView.setImageBitmap(Global.bitmapPhoto);

                // The attacher must exist before setScle, which uses mAttacher.
                mAttacher = new PhotoViewAttacher(photoView);
                mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        toggleTb();
                    }
                });

                setScle();
                startAds();

                // The download confirmation screen opens as soon as the photo is shown, with
                // Global.form.filePath as "path". toggleTb then runs once here and again in
                // onCreateOptionsMenu.
                showActivityOK();
                toggleTb();
            }
        }catch (OutOfMemoryError er){

        }catch (Exception ex){
            // OutOfMemoryError above is swallowed, while other exceptions are reported with the
            // method name as a prefix.
            Keys.reportCrash("onCreate: "+ ex.toString());
        }
    }

    public void showDialogOK(){
        try {
            // The dialog object is created once and reused. A dialog already showing is dismissed
            // before its content is replaced.
            if (dialogDownloadOK != null && dialogDownloadOK.isShowing())
                UIUtil.dismissProgressDialog(dialogDownloadOK);


            if (dialogDownloadOK == null) {
                dialogDownloadOK = new Dialog(this);
                dialogDownloadOK.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDownloadOK.setCancelable(true);
            }

            LayoutInflater mInflater = LayoutInflater.from(this);

            View m_view = mInflater.inflate(R.layout.dialog_download_ok, null, false);

            TextView txtLocation = (TextView) m_view.findViewById(R.id.txtLocation);
            if (Global.form != null) {
                txtLocation.setText(Global.form.filePath);
            }

            Button btnOk = (Button) m_view.findViewById(R.id.btnOk);
            Button btnOpen = (Button) m_view.findViewById(R.id.btnOpen);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        openPhoto();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.dismissProgressDialog(dialogDownloadOK);
                }
            });

            // The dialog width is 80% of the screen width, capped at 720. For example, 1080 is
            // capped to 720 and gives 576, while 600 gives 480.
            int w = Function.getScreenW1(this);
            if(w > 720)
                w = 720;
            m_view.setMinimumWidth(Math.round(w * 0.80f));
            dialogDownloadOK.setContentView(m_view);


            // It is only shown when not already visible and the activity is not finishing, because
            // showing a dialog on a finishing activity can fail with a window error.
            if (dialogDownloadOK != null && !dialogDownloadOK.isShowing()) {
                if (this != null && !this.isFinishing())
                    dialogDownloadOK.show();
            }
        } catch (Exception ex) {
            Keys.reportCrash("showDialogOK: " +ex.toString());
            // Clearing the field makes the next call build a new dialog.
            dialogDownloadOK = null;
        }
    }

    public void showActivityOK(){
        Intent i = new Intent(this, DownloadDoneActivity.class);
        // This reads Global.form without a null check. onCreate reaches here only after checkValid
        // passes.
        i.putExtra("path", Global.form.filePath);
        startActivity(i);
    }

    public void openPhoto(){
        String path = null;
        // When Global.form has been cleared, Keys.openPhoto receives a null path.
        if(Global.form != null)
            path = Global.form.filePath;

        Keys.openPhoto(this,path);
    }

    void share(){
        // The share uses the current Global bitmap and takes its name from Global.photo.
        UIUtil.sharing(ctx, Global.bitmapPhoto, Global.photo.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_img, menu);


        toggleTb();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Each menu id is checked separately, and keyAction is set before go() reads it.
        if (item.getItemId() == R.id.action_set_as_wallpaper) {
            keyAction = 2;
            go();
        }

        if (item.getItemId() == R.id.action_share) {
            share();
        }

        if (item.getItemId() == R.id.action_download) {
            keyAction = 1;
            go();
        }

        return true;
    }

    void setScle() {
        // Need to do the following changes to set Scale type otherwise scale type set on ImageView will have no effect
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Creates a Random object.
        Random r = new Random();
        // The view zooms, with animation, to the attacher's medium scale.
        float minScale = mAttacher.getMinimumScale();
        float maxScale = mAttacher.getMediumScale();

        float randomScale = minScale + (maxScale - minScale) * r.nextFloat();
        mAttacher.setScale(maxScale, true);
    }

    ///////////////////////////////////////////////////////////////////////////////
    ////  Start Ads Block ///////////////////////////
    void startAds(){
        // When either check fails, mInterstitialAd stays null and checkAdsGo falls straight
        // through to go().
        if(Keys.isADSInterClick && Keys.checkIsAds(this))
        {
            initAdInter();
        }
    }

    private InterstitialAd mInterstitialAd;
    void checkAdsGo(){
        // The counter rises on every call. If the interstitial is shown, go() runs later from
        // onAdClosed instead of here.
        Global.ViewItemCount += 1;
        if(mInterstitialAd != null && mInterstitialAd.isLoaded() == true && Keys.checkAdsInter(this)) {
            mInterstitialAd.show();
        }
        else
            go();
    }

    void loadInterAd(){
        try {
            // A new request is only made when no ad is loaded, so a ready ad is not replaced.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() == false) {
                AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        }catch (OutOfMemoryError er){

        }

    }

    void initAdInter(){
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                    // When the ad closes, the next ad is requested first, then the pending
                    // keyAction is carried out.
                    loadInterAd();
                    go();
                }
            });
            loadInterAd();
        }catch (OutOfMemoryError er){

        }
    }
    ////  End Ads Block ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    void go(){
        // Any keyAction other than 1 or 2 does nothing.
        if(keyAction == 1)
            showActivityOK();
        else if(keyAction == 2)
            Global.form.downloadWp(keyAction, this);
    }
}
