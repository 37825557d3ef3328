/*
 * Binds photos into MyViewHolder rows for DetailActivity in one of two modes, chosen by isSimilar.
 * In similar mode, a tap stores the photo and hands it to parent.loadOtherPhoto. This happens
 * either directly or after an interstitial ad, whose close callback does the same through go(). In
 * the other mode, a tap loads that photo's image into the given imageView. Photos with parentId >
 * 0 are drawn as smaller cards with their stats hidden.
 */
package com.melratix.coc.guide.layouts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gvdoor.lib.helper.Function;
import com.gvdoor.lib.helper.Helper;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.layouts.DetailActivity;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.PhotoParser;

import java.util.ArrayList;
import java.util.List;

public class SimilarRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Photo> data = new ArrayList<Photo>();
    private int layoutResourceId;
    private Context ctx;
    int catTypeId = 0;
    ImageView imageView;
    boolean isSimilar = false;
    /**
     * startAds runs before parent is set. go() reads parent only after a tap or an ad close, which
     * comes after the constructor returns.
     */
    public SimilarRecycleAdapter(Context context, List<Photo> data, int layoutResourceId, int catTypeId, ImageView imageView, boolean isSimilar, DetailActivity parent) {
        this.layoutResourceId = layoutResourceId;
        this.ctx = context;
        this.data = data;
        this.catTypeId = catTypeId;
        this.imageView = imageView;
        this.isSimilar = isSimilar;
        startAds();
        this.parent = parent;
    }

    DetailActivity parent;

    void startAds() {
        if(Keys.isADSInterClick) {
            if (Keys.checkIsAds(ctx)) {
                initAdInter();
            }
        }
    }

    InterstitialAd mInterstitialAd;
    /**
     * The global counter goes up on every tap. When the ad shows, loadOtherPhoto waits for
     * onAdClosed.
     */
    void checkAdsGo() {
        Global.ViewItemCount ++;
        if (mInterstitialAd!=null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(ctx)) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        try {
            // Skips the request when no ad exists or one is already loaded.
            if (mInterstitialAd!=null && !mInterstitialAd.isLoaded()){
                // Create ad request.
                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();
                // Begin loading your interstitial.
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Unlike OutOfMemoryError, which is silently dropped, other exceptions during setup are
     * reported. mInterstitialAd may then be left without a listener or a load.
     */
    void initAdInter() {
        try {
            mInterstitialAd = new InterstitialAd(ctx);
            mInterstitialAd.setAdUnitId(ctx.getString(R.string.ad_interstitial_id));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    loadInterAd();
                    go();
                }
            });
            loadInterAd();
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Photo from the last tap in similar mode. go() does nothing while it or parent is null.
     */
    Photo photo;
    void go() {
        if(photo!=null && parent !=null) {
            parent.loadOtherPhoto(photo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            // Always builds an item holder, whatever the viewType, and inflates with the parent's
            // context.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResourceId, viewGroup, false);
            return new MyViewHolder(v);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // The cast holds because onCreateViewHolder creates only MyViewHolder.
            MyViewHolder holder = (MyViewHolder)viewHolder;
            final Photo post = data.get(position);
            // The fallback name is stored on the Photo itself, so it persists past this bind.
            if (Helper.isNullOrEmpty(post.name))
                post.name = "Map# " + post.id;

            holder.txtName.setText(post.name);
            holder.txtName.setMaxLines(1);
            holder.txtName.setMinLines(1);
            holder.txtVoteCount.setText(Function.coolFormat2(post.voteCount));
            holder.txtViewCount.setText(Function.coolFormat2(post.viewCount));
            holder.txtDownloadCount.setText(Function.coolFormat2(post.downCount));

            // A null description hides txtDes, so a recycled row drops the previous one.
            if(post.des!=null) {
                holder.txtDes.setText(post.des);
                holder.txtDes.setMaxLines(3);
                holder.txtDes.setMinLines(3);
                holder.txtDes.setVisibility(View.VISIBLE);
            } else {
                holder.txtDes.setVisibility(View.GONE);
            }
            // Requested size in pixels is 190 x 190. Child photos (parentId > 0) drop to 150 x 150
            // with a smaller name, and the stats and description hidden. Their card is resized to
            // match. Other photos get the layout's stats, name size and card size back, since a
            // recycled row may have shown a child photo.
            int w = 190, h = 190;
            if(post.parentId > 0) {
                w = 150;
                h = 150;
                holder.relative_layout_stats.setVisibility(View.GONE);
                holder.txtName.setTextSize(9);
                holder.txtDes.setVisibility(View.GONE);
                holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            } else {
                holder.relative_layout_stats.setVisibility(View.VISIBLE);
                holder.txtName.setTextSize(13);
                holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            }
            String imgUrl = PhotoParser.getPicPhoto(post);
            String imgPath = imgUrl + "?w=" + w + "&h=" + h + "&mode=crop&quality=70";
            // Example: a child photo in category 5 requests "?w=150&h=150&quality=70". A top-level
            // photo in another category requests "?w=190&h=190&mode=crop&quality=70".
            if(catTypeId == 5) {
                imgPath = imgUrl + "?w=" + w + "&h=" + h + "&quality=70";
            }
            // Only categories 1 and 18 keep the download count, and nothing here shows it again
            // once hidden.
            if (catTypeId != 1 && catTypeId != 18) {
                holder.txtDownloadCount.setVisibility(View.GONE);
            }

            boolean isVideo = PhotoParser.isVideo(post);
            if(isVideo) {
                holder.imgPlay.setVisibility(View.VISIBLE);
            } else {
                holder.imgPlay.setVisibility(View.GONE);
            }

            Glide.with(ctx).load(imgPath).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSimilar) {
                        // Uses the position captured at bind time to pick the photo that go()
                        // passes to parent.
                        photo = data.get(position);
                        checkAdsGo();
                    } else {
                        int idx = position;
                        // A stale position at or past the end is moved back one step. Example:
                        // with 3 entries, position 3 reads index 2. Position 0 is never adjusted.
                        if(position >= data.size() && position > 0) {
                            idx = position - 1;
                        }
                        final Photo photo = data.get(idx);
                        String url = PhotoParser.getPicPhoto(photo);
                        // Loads the full image without size parameters, straight into the screen's
                        // image view.
                        Glide.with(ctx).load(url).into(imageView);
                    }
                }
            });
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size of the list shared with the caller, so changes made there show up after
        // a notify.
        return data.size();
    }

    public Photo getItem(int position) {
        return data.get(position);
    }

    public void addAll(List<Photo> lst) {
        // Appends to the caller's list without notifying the RecyclerView.
        data.addAll(lst);
    }
}
