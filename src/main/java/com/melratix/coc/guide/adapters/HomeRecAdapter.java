/*
 * Shows the home menu as cards of HomeItem sized from a width given at construction, and routes a
 * tap to a screen chosen by the item's numeric id. A tap builds an Intent into the shared intent
 * field. If one was built, checkAdsGo shows a loaded interstitial first or opens the screen at
 * once, and the interstitial's close listener then calls go to open it. Id 10 and items with a
 * package name skip navigation and call Keys helpers instead. The interstitial is created only
 * when Keys.isADSInterClick and Keys.checkIsAds both allow it.
 */
package com.melratix.coc.guide.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melratix.coc.guide.MainActivity;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.gems.GemHomeActivity;
import com.melratix.coc.guide.guidehtml.GuideHomeActivity;
import com.melratix.coc.guide.layouts.MapHomeActivity;
import com.melratix.coc.guide.models.HomeItem;
import com.melratix.coc.guide.xp.XPActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null unless startAds created it; checkAdsGo and loadInterAd check for null.
     */
    InterstitialAd mInterstitialAd;
    
    /**
     * Pending destination of the last tap, read by go either directly or after the interstitial
     * closes.
     */
    Intent intent;
    /**
     * Target image width in pixels; onBindViewHolder derives the height from it.
     */
    int width = 0;
    private List<HomeItem> data = new ArrayList<>();
    private Context context;

    public HomeRecAdapter(Context context, List<HomeItem> data,int w) {
        this.context = context;
        // The caller's list is kept by reference, so addAll also grows that list.
        this.data = data;
        width = w;
        startAds();
    }

    void checkAdsGo() {
        // Counts every navigating tap, whether or not an ad is shown.
        Global.ViewItemCount++;
        // When an ad is shown, navigation waits for onAdClosed; otherwise go opens the screen now.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(context)) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        try {
            if (mInterstitialAd == null) {
                return;
            }
            // Skips the request while an ad is already loaded, so repeated calls do not replace a
            // ready ad.
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();

                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    void initAdInter() {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next ad before navigating, so one can be ready for the next
                // tap.
                loadInterAd();
                go();
            }
        });
        loadInterAd();
    }

    /**
     * Unlike the guide adapter, there is only an Intent target here and no video path.
     */
    void go() {
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    void startAds() {
        if (Keys.isADSInterClick) {
            if (Keys.checkIsAds(context)) {
                initAdInter();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home2, parent, false);

            return new HomeHolder(v);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        // Reached only when inflation threw.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {

            HomeHolder holder = (HomeHolder) viewHolder;

            final HomeItem post = data.get(position);
            // Falls back to the image view's context when the adapter was built with a null one.
            if (context == null) {
                context = holder.image.getContext();
            }


            String name = post.name;
            holder.button.setText(name);
            holder.txtDes.setText(post.des);

            // Height is the width times 0.6, rounded: a width of 500 gives 300, and 333 gives
            // 199.8, which rounds to 200.
            float KH = 0.6f;
            int w, h = 0;
            w =  width;
            h = Math.round(w * KH);

            holder.image.getLayoutParams().height = h;
            holder.image.getLayoutParams().width = w;

            // Loads through the view's context, so the image request follows that view rather than
            // the stored context.
            Glide.with(holder.image.getContext())
                    .load(post.imgResId)
                    .into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the item again by the position captured at bind time.
                    HomeItem post = data.get(position);

                    // The id checks are separate ifs rather than else-if, so when more than one
                    // block matches, the last one decides the destination.
                    if (post.id == 105) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("htype", "th");
                    }
                    if (post.id == 106) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("htype", "bb");
                    }

                    if (post.id == 1) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("htype", "map");
                        intent.putExtra("catTypeId", 1);
                    }

                    if (post.id == 1) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("htype", "map");
                        intent.putExtra("catTypeId", 1);
                    }
                    if (post.id == 89) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("htype", "map");
                        intent.putExtra("catTypeId", 18);
                    }
                    // Ids 102, 103 and 104 send only a catTypeId, with no htype extra, unlike the
                    // map ids 1, 89 and 101.
                    if (post.id == 102) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 102);
                    }
                    if (post.id == 103) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 103);
                    }
                    if (post.id == 104) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 104);
                    }
                    if (post.id == 101) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("htype", "map");
                        intent.putExtra("catTypeId", 17);
                    }
                    if (post.id == 5) {
                        intent = new Intent(context, GemHomeActivity.class);
                        intent.putExtra("htype", "gem");
                    }
                    if (post.id == 4) {
                        intent = new Intent(context, GuideHomeActivity.class);
                        intent.putExtra("htype", "gem");
                    }
                    if (post.id == 41) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("htype", "gem");
                    }
                    if (post.id == 31) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("htype", "guide");
                    }
                    if (post.id == 3) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 12);
                        intent.putExtra("htype", "guide");
                    }
                    if (post.id == 2) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 5);
                        intent.putExtra("htype", "wiki");
                    }
                    if (post.id == 7) {
                        intent = new Intent(context, XPActivity.class);
                        intent.putExtra("htype", "wiki");
                    }
                    if (post.id == 6) {
                        intent = new Intent(context, GuideHomeActivity.class);
                        intent.putExtra("htype", "videos");
                    }
                    if (post.id == 8) {
                        intent = new Intent(context, GuideHomeActivity.class);
                        intent.putExtra("htype", "army");
                    }
                    // The inclusive range means ids 313, 314, 315 and 316 all open category 12
                    // without an htype.
                    if (post.id >= 313 && post.id <= 316) {
                        intent = new Intent(context, MapHomeActivity.class);
                        intent.putExtra("catTypeId", 12);
                    }
                    if (post.id == 13) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("htype", "more");
                    }

                    // Clearing intent makes the final check skip both the ad and navigation.
                    if (post.id == 10) {
                        Keys.showMoreAPP(context);
                        intent = null;
                    }
                    // Items with a package name open another app instead of a screen here
                    if(post.packageName != null && post.packageName.length() > 0){
                        // Clearing intent here overrides any id match above, so a package item
                        // never triggers the ad or screen navigation.
                        intent = null;
                        Keys.openApp2(context,post.name,post.packageName,post.imgResId);
                    }

                    // An ad is considered only when there is a screen to open.
                    if (intent != null) {
                        checkAdsGo();
                    }
                }
            });
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public HomeItem getItem(int position) {
        return data.get(position);
    }

    public void addAll(List<HomeItem> lst) {
        // Only appends; rows appear after the caller notifies the adapter of the change.
        data.addAll(lst);
    }

    class HomeHolder extends RecyclerView.ViewHolder {
        Button button;
        ImageView image;
        TextView txtDes;
        CardView cardView;

        public HomeHolder(View row) {
            super(row);
            button = (Button) row.findViewById(R.id.button);
            image = (ImageView) row.findViewById(R.id.image);
            txtDes = (TextView) row.findViewById(R.id.txtDes);
            cardView = (CardView) row.findViewById(R.id.cardView);
        }
    }
}
