/*
 * Shows one photo fetched by id and wires up its actions: next and previous, share, favorite,
 * vote, download, set wallpaper and video playback. onCreate reads the intent extras into photoId,
 * albumId, imgUrl and catName, then calls loadData. loadData starts loadDataAsyn, which runs
 * initDB off the UI thread and initView on it; initView in turn starts loadDataSimilarAsyn to fill
 * the related lists. The field actionKey holds the pending action. checkAdsGo, go,
 * onRequestPermissionsResult and the download callbacks all read it, so callers set it before
 * starting an action. bitmapPhoto (the Glide preview) and bitmapWP (decoded from the saved file)
 * stand in for each other, and reach ImageActivity through Global fields.
 */
package com.melratix.coc.guide.layouts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gvdoor.lib.helper.Function;
import com.gvdoor.lib.helper.Helper;
import com.gvdoor.lib.helper.YoutubeHelper;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.ads.AdBaner;
import com.melratix.coc.guide.ads.AdNative;
import com.melratix.coc.guide.common.CommonActivity;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.common.HelperPath;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.common.Util;
import com.melratix.coc.guide.layouts.adapters.SimilarRecycleAdapter;
import com.melratix.coc.guide.layouts.models.APIResponse;
import com.melratix.coc.guide.layouts.models.Photo;
import com.melratix.coc.guide.layouts.parser.PhotoParser;
import com.melratix.coc.guide.layouts.utils.UIUtil;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Extends CommonActivity and relies on its setCatTypeIdSearch, setTitleTB and showMenuItem for the
 * toolbar, title and menu. Network calls and storage access go through Keys, PhotoParser and
 * HelperPath.
 */
public class DetailActivity extends CommonActivity {
    /**
     * Request code passed to requestPermissions in checkPermision. onRequestPermissionsResult
     * matches it before resuming the pending action.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    APIResponse apiRes;
    /**
     * Full path of the local copy of the photo, rebuilt by getFilePath. It is null when no storage
     * folder could be resolved.
     */
    public String filePath;
    Button btnShowDetail;
    Button btnShare;
    Button btnSetWP;
    Button btnDownloadWP;
    Button btnHowPlay;
    Photo photo;
    ImageView ic_vote;
    WebView webViewMain;
    private Animation animShow;
    private Animation animHide;
    TextView txt_vote;
    TextView txtView;
    TextView txtDownload;
    TextView txtName;


    ImageView img_favorite;

    TextView txt_favorite;

    LinearLayout btnFavorite;
    ImageView imgDes;
    LinearLayout btnLike;
    LinearLayout btnDownload;
    LinearLayout btnView;
    LinearLayout mapContent;
    LinearLayout errorContent;
    LinearLayout llMenus;
    TextView txtDes;
    ProgressWheel progressBar, progressBarIMG;
    NestedScrollView scrollView;
    LinearLayout btnNext;
    LinearLayout btnPrev;
    ImageView imgPlay;
    ImageView imageView;

    RecyclerView listViewClash, listViewOthers;
    List<Photo> listPhotoSimilarClash;
    List<Photo> listPhotoSimilarOther;
    LinearLayout simlarCon;
    String deviseNumber;

    /**
     * Set from the intent extras. The next and previous buttons and loadOtherPhoto replace it
     * before the data is loaded again.
     */
    int photoId = 0;
    int albumId = 0;
    String tag = "photo";
    Context ctx = this;
    /**
     * Preview bitmap delivered by Glide in loadImage. share, goViewDetail and setWallpaper fall
     * back on it when no downloaded bitmap exists.
     */
    Bitmap bitmapPhoto = null;
    /**
     * Bitmap decoded from the downloaded file by loadBitmap or on download completion. It is
     * preferred over bitmapPhoto whenever it is non-null.
     */
    Bitmap bitmapWP = null;
    /**
     * Pending action. The code shown uses -2 to play the video, -1 to reload, 1 or 3 to download
     * and open the viewer, 2 to download and set the wallpaper, and 5 while loadData runs so that
     * a later permission grant calls loadBitmap.
     */
    int actionKey = 1;
    /**
     * Read from the intent with a default of 1. checkType uses it to choose which buttons stay
     * visible, and initDBSimilar uses it to choose the related-photo queries.
     */
    int catTypeId = 0;
    InterstitialAd mInterstitialAd;
    /**
     * When non-null, loadData loads the preview at once instead of waiting for the photo record;
     * loadImage appends the size query to it. The next and previous buttons clear it so that
     * initView builds the URL from the photo instead.
     */
    String imgUrl = null;
    Uri fileUri;
    /**
     * Loading spinner shown by setUIOk while loadDataAsyn runs. onPause sets it to null so that
     * the next setUIOk(false) creates a fresh dialog.
     */
    ProgressDialog dialogMain;
    String catName = "Clash Maps";
    Dialog dialogDownload, dialogDownloadOK;
    /**
     * Created lazily by downloadWp with DOWNLOAD_THREAD_POOL_SIZE threads and kept for the life of
     * the activity.
     */
    ThinDownloadManager downloadManager;
    String folderPath;
    final int DOWNLOAD_THREAD_POOL_SIZE = 4;

    /**
     * Set by initDB from PhotoParser.isVideo. checkType reads it to show the play button, and the
     * detail button's click handler reads it to decide whether to play.
     */
    boolean isVideo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.activity_detail);
            super.onCreate(savedInstanceState);
            // The category defaults to 1 when the extra is missing, and it is handed to the
            // superclass before the toolbar and views are set up.
            catTypeId = getIntent().getIntExtra("catTypeId", 1);
            super.setCatTypeIdSearch(catTypeId);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back1);
            progressBar = (ProgressWheel) findViewById(R.id.progressBar);
            progressBarIMG = (ProgressWheel) findViewById(R.id.progressBarIMG);
            scrollView = (NestedScrollView) findViewById(R.id.scrollView);
            mapContent = (LinearLayout) findViewById(R.id.mapContent);
            errorContent = (LinearLayout) findViewById(R.id.errorContent);
            llMenus = (LinearLayout) findViewById(R.id.llMenus);
            Bundle bundle = getIntent().getExtras();

            // Without extras photoId and albumId stay 0, imgUrl stays null and catName keeps its
            // default, so the fetch runs for id 0.
            if (bundle != null) {
                photoId = bundle.getInt("photoId");
                albumId = bundle.getInt("albumId");
                imgUrl = bundle.getString("imgUrl", null);
                catName = bundle.getString("catName", "Clash Maps");
            }
            super.setTitleTB(catName);
            // Device number sent with the fetch, favorite and vote calls.
            deviseNumber = Keys.getDeviceNumber(this);
            btnShowDetail = (Button) findViewById(R.id.btnShowDetail);
            webViewMain = (WebView) findViewById(R.id.webViewMain);
            // Once the HTML description finishes loading, scrollTop moves the scroll view back to
            // the top, so the page starts at the top even after the WebView grows.
            webViewMain.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    scrollTop();
                }
            });


            // loadData starts the photo fetch before any ad setup, so the content does not wait on
            // ad initialization.
            loadData();
            startAds();
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash("onCreate: " + ex.toString());
        }
    }

    /**
     * Gate placed before every user action: the counter rises on each call. If an interstitial is
     * loaded and Keys.checkAdsInter allows it, the ad is shown and go runs later from onAdClosed.
     * Otherwise go runs at once. Callers set actionKey before calling.
     */
    void checkAdsGo() {
        Global.ViewItemCount++;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(this)) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    /**
     * Requests an ad only when one exists and is not already loaded, so a second request is not
     * issued while one is ready.
     */
    void loadInterAd() {
        try {
            if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Only reached from startAds when ads are enabled. With ads off, mInterstitialAd stays null
     * and checkAdsGo always calls go directly.
     */
    void initAdInter() {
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
                    // After the ad closes, the next interstitial is requested first and then the
                    // pending action runs, so the user's tap is never lost behind the ad.
                    loadInterAd();
                    go();
                }
            });

            loadInterAd();
        } catch (OutOfMemoryError e) {

        }
    }

    // actionKey -2 plays the video, -1 reloads the photo, anything else downloads it
    void go() {
        if (actionKey == -2) {
            // photo.fromUrl is only reached after the detail button's click handler checked
            // isVideo, which initDB derives from a loaded photo.
            YoutubeHelper.launchYoutube1(this, photo.fromUrl);
        } else if (actionKey == -1) {
            loadData();
        } else {
            // Any other actionKey value is passed to downloadWp as the requested action.
            downloadWp(actionKey, this);
        }

    }

    /**
     * Keys.checkPromote runs for every user. The interstitial, banner and native ad are set up
     * only when Keys.checkIsAds returns true.
     */
    void startAds() {
        Keys.checkPromote(this);
        if (Keys.checkIsAds(this)) {
            initAdInter();
            final LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
            AdBaner.addGoogleAd(getString(R.string.ad_banner_id), mainlayout, 2);
            loadAdNA();
        }
    }

    void loadAdNA() {
        AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder);
    }

    /**
     * Returns true when the storage write permission is already held. When it is missing and
     * isShowRequest is true, the system prompt is raised and the answer arrives later in
     * onRequestPermissionsResult. Any exception yields false.
     */
    boolean checkPermision(boolean isShowRequest) {

        try {
            boolean isOK = true;
            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isOK = false;
            }
            if (!isOK && isShowRequest) {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
            return isOK;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return false;
    }

    /**
     * Resumes the action that waited for permission, using actionKey. 5 reloads the saved bitmap,
     * while 1 or 2 restart downloadWp. Other values and a denial end without further action apart
     * from a toast on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            try {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                switch (requestCode) {
                    case REQUEST_WRITE_STORAGE: {
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Rebuilds the path with false for isCheckSaved, where downloadWp and
                            // loadBitmap pass true.
                            filePath = getFilePath(false);
                            if (actionKey == 5) {
                                loadBitmap();
                            } else if (actionKey == 1 || actionKey == 2) {
                                downloadWp(actionKey, this);
                            }
                        } else {
                            Helper.showToast(this, "The app was not allowed to write to your storage");
                        }
                        return;
                    }
                }
            } catch (OutOfMemoryError e) {

            }
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Bytes done are derived from the percentage, not from downloadedBytes, using decimal units.
     * For example, progress 40 with 2,500,000 total gives 1,000,000 and returns "1.0/2.5MB".
     * Progress 50 with 800 total gives "400/800" with no unit. String.format follows the default
     * locale, so the separator may be a comma.
     */
    private String getBytesDownloaded(int progress, long totalBytes) {
        long bytesCompleted = (progress * totalBytes) / 100;
        //Greater than 1 MB
        if (totalBytes >= 1000000) {
            return ("" + (String.format("%.1f", (float) bytesCompleted / 1000000)) + "/" + String.format("%.1f", (float) totalBytes / 1000000) + "MB");
        }
        if (totalBytes >= 1000) {
            return ("" + (String.format("%.1f", (float) bytesCompleted / 1000)) + "/" + String.format("%.1f", (float) totalBytes / 1000) + "Kb");

        } else {
            return ("" + bytesCompleted + "/" + totalBytes);
        }
    }

    /**
     * Cancels every request held by the shared manager and ignores any error, so it is safe to
     * call whether or not a download is running.
     */
    void cancelDown() {
        try {
            if (downloadManager != null) {
                downloadManager.cancelAll();
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
    }

    /**
     * The View argument is not used. Callers pass null or the retry button. Nothing happens until
     * downloadWp has created the manager. Otherwise the dialog closes and the partly written file
     * is deleted, so a later call will not mistake it for a finished download.
     */
    public void cancelDownload(final View v) {
        try {
            if (downloadManager != null) {
                cancelDown();
                UIUtil.dismissProgressDialog(dialogDownload);
                Keys.deleteFile(filePath);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash("cancelDownload: " + ex.toString());
        }
    }

    /**
     * Joins the folder from HelperPath with "photo" plus photoId plus ".jpg". For example, photoId
     * 42 gives folder/photo42.jpg. As a side effect it stores the folder in folderPath. It returns
     * null when the folder is null or any error occurs.
     */
    public String getFilePath(boolean isCheckSaved) {
        try {
            folderPath = HelperPath.getFilePath("CoC_Maps", this, isCheckSaved);
            if (folderPath != null) {
                String fileName = "photo" + photoId + ".jpg";
                return folderPath + File.separator + fileName;
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Does nothing while photo is null. When permission is missing, checkPermision raises the
     * prompt and this call ends without storing ak. onRequestPermissionsResult then relies on
     * actionKey having been set by the caller. With permission held, it either acts on an existing
     * file or starts a download behind a progress dialog.
     */
    public void downloadWp(final int ak, final Context ctx) {

        try {
            if (photo != null) {
                boolean hasPermision = checkPermision(true);

                if (hasPermision) {
                    actionKey = ak;
                    // A dialog left showing from an earlier call is closed before its content is
                    // replaced.
                    if (dialogDownload != null && dialogDownload.isShowing()) {
                        UIUtil.dismissProgressDialog(dialogDownload);
                    }

                    // The Dialog object is reused across calls. Each call inflates a fresh layout
                    // and installs it with setContentView, so the listeners below always refer to
                    // the current views.
                    if (dialogDownload == null) {
                        dialogDownload = new Dialog(ctx);
                        dialogDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }

                    dialogDownload.setCancelable(false);
                        LayoutInflater m_inflater = LayoutInflater.from(ctx);
                        View m_view = m_inflater.inflate(R.layout.dialog_download, null);
                        // Width is capped at 720 and then scaled by 0.8. A 1080-wide screen gives
                        // 576 and a 600-wide screen gives 480.
                        int w = Function.getScreenW1(ctx);

                        if (w > 720) {
                            w = 720;
                        }
                        m_view.setMinimumWidth(Math.round(w * 0.8f));

                        final ProgressBar progressBar = (ProgressBar) m_view.findViewById(R.id.progress);
                        progressBar.setMax(100);
                        final LinearLayout downContent = (LinearLayout) m_view.findViewById(R.id.downContent);
                        final TextView percent = (TextView) m_view.findViewById(R.id.percent);
                        final TextView status = (TextView) m_view.findViewById(R.id.status);
                        final TextView retry_message = (TextView) m_view.findViewById(R.id.retry_message);
                        Button btnCancel = (Button) m_view.findViewById(R.id.btnCancel);
                        final Button btnReDown = (Button) m_view.findViewById(R.id.btnRetry);
                        btnReDown.setVisibility(View.GONE);
                        retry_message.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        downContent.setVisibility(View.VISIBLE);

                        // Confirmation shown when Cancel is pressed during an active download. Yes
                        // calls cancelDownload; No only closes this prompt.
                        final AlertDialog cancelDownl = new AlertDialog.Builder(ctx)
                                .setTitle("Cancel Download")
                                .setMessage("Do you really want to Cancel Download?")
                                .setIcon(R.drawable.ic_close_black_24dp)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        cancelDownload(null);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).create();

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The tag holds the errorCode stored by onDownloadFailed.
                                    // After a 1001 failure, Cancel simply closes the dialog. In
                                    // every other state it asks for confirmation first, and only
                                    // while the activity is not finishing.
                                    if (Function.getInt(retry_message.getTag()) == 1001) {
                                        UIUtil.dismissProgressDialog(dialogDownload);
                                    } else {
                                        Activity atc = (Activity) ctx;
                                        if (atc != null && !atc.isFinishing()) {
                                            cancelDownl.show();
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                        // Retry cancels everything, deletes the partial file and starts downloadWp
                        // again with the same action and context, which rebuilds the dialog
                        // content.
                        btnReDown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnReDown.setVisibility(View.GONE);
                                cancelDownload(v);
                                downloadWp(ak, ctx);
                            }
                        });

                        dialogDownload.setContentView(m_view);
                    // One manager serves every call, so cancelDown reaches all its downloads.
                    if (downloadManager == null)
                        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
                    // The path must be known before checkFile can decide between reusing a saved
                    // file and downloading.
                    filePath = getFilePath(true);
                    fileUri = Keys.getUriFromPath(ctx, filePath);
                    final Boolean hasFile = Keys.checkFile(filePath);
                    // A file saved earlier skips the network and the dialog: 2 sets the wallpaper
                    // and 1 or 3 opens the viewer. bitmapWP is not re-decoded here, so
                    // goViewDetail may fall back to the preview bitmap.
                    if (hasFile) {
                        if (actionKey == 2) {
                            runSetWP(ctx);
                        } else if (actionKey == 1 || actionKey == 3) {
                            goViewDetail(ctx);
                        }
                    } else {
                        // The destination is the plain file path parsed as a Uri. fileUri, built
                        // above, is what the completion callback decodes from.
                        Uri destinationUri = Uri.parse(filePath);
                        Uri downloadUri = Uri.parse(Keys.getUrlPhotoDownload(albumId, photo.picture));
                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                .setRetryPolicy(new DefaultRetryPolicy())
                                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                .setStatusListener(new DownloadStatusListenerV1() {
                                    @Override
                                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                                        try {
                                            try {
                                                // The file is decoded into bitmapWP and Global
                                                // before the action runs, so runSetWP and
                                                // goViewDetail see the full image. The download is
                                                // then counted through submitDownLoad.
                                                bitmapWP = Function.getBitmapFromFileOp(fileUri, ctx);
                                                Global.bitmapPhoto = bitmapWP;
                                                if (actionKey == 2) {
                                                    runSetWP(ctx);
                                                } else if (actionKey == 1 || actionKey == 3) {
                                                    goViewDetail(ctx);
                                                }
                                                UIUtil.dismissProgressDialog(dialogDownload);
                                                UIUtil.dismissProgressDialog(cancelDownl);
                                                submitDownLoad();
                                                btnReDown.setVisibility(View.GONE);
                                            } catch (OutOfMemoryError e) {

                                            }
                                        } catch (Exception ex) {
                                            Keys.reportCrash(ex.toString());
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                        try {
                                            try {
                                                // Every queued request is cancelled first. Code 1001
                                                // shows the storage message without a retry button.
                                                // Any other code offers a retry.
                                                cancelDown();
                                                // 1001: the file could not be written to storage
                                                if (errorCode == 1001) {
                                                    String msg = "Can not save image at: " + filePath
                                                            + " \nPLEASE check your sdcard: \n- Permission WRITE \n- Storage space FULL";
                                                    retry_message.setText(msg);
                                                    btnReDown.setVisibility(View.GONE);
                                                } else {
                                                    retry_message.setText(R.string.download_retry_message);
                                                    btnReDown.setVisibility(View.VISIBLE);
                                                }
                                                // Saved on the message view so that the Cancel
                                                // handler can tell a storage failure from other
                                                // states.
                                                retry_message.setTag(errorCode);
                                                downContent.setVisibility(View.GONE);
                                                logDownloadFail(errorCode, errorMessage);
                                                retry_message.setVisibility(View.VISIBLE);
                                                // The dialog becomes cancelable only after a
                                                // failure, so back can dismiss it. While a download
                                                // runs it stays modal.
                                                dialogDownload.setCancelable(true);
                                                // The partial file is removed so that checkFile will
                                                // not treat it as a finished download on the next
                                                // attempt.
                                                Keys.deleteFile(filePath);
                                                UIUtil.dismissProgressDialog(cancelDownl);
                                            } catch (OutOfMemoryError e) {

                                            }
                                        } catch (Exception ex) {
                                            Keys.reportCrash(ex.toString());
                                        }
                                    }

                                    @Override
                                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                                        try {
                                            // progress is a percentage, matching the bar's maximum
                                            // of 100 set above.
                                            percent.setText(progress + "%");
                                            status.setText("wallpaper-" + photoId + ".jpeg, " + getBytesDownloaded(progress, totalBytes));
                                            progressBar.setProgress(progress);
                                        } catch (OutOfMemoryError e) {

                                        } catch (Exception ex) {
                                            Keys.reportCrash(ex.toString());
                                        }
                                    }
                                });
                        // The dialog is shown only when the request was queued and the activity is
                        // not finishing, so a closing activity does not receive a window.
                        downloadManager.add(downloadRequest);
                        if (dialogDownload != null && !dialogDownload.isShowing()) {

                            Activity atc = (Activity) ctx;
                            if (atc != null && !atc.isFinishing()) {
                                dialogDownload.show();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Keys.reportCrash("DOWNLOAD WALLPAPERS: " + ex.toString());
        }
    }

    /**
     * Sends the failure to Keys.reportCrash only when errorMessage contains none of the listed
     * texts. A message holding any of them is dropped. A null errorMessage throws inside contains,
     * and the exception is swallowed, so nothing is reported.
     */
    void logDownloadFail(int errorCode, String errorMessage) {
        try {
            String[] errs = new String[]{
                    "Failed reading response",
                    "Download cancelled",
                    "Trouble with low-level sockets",
                    "Connection time out after maximum retires attempted",
                    "Unhandled HTTP response:400 message:Bad Request",
                    "Transfer-Encoding not found as well as can't know size of download, giving up"
            };
            boolean isRp = Boolean.TRUE;
            for (String e : errs) {
                if (errorMessage.contains(e)) {
                    isRp = Boolean.FALSE;
                    break;
                }
            }

            if (isRp == Boolean.TRUE) {
                if (filePath == null) {
                    filePath = "null";
                }
                Keys.reportCrash("onDownloadFailed: !!! => errorCode: ["
                        + errorCode + "] - errorMessage: [" + errorMessage + "] - filePath: [" + filePath + "]");
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
    }

    /**
     * On API 11 and later the task runs on the thread pool, so it does not wait behind other
     * AsyncTasks on the serial executor. Construct it on the UI thread, because its constructor
     * shows a dialog.
     */
    public void runSetWP(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new SetWpTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetWpTask(ctx).execute();
        }
    }

    /**
     * Prefers the downloaded bitmap and falls back on the preview. It publishes the bitmap, photo
     * and this activity through Global for ImageActivity, and starts that activity only when some
     * bitmap exists. ctx is used only to build the Intent.
     */
    void goViewDetail(Context ctx) {
        if (bitmapWP == null) {
            bitmapWP = bitmapPhoto;
        }
        Global.bitmapPhoto = bitmapWP;
        Global.photo = photo;
        Global.form = this;

        if (Global.bitmapPhoto != null) {
            Intent intent = new Intent(ctx, ImageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on SetWpTask's worker thread. It uses the downloaded bitmap, falls back on the preview,
     * and returns false when neither exists, which makes the task show the error toast.
     */
    boolean setWallpaper(Context ctx) {
        Bitmap bitmap = bitmapWP;
        if (bitmap == null) {
            bitmap = bitmapPhoto;
        }
        if (bitmap == null) {
            return false;
        }
        return Keys.setWallpaper(bitmap, ctx);
    }

    /**
     * Sizes the preview from the shorter screen side. For 1080x1920, the view becomes 1080 wide
     * and 756 high (0.7), while the requested image is capped at 520 wide and 312 high (0.6),
     * giving "?w=520&h=312&mode=crop&quality=70". Without imgUrl the URL comes from the photo
     * record, so photo must already be loaded.
     */
    void loadImage() {
        try {
            try {
                int w = Function.getScreenW1(this);
                int h = Function.getScreenH1(this);
                int imgW = Math.min(w, h);
                int imgViewW = imgW;
                if (imgW > 520) {
                    imgW = 520;
                }

                int imgH = Math.round(imgW * 0.6f);
                int imgViewH = Math.round(imgViewW * 0.7f);

                imageView.getLayoutParams().width = imgViewW;
                imageView.getLayoutParams().height = imgViewH;
                String url = "";
                String urlEnd = "?w=" + imgW + "&h=" + imgH + "&mode=crop&quality=70";
                if (imgUrl != null) {
                    url = imgUrl + urlEnd;
                } else {
                    url = Keys.getFolderPhoto(photo.albumId) + photo.picture + urlEnd;
                }
                progressBarIMG.setVisibility(View.VISIBLE);
                // Glide is given the application context, so the request is not tied to this
                // activity's lifecycle. The spinner is hidden only when an image arrives.
                Glide.with(getApplicationContext()).load(url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        bitmapPhoto = bitmap;
                        imageView.setImageBitmap(bitmap);
                        progressBarIMG.setVisibility(View.GONE);
                    }
                });
            } catch (OutOfMemoryError e) {

            }
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Runs on loadDataAsyn's worker thread. photo changes only on a successful response, but
     * initView also checks apiRes.Success, so a failed fetch shows the error view. The next and
     * previous ids are copied from the response onto the photo.
     */
    void initDB() {
        apiRes = PhotoParser.getPhotoById(photoId, deviseNumber);
        if (apiRes != null && apiRes.Success) {
            photo = apiRes.Photo;
            if (photo != null) {
                photo.prevId = apiRes.prevId;
                photo.nextId = apiRes.nextId;
                isVideo=PhotoParser.isVideo(photo);
            }
        }
    }

    /**
     * Runs on a worker thread and fills the two related lists. The first query depends on the
     * album id and catTypeId, and the second on catTypeId. A null photo throws here; the exception
     * is reported and both lists keep their previous values.
     */
    void initDBSimilar() {
        try {
            try {
                if (photo.albumId == 1436) {
                    listPhotoSimilarClash = PhotoParser.getListPhotoRandom(photo.id, 1436, 0, 10);
                } else if (catTypeId == 12) {
                    listPhotoSimilarClash = PhotoParser.getListPhotoRandom(photo.id, 11, 0, 10);
                } else {
                    listPhotoSimilarClash = PhotoParser.getListPhotoRandom(photo.id, 0, photo.categoryId, 10);
                }

                if (catTypeId == 18) {
                    listPhotoSimilarOther = PhotoParser.getListPhotoRandom(photo.id, 11, 0, 10);
                } else {
                    listPhotoSimilarOther = PhotoParser.getListPhotoRandom(photo.id, 0, 79, 10);
                }

            } catch (OutOfMemoryError e) {

            }
        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Needs imgDes, txtDownload, btnDownloadWP and imgPlay, so it must run after initView has
     * looked them up. Categories 1, 17 and 18 hide the description image; all others hide the
     * download count and button.
     */
    void checkType() {
        if (catTypeId == 1 || catTypeId == 17 || catTypeId == 18) {
            imgDes.setVisibility(View.GONE);
        } else {
            txtDownload.setVisibility(View.GONE);
            btnDownloadWP.setVisibility(View.GONE);
        }

        if(isVideo){
            btnShowDetail.setVisibility(View.VISIBLE);
            btnShowDetail.setText("Play Video");
            imgPlay.setVisibility(View.VISIBLE);
        }else{
            btnShowDetail.setVisibility(View.GONE);
            btnShowDetail.setText("Show Detail");
            imgPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a file saved by an earlier download into bitmapWP and Global, so tapping the preview
     * can open the full image without downloading again. A null path skips everything.
     */
    void loadBitmap() {
        filePath = getFilePath(true);
        if (filePath != null) {
            fileUri = Keys.getUriFromPath(this, filePath);
            bitmapWP = Function.getBitmapFromFileOp(fileUri, this);
            Global.bitmapPhoto = bitmapWP;
        }
    }

    /**
     * Entry point for the first load and every reload. actionKey becomes 5, so a permission grant
     * calls loadBitmap. Permission is only checked here, never requested. When imgUrl is known,
     * the preview loads alongside the fetch; otherwise initView loads it once the photo arrives.
     */
    void loadData() {
        try {
            actionKey = 5;
            if (checkPermision(false)) {
                loadBitmap();
            }
            imageView = (ImageView) findViewById(R.id.imageView);
            // The tap opens the viewer only after a bitmap has been published to Global, by
            // loadBitmap or a finished download.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Global.bitmapPhoto != null) {
                        goViewDetail(DetailActivity.this);
                    }
                }
            });
            if (imgUrl != null) {
                loadImage();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new loadDataAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new loadDataAsyn().execute();
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Fills the horizontal strip from photo.PhotoList and hides it when the list is null or empty.
     * It runs from initView, so photo is already set.
     */
    void loadSubsImages() {
        try {
            RecyclerView myList = (RecyclerView) findViewById(R.id.listImageSubs);

            if (photo.PhotoList == null || photo.PhotoList.size() == 0) {
                myList.setVisibility(View.GONE);
            } else {
                myList.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                myList.setLayoutManager(layoutManager);

                SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(ctx, photo.PhotoList,
                        R.layout.item_map_grid, catTypeId, imageView, false, this);
                myList.setAdapter(adapter);
                myList.setItemAnimator(new DefaultItemAnimator());
            }

        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Starts the related-photo fetch on the thread pool where available. The lists are bound
     * later, in the task's onPostExecute.
     */
    void loadSimilarPhoto() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new loadDataSimilarAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new loadDataSimilarAsyn().execute();
            }

        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Switches this screen to another photo without starting a new activity. It builds imgUrl
     * without a size query, because loadImage appends one, and then reloads.
     */
    public void loadOtherPhoto(Photo photo) {
        try {
            this.photoId = photo.id;
            this.albumId = photo.albumId;
            this.imgUrl = Keys.getFolderPhoto(photo.albumId) + photo.picture;
            loadData();
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Runs on the UI thread after initDBSimilar. The section is hidden only when both lists are
     * null, so an empty list still leaves it visible. Each RecyclerView gets its own
     * LinearLayoutManager, because one manager cannot be attached to two RecyclerViews.
     */
    void initSimilarPhoto() {
        try {

            simlarCon = (LinearLayout) findViewById(R.id.linear_layout_related);
            listViewClash = (RecyclerView) findViewById(R.id.list_similar_clash);
            listViewOthers = (RecyclerView) findViewById(R.id.list_similar_other);
            if (listPhotoSimilarClash == null && listPhotoSimilarOther == null) {

                simlarCon.setVisibility(View.GONE);
            } else {
                simlarCon.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

                if (listPhotoSimilarClash != null) {
                    listViewClash.setLayoutManager(layoutManager);
                    SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(this, listPhotoSimilarClash,
                            R.layout.item_similar, catTypeId, imageView, true, this);
                    listViewClash.setAdapter(adapter);
                    listViewClash.setItemAnimator(new DefaultItemAnimator());
                }

                if (listPhotoSimilarOther != null) {
                    LinearLayoutManager layoutManager1
                            = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    listViewOthers.setLayoutManager(layoutManager1);
                    SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(this, listPhotoSimilarOther,
                            R.layout.item_similar, catTypeId, imageView, true, this);
                    listViewOthers.setAdapter(adapter);
                    listViewOthers.setItemAnimator(new DefaultItemAnimator());
                }
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * The View argument is unused. It simply runs loadData again with the current photoId.
     */
    public void reLoad(View v) {
        loadData();
    }

    /**
     * Runs on the UI thread after initDB. When the fetch succeeded, it shows the content, looks up
     * and binds every view, and starts the follow-up loads. Otherwise it shows only the error
     * view.
     */
    void initView() {
        try {
            try {
                if (apiRes != null && apiRes.Success && photo != null) {
                    mapContent.setVisibility(View.VISIBLE);
                    errorContent.setVisibility(View.GONE);
                    llMenus.setVisibility(View.VISIBLE);

                    // The smooth scroll is delayed by 250 ms so that it runs after the new content
                    // has been laid out.
                    Handler h=new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    },250);



                    btnNext = (LinearLayout) findViewById(R.id.tabNext);
                    if (photo.nextId == 0) {
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnNext.setVisibility(View.GONE);
                    }
                    // The next handler is attached whatever nextId is, while the previous handler
                    // is attached only when prevId is non-zero. Both set actionKey to -1 and clear
                    // imgUrl, so the preview is rebuilt from the new record, and then pass through
                    // the ad gate.
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionKey = -1;
                            imgUrl = null;
                            photoId = photo.nextId;
                            checkAdsGo();
                        }
                    });
                    btnPrev = (LinearLayout) findViewById(R.id.tabBack);
                    if (photo.prevId == 0) {
                        btnPrev.setVisibility(View.GONE);
                    } else {
                        btnPrev.setVisibility(View.GONE);
                        btnPrev.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionKey = -1;
                                imgUrl = null;
                                photoId = photo.prevId;
                                checkAdsGo();
                            }
                        });
                    }


                    btnShare = (Button) findViewById(R.id.btnShare);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share();
                        }
                    });
                    btnSetWP = (Button) findViewById(R.id.btnSetWP);
                    btnSetWP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Keys.showRateUs(ctx);
                        }
                    });
                    btnDownloadWP = (Button) findViewById(R.id.btnDownloadWP);
                    // actionKey 1 means that once any ad closes, downloadWp saves the file and
                    // opens the viewer.
                    btnDownloadWP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionKey = 1;
                            checkAdsGo();
                        }
                    });
                    btnHowPlay = (Button) findViewById(R.id.btnHowPlay);
                    btnHowPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Keys.showMoreAPP(ctx);
                        }
                    });

                    // When imgUrl was set, loadData has already started the preview, so it is
                    // loaded here only in the other case.
                    if (imgUrl == null) {
                        loadImage();
                    }

                    imgDes = (ImageView) findViewById(R.id.imgDes);
                    imgDes.setVisibility(View.GONE);

                    if (photo != null && !Helper.isNullOrEmpty(photo.picDes)) {
                        // The replace strips the ampersand, so picDes "a.jpg" gives the folder
                        // plus "a.jpg?quality=70". The folder comes from the albumId field, not
                        // photo.albumId.
                        String urlDes = Keys.getFolderPhoto(albumId)
                                + photo.picDes + "?" + "&quality=70".replace("&", "");
                        Glide.with(getApplicationContext()).load(urlDes).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                imgDes.setImageBitmap(bitmap);
                                imgDes.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    img_favorite = (ImageView) findViewById(R.id.ic_favorite);
                    ic_vote = (ImageView) findViewById(R.id.ic_vote);
                    txt_favorite = (TextView) findViewById(R.id.txt_favorite);
                    txt_vote = (TextView) findViewById(R.id.txt_vote_content_photo);
                    txtView = (TextView) findViewById(R.id.txtView);
                    imgPlay = (ImageView) findViewById(R.id.imgPlay);
                    btnFavorite = (LinearLayout) findViewById(R.id.tabFavorite);
                    // setFavView needs img_favorite and btnFavorite, which are looked up just
                    // above. It also stores the received state in the tag that the click handler
                    // reads.
                    setFavView(apiRes.isFavorite);
                    btnFavorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toast reflects the expected toggle. The icon changes only when
                            // FavoriteTask returns the state reported by the server.
                            Boolean isFav = (Boolean) btnFavorite.getTag();
                            if (isFav) {
                                Helper.showToast(ctx, "removed favorite", true);
                            } else {
                                Helper.showToast(ctx, "added favorite", true);
                            }
                            submitFavorite();
                        }
                    });
                    btnLike = (LinearLayout) findViewById(R.id.tabVote);
                    // false skips the count adjustment, so the count first shown is the received
                    // voteCount. ic_vote and btnLike must be looked up before this call.
                    setVoteView(apiRes.isVote, false);
                    btnLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Boolean isVote = (Boolean) btnLike.getTag();
                            if (isVote) {
                                Helper.showToast(ctx, "you disliked", true);
                            } else {
                                Helper.showToast(ctx, "you liked", true);
                            }

                            submitVote();
                        }
                    });

                    btnDownload = (LinearLayout) findViewById(R.id.tabDownload);
                    // Tapping this tab only counts a download through UpdateDLTask; no file is
                    // fetched.
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDownLoad();
                        }
                    });
                    btnView = (LinearLayout) findViewById(R.id.tabView);
                    btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });


                    // Counts start in the compact form from coolFormat2, and a tap switches to the
                    // full number from Util.getDoubleStringFormat.
                    txt_vote.setText(Function.coolFormat2(photo.voteCount));
                    txt_vote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_vote.setText(Util.getDoubleStringFormat(photo.voteCount));
                        }
                    });

                    txtView.setText(Function.coolFormat2(photo.viewCount));
                    txtView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtView.setText(Util.getDoubleStringFormat(photo.viewCount));
                        }
                    });

                    txtDownload = (TextView) findViewById(R.id.txtDownload);
                    txtDownload.setText(Function.coolFormat2(photo.downCount));
                    txtDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtDownload.setText(Util.getDoubleStringFormat(photo.downCount));
                        }
                    });

                    txtName = (TextView) findViewById(R.id.txtName);
                    txtDes = (TextView) findViewById(R.id.txtDes);

                    if (photo.des != null) {
                        txtDes.setText(photo.des);
                    }

                    // The title falls back to "Map #" plus the id. When the name is empty, the
                    // fallback is set but the view is hidden.
                    String title = "Map #" + photo.id;
                    if (photo.name != null && photo.name.length() > 0) {
                        title = photo.name;
                    } else {
                        txtName.setVisibility(View.GONE);
                    }
                    txtName.setText(title);

                    btnShowDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-video photo ignores the tap. For a video, actionKey -2 makes
                            // go launch the video once the ad gate clears.
                            if(isVideo) {
                                actionKey = -2;
                                checkAdsGo();
                            }
                        }
                    });

                    webViewMain = (WebView) findViewById(R.id.webViewMain);
                    webViewMain.setVisibility(View.GONE);

                    // Non-empty HTML is loaded into the WebView. Its onPageFinished from onCreate
                    // then scrolls to the top.
                    if (photo.desLong != null && photo.desLong.length() > 0) {
                        webViewMain.loadData(photo.desLong, "text/html", "UTF-8");
                        webViewMain.setVisibility(View.VISIBLE);
                    }

                    // checkType comes after all the view lookups above, and the related fetch
                    // starts only once the main record is shown.
                    loadSubsImages();
                    loadSimilarPhoto();
                    checkType();
                    scrollTop();
                } else {
                    // Only the error content stays visible, so the user sees the failure instead
                    // of stale views.
                    errorContent.setVisibility(View.VISIBLE);
                    mapContent.setVisibility(View.GONE);
                    llMenus.setVisibility(View.GONE);
                }
            } catch (OutOfMemoryError e) {

            }
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Posting on the scroll view with a 250 ms delay lets pending layout finish before jumping to
     * the top. Errors are ignored.
     */
    void scrollTop() {
        try {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            },250);
        } catch (OutOfMemoryError e) {

        }catch (Exception ex){

        }
    }

    /**
     * Closes the loading dialog and drops the reference, so setUIOk creates a new one the next
     * time it is needed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (dialogMain != null && dialogMain.isShowing()) {
                UIUtil.dismissProgressDialog(dialogMain);
            }
            dialogMain = null;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * false shows the spinner, creating it on first use or reshowing it unless the activity is
     * finishing; true dismisses it. Any exception is ignored.
     */
    void setUIOk(Boolean isOk) {
        try {
            if (isOk == false) {
                if (dialogMain == null) {
                    dialogMain = ProgressDialog.show(this, "", "Loading. Please wait...", true);
                } else if (!dialogMain.isShowing() && !isFinishing()) {
                    dialogMain.show();
                }
            } else {
                UIUtil.dismissProgressDialog(dialogMain);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The tag keeps the current favorite state, because the click handler reads it back from the
     * view.
     */
    void setFavView(Boolean isFav) {
        if (isFav) {
            img_favorite.setImageResource(R.drawable.ic_favorite_white_18dp);
        } else {
            img_favorite.setImageResource(R.drawable.ic_favorite_border_white_18dp);
        }
        btnFavorite.setTag(isFav);
    }

    void setVoteView(Boolean isVote, Boolean checkCount) {
        try {
            try {
                if (isVote) {
                    ic_vote.setImageResource(R.drawable.ic_star_white_18dp);
                } else {
                    ic_vote.setImageResource(R.drawable.ic_star_border_white_18dp);
                }
                // The tag keeps the vote state that the like handler reads when choosing its
                // toast.
                btnLike.setTag(isVote);

                // The shown count is adjusted locally from photo.voteCount, the count received
                // with the photo and its vote state, and never goes below 0. With voteCount 10 and
                // no vote received, a vote shows 11 and an unvote shows 10 again.
                if (checkCount) {
                    int likec = 0;
                    try {
                        likec = photo.voteCount;
                    } catch (Exception e) {

                    }

                    if (isVote && !apiRes.isVote) {
                        likec += 1;
                    } else if (!isVote && apiRes.isVote && likec > 0) {
                        likec -= 1;
                    }
                    txt_vote.setText(Function.getDoubleStringFormat(likec));
                }
            } catch (OutOfMemoryError e) {

            }
        } catch (Exception ex) {
            Keys.reportCrash(ex.toString());
        }
    }

    /**
     * Before the preview has loaded, the launcher icon is shared instead. Nothing is shared until
     * the photo record exists.
     */
    void share() {
        if (bitmapPhoto == null) {
            bitmapPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        if (bitmapPhoto != null && photo != null) {
            UIUtil.sharing(ctx, bitmapPhoto, photo.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Share is shown in the toolbar menu and menu_drop is hidden.
        showMenuItem(R.id.action_share, true);
        showMenuItem(R.id.menu_drop, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first; returning true marks every item as consumed.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_share) {
            share();
        }
        return true;
    }


    /**
     * VoteTask runs on the thread pool where available, and its result updates the star and count.
     */
    void submitVote() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new VoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new VoteTask().execute();
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e.toString());
        }
    }

    /**
     * Counts one download for photoId. The download-complete callback and the tabDownload tab both
     * call it.
     */
    void submitDownLoad() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new UpdateDLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new UpdateDLTask().execute();
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e.toString());
        }
    }

    /**
     * FavoriteTask runs on the thread pool where available. The icon follows the state it returns.
     */
    void submitFavorite() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new FavoriteTask().execute();
            }

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            Keys.reportCrash(e.toString());
        }
    }

    /**
     * Toggles the favorite for photoId on a worker thread. A null response or any exception gives
     * false, so the icon then shows not-favorite.
     */
    private class FavoriteTask
            extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                APIResponse favoriteRes = PhotoParser.favoritePhoto(photoId, deviseNumber);
                return favoriteRes == null ? Boolean.valueOf(false) : favoriteRes.isFavorite;
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setFavView(result);
        }
    }

    /**
     * The result is not used. A null response throws inside the try and yields false.
     */
    private class UpdateDLTask
            extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                APIResponse downloadRes = PhotoParser.updateDownload(photoId);
                return downloadRes.Success;
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the vote state the server reports after toggling, or false on any exception.
     * onPostExecute passes it to setVoteView with count adjustment on.
     */
    private class VoteTask
            extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                APIResponse voteRes = PhotoParser.votePhoto(photoId, deviseNumber);
                return voteRes.isVote;
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setVoteView(result, true);
        }
    }

    /**
     * ProgressDialog.show in the constructor already displays the dialog, so the task must be
     * created on the UI thread. onPreExecute shows it again, setWallpaper runs on the worker
     * thread, and onPostExecute shows a toast and dismisses the dialog.
     */
    private class SetWpTask
            extends AsyncTask<String, Void, Boolean> {
        Context ctx;
        final ProgressDialog progressDialog;

        public SetWpTask(Context ctx) {
            this.ctx = ctx;
            progressDialog = ProgressDialog.show(ctx, "Setting wallpaper", "Please wait..", true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return setWallpaper(ctx);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Helper.showToast(ctx, "Set wallpaper successfuly!");
            } else {
                Helper.showToast(ctx, "An error has occurred. Please try again.");
            }
            UIUtil.dismissProgressDialog(progressDialog);
        }
    }


    /**
     * initDBSimilar runs in the background and initSimilarPhoto on the UI thread, so the lists are
     * bound only after both queries finish.
     */
    class loadDataSimilarAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            initDBSimilar();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            initSimilarPhoto();
        }
    }

    /**
     * Shows the spinner, loads the record with initDB off the UI thread, then binds it with
     * initView and hides the spinner. setUIOk(true) runs after initView even when the error view
     * is shown.
     */
    class loadDataAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... params) {
            initDB();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            initView();
            setUIOk(true);
        }
    }
}
