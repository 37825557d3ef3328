/*
 * Binds a list of GemModel entries to guide cards whose icon, button label and tap action depend
 * on a section type passed at construction. A tap stores a pending destination in the intent and
 * urlVideo fields, then checkAdsGo either shows a loaded interstitial or calls go at once. When
 * the interstitial closes, its listener calls go, so the stored destination opens after the ad.
 * The interstitial is created once in the constructor when Keys allows ads, and it is reloaded
 * after each close.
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
import com.gvdoor.lib.helper.YoutubeHelper;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.guidehtml.GuideDetailActivity;
import com.melratix.coc.guide.models.GemModel;

import java.util.ArrayList;
import java.util.List;

public class GuideRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null unless startAds created it; every use checks for null first.
     */
    InterstitialAd mInterstitialAd;
    /**
     * intent and urlVideo hold the destination of the last tapped card, and go may read them
     * later, when an ad closes. That is why each tap sets one of them and clears the other.
     */
    Intent intent;
    /**
     * Section type: "army", "gem" and "videos" pick the icon and button text, and "videos" also
     * makes taps open a video instead of GuideDetailActivity.
     */
    String htype = "";
    String urlVideo = null;
    private List<GemModel> data = new ArrayList<>();
    private Context context;

    public GuideRecAdapter(Context context, String htype) {
        this.context = context;
        this.htype = htype;
        startAds();
    }

    void startAds() {
        if (Keys.checkIsAds(context)) {
            if (Keys.isADSInterClick) {
                initAdInter();
            }
        }
    }

    /**
     * Opens whichever target the last tap stored. The two checks are independent, but onClick
     * leaves one of the two fields null.
     */
    void go() {
        if (intent != null) {
            context.startActivity(intent);
        }
        if(urlVideo != null){
            YoutubeHelper.launchYoutube1(context, urlVideo);
        }
    }

    void checkAdsGo() {
        // Counts every card tap, whether or not an ad is shown.
        Global.ViewItemCount++;
        // When an ad is shown, navigation waits for onAdClosed; otherwise go runs immediately.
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
        }
    }

    void initAdInter() {
        try {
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
                    // Starts loading the next ad before navigating, so one can be ready for the
                    // next tap.
                    loadInterAd();
                    go();
                }
            });
            loadInterAd();
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_guide_list, parent, false);

            return new GuideHolder(v);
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

            GuideHolder holder = (GuideHolder) viewHolder;

            final GemModel post = data.get(position);

            if (htype.equals("xmod")) {
            }
            if (htype.equals("army")) {
                Glide.with(context)
                        .load(R.drawable.ic_troops_home)
                        .into(holder.image);
                holder.button.setText("View Guide");
            }
            if (htype.equals("gem")) {
                Glide.with(context)
                        .load(R.drawable.ic_home_gem)
                        .into(holder.image);
                holder.button.setText("Get free gems");
            }
            if (htype.equals("videos")) {
                // For videos, FileName holds the video reference used both for the thumbnail here
                // and for playback in go.
                String url = YoutubeHelper.getThumbYoutube(post.FileName);

                holder.button.setText("Play Video");
                Glide.with(context)
                        .load(url)
                        .into(holder.image);

                // Raw pixels, not dp; because htype is fixed per adapter, every recycled row in a
                // video list gets the same width.
                holder.image.getLayoutParams().width = 180;
            }

            holder.txtTitle.setText(post.Name);
            holder.txtTitle.setTag(post.Code);

            holder.button.setTag(post.Code);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (htype.equals("videos")) {
                        intent = null;
                        urlVideo = post.FileName;
                    } else {
                        // The detail screen gets the item's code, name and file name plus this
                        // adapter's section type.
                        intent = new Intent(context, GuideDetailActivity.class);

                        intent.putExtra("vkId", post.Code);
                        intent.putExtra("vkName", post.Name);
                        intent.putExtra("vkFileName", post.FileName);
                        intent.putExtra("htype", htype);
                        urlVideo = null;
                    }
                    // Navigation itself happens in go, either now or after the interstitial
                    // closes.
                    checkAdsGo();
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
     * Only appends; rows appear after the caller notifies the adapter of the change.
     */
    public void addAll(List<GemModel> lst) {
        data.addAll(lst);
    }

    class GuideHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        Button button;
        ImageView image;
        CardView cardView;

        public GuideHolder(View row) {
            super(row);
            txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            button = (Button) row.findViewById(R.id.button);
            image = (ImageView) row.findViewById(R.id.image);
            cardView = (CardView) row.findViewById(R.id.cardView);
        }
    }
}
