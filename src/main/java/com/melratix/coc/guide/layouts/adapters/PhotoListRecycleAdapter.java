/*
 * Fills a RecyclerView grid with photo rows from a list, where a null entry stands for a loading
 * row that spans the full grid width. The constructor derives the image size from the given width,
 * installs the span lookup on the layout manager and may prepare an interstitial ad. A tap on a
 * row stores an Intent for DetailActivity in a field. It then either shows the loaded ad, whose
 * close callback starts that Intent through go(), or calls go() at once.
 */
package com.melratix.coc.guide.layouts.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class PhotoListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private List<Photo> data = new ArrayList<Photo>();
    /**
     * Used as the span size of a loading row, so that it fills a whole row of the grid.
     */
    int colums = 2;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int layoutResourceId;
    private Context context;
    boolean isList = true;
    /**
     * Pixel size that is requested from the image server and also set on each image view. The
     * constructor fills h and, for the list layout, halves w.
     */
    int h = 0, w;
    int catTypeId = 0;
    String catName;
    /**
     * The list is kept by reference, so add and addAll also change the caller's list.
     * layoutManager is cast to GridLayoutManager, so any other LinearLayoutManager throws
     * ClassCastException here.
     */
    public PhotoListRecycleAdapter(final Context context, List<Photo> data, int layoutResourceId, int catTypeId, int w, int cols, LinearLayoutManager layoutManager, String catName) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.w = w;
        this.colums = cols;
        this.catTypeId = catTypeId;
        this.catName = catName;
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item rows take one span and loading rows take the whole row. The default -1
                // cannot be reached, because getItemViewType returns only the two types.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_ITEM:
                        return 1;
                    case VIEW_TYPE_LOADING:
                        return colums; //number of columns of the grid
                    default:
                        return -1;
                }
            }
        });
        isList = (layoutResourceId == R.layout.item_map_list) ? true : false;
        // Example: w = 400 gives h = round(320) = 320 for the grid. For item_map_list, h becomes
        // 160 and w becomes 200.
        h = Math.round(w * 0.8f);
        if(isList) {
            h = Math.round(h*0.5f);
            this.w =  Math.round(w * 0.5f);
        }
        // Runs after context is assigned, because initAdInter builds the ad from it.
        startAds();
    }

    /**
     * Unless both checks pass, mInterstitialAd stays null and every tap goes straight to go().
     */
    void startAds() {
        if(Keys.isADSInterClick) {
            if (Keys.checkIsAds(context)) {
                initAdInter();
            }
        }
    }
    InterstitialAd mInterstitialAd;

    /**
     * The global counter goes up on every tap, whether or not an ad shows. When the ad is shown,
     * navigation waits for onAdClosed.
     */
    void checkAdsGo() {
        Global.ViewItemCount ++;
        if (mInterstitialAd!=null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(context)) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        try {
            // Skips the request when no ad exists or one is already loaded, so repeated calls
            // don't stack requests.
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
    void initAdInter() {
        try {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial_id));

            // onAdClosed first starts loading the next ad and then runs go(), so the Intent stored
            // by the tap opens only after the ad is dismissed.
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

        }
    }

    /**
     * Intent of the last tapped row, replaced on each tap. It stays null until the first tap, so
     * go() does nothing before then.
     */
    Intent intent;
    void go() {
        if(intent!=null) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemViewType(int position) {
            // positions past the end fall back to the last item
            int p = position;
            if(p >= data.size()) {
                p = data.size() - 1;
            }

            // Example: with 5 entries, position 7 checks index 4, and a null entry there means a
            // loading row.
            return data.get(p)==null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            if(viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(context).inflate(layoutResourceId,
                        viewGroup, false);
                return new MyViewHolder(view);
            } else if(viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_loading, viewGroup, false);
                return new VHLoading(v);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        // Reached for an unknown view type or after a caught error, so the RecyclerView receives
        // null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            if (viewHolder instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) viewHolder;
                final Photo post = data.get(position);
                // The fallback name is written into the Photo itself, so later reads of post.name,
                // such as on a rebind, see "Map# " plus the id.
                if (Helper.isNullOrEmpty(post.name))
                    post.name = "Map# " + post.id;

                if (context == null)
                    context = holder.image.getContext();
                final String imgUrl = PhotoParser.getPicPhoto(post);
                holder.txtName.setText(post.name);
                holder.txtName.setMaxLines(1);
                holder.txtName.setMinLines(1);
                holder.txtVoteCount.setText(Function.coolFormat2(post.voteCount));
                holder.txtViewCount.setText(Function.coolFormat2(post.viewCount));
                holder.txtDownloadCount.setText(Function.coolFormat2(post.downCount));
                // Categories 1, 17 and 18 hide the description. Category 12 copies the name into
                // des and shows two lines. Category 5 shows des, with null turned into "", and
                // fixes three lines only in grid mode. Any other category leaves txtDes as the
                // layout or an earlier bind left it.
                if (catTypeId == 1 || catTypeId == 18 || catTypeId == 17) {
                    holder.txtDes.setVisibility(View.GONE);
                } else if (catTypeId == 12) {
                    post.des = post.name;
                    holder.txtDes.setText(post.des);
                    holder.txtDes.setMaxLines(2);
                    holder.txtDes.setMinLines(2);
                    holder.txtDes.setVisibility(View.VISIBLE);
                }else if (catTypeId == 5) {
                    if (post.des == null) {
                        post.des = "";
                    }
                    holder.txtDes.setText(post.des);
                    if (!isList) {
                        holder.txtDes.setMaxLines(3);
                        holder.txtDes.setMinLines(3);
                    }
                    holder.txtDes.setVisibility(View.VISIBLE);
                }
                String imgPath = imgUrl + "?w=" + w + "&h=" + h + "&quality=70";
                // Category 5 asks for the image without cropping, and every other category adds
                // mode=crop. Example: w = 400 and h = 320 give
                // "?w=400&h=320&mode=crop&quality=70".
                if(catTypeId==5) {
                    imgPath = imgUrl + "?w=" + w + "&h=" + h + "&quality=70";
                } else {
                    imgPath = imgUrl + "?w=" + w + "&h=" + h + "&mode=crop&quality=70";
                }
                Glide.with(holder.image.getContext())
                        .load(imgPath)
                        .into(holder.image);

                // Nothing here makes the download count visible again, so it shows only through
                // the layout's own visibility, for categories 1, 17 and 18.
                if (catTypeId != 1 && catTypeId != 18 && catTypeId != 17) {
                    holder.txtDownloadCount.setVisibility(View.GONE);
                }
                boolean isVideo = PhotoParser.isVideo(post);
                if(isVideo) {
                    holder.imgPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPlay.setVisibility(View.GONE);
                }
                // The view is given the same size that was requested from the server, so rows keep
                // one size before and after the image loads.
                holder.image.getLayoutParams().height = h;
                holder.image.getLayoutParams().width = w;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's post and imgUrl. The Intent goes into
                        // the shared field, so go() can start it later from the ad's close
                        // callback.
                        intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("catTypeId", catTypeId);
                        intent.putExtra("photoId", post.id);
                        intent.putExtra("albumId", post.albumId);
                        intent.putExtra("imgUrl", imgUrl);
                        intent.putExtra("catName", catName);
                        checkAdsGo();
                    }
                });
            } else if (viewHolder instanceof VHLoading) {
                final VHLoading loadingHolder = (VHLoading) viewHolder;
                loadingHolder.progressBar.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    public int getItemCount() {
        // Null loading entries are counted too, since each one is drawn as a loading row.
        return data.size();
    }

    public Photo getItem(int position) {
        return data.get(position);
    }

    public void addAll(List<Photo> lst) {
        // Neither add nor addAll notifies the RecyclerView, so the caller must signal the change.
        data.addAll(lst);
    }

    public void add(Photo photo) {
        data.add(photo);
    }
}
