package com.melratix.coc.guide.common;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * App-wide settings and helpers: ads switches, grid columns, store pages, files and photo URLs.
 */
public class Keys {

    /**
     * Ads inside the lists (the list ad wrapper).
     */
    public static boolean isADSInGrid = true;
    /**
     * Interstitial ads on item clicks.
     */
    public static boolean isADSInterClick = true;

    static final String TAG = "CocGuide";
    /**
     * Developer name used for the store's developer page.
     */
    static final String DEVELOPER_NAME = "Melratix";
    /**
     * An interstitial may show on every INTER_FREQUENCY-th viewed item.
     */
    static final int INTER_FREQUENCY = 3;
    /**
     * The house promotion is offered once, when this many items were viewed.
     */
    static final int PROMOTE_AT_VIEW = 20;
    static boolean isPromoted = false;

    static final String PHOTO_HOST = "http://photo-api.example/Photos/";

    /**
     * Sort names in the order of R.array.spiner_sort; getSortType returns index + 1.
     */
    static final String[] SORT_NAMES = {"Most Voted", "Newest", "Most Viewed", "Most Downloaded"};

    static final String KEY_DEVICE_NUMBER = "device_number";

    private Keys() {}

    /**
     * False once ads were bought (remove ads), true otherwise.
     */
    public static boolean checkIsAds(Context ctx) {
        try {
            return !SharedPreferencesUtil.getRemoveAds(ctx);
        } catch (Exception e) {
            reportCrash(e);
        }
        return true;
    }

    /**
     * Whether an interstitial may show now: ads are on and Global.ViewItemCount is a multiple of
     * INTER_FREQUENCY.
     */
    public static boolean checkAdsInter(Context ctx) {
        return checkIsAds(ctx) && Global.ViewItemCount % INTER_FREQUENCY == 0;
    }

    /**
     * Once per run, when PROMOTE_AT_VIEW items were viewed, asks whether to see more of our apps;
     * yes opens the developer page.
     */
    public static void checkPromote(final Context ctx) {
        if (isPromoted || Global.ViewItemCount != PROMOTE_AT_VIEW || !canShowDialog(ctx)) {
            return;
        }
        isPromoted = true;
        try {
            new AlertDialog.Builder(ctx)
                    .setTitle("More Apps")
                    .setMessage("Do you want to see more apps from us?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showMoreAPP(ctx);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } catch (Exception e) {
            reportCrash(e);
        }
    }

    /**
     * Number of grid columns: screen width in dp divided by targetDp, at least 1.
     */
    public static int getColumnForGrid(Context ctx, int targetDp) {
        int columns = 1;
        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            float widthDp = dm.widthPixels / dm.density;
            if (targetDp > 0) {
                columns = (int) (widthDp / targetDp);
            }
        } catch (Exception e) {
            reportCrash(e);
        }
        return columns < 1 ? 1 : columns;
    }

    public static int getColumnForGridDefault(Context ctx) {
        return getColumnForGrid(ctx, 160);
    }

    public static void reportCrash(Throwable e) {
        Log.e(TAG, "reportCrash", e);
    }

    public static void reportCrash(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Asks first, then launches the app when installed, else opens its store page.
     *
     * @param quotedName the app name as shown, already quoted
     */
    public static void openApp(Context ctx, String quotedName, String pkg) {
        askOpenApp(ctx, quotedName, pkg, 0);
    }

    /**
     * Like openApp, with the app's icon in the question.
     */
    public static void openApp2(Context ctx, String name, String pkg, int imgResId) {
        askOpenApp(ctx, "'" + name + "'", pkg, imgResId);
    }

    static void askOpenApp(final Context ctx, String quotedName, final String pkg, int imgResId) {
        if (!canShowDialog(ctx)) {
            launchOrStore(ctx, pkg);
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle("Open App")
                    .setMessage("Do you want to open " + quotedName + "?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchOrStore(ctx, pkg);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
            if (imgResId != 0) {
                builder.setIcon(imgResId);
            }
            builder.show();
        } catch (Exception e) {
            reportCrash(e);
        }
    }

    static void launchOrStore(Context ctx, String pkg) {
        try {
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                startIntent(ctx, launch);
            } else {
                openStore(ctx, "market://details?id=" + pkg,
                        "https://play.google.com/store/apps/details?id=" + pkg);
            }
        } catch (Exception e) {
            reportCrash(e);
        }
    }

    /**
     * This app's store page.
     */
    public static void showRateUs(Context ctx) {
        String pkg = ctx.getPackageName();
        openStore(ctx, "market://details?id=" + pkg,
                "https://play.google.com/store/apps/details?id=" + pkg);
    }

    /**
     * The developer's page in the store.
     */
    public static void showMoreAPP(Context ctx) {
        openStore(ctx, "market://search?q=pub:" + DEVELOPER_NAME,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME);
    }

    /**
     * Opens the store app link when some app handles it, else the web page.
     */
    static void openStore(Context ctx, String marketUrl, String webUrl) {
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            if (market.resolveActivity(ctx.getPackageManager()) != null) {
                startIntent(ctx, market);
            } else {
                startIntent(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        } catch (Exception e) {
            reportCrash(e);
        }
    }

    static void startIntent(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    static boolean canShowDialog(Context ctx) {
        return ctx instanceof Activity && !((Activity) ctx).isFinishing();
    }

    /**
     * True when the folder exists, or can be made with mkdir inside an existing parent (missing
     * parents are never made), and is a writable directory.
     */
    public static boolean checkFolder(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        try {
            File folder = new File(path);
            if (!folder.exists()) {
                File parent = folder.getParentFile();
                if (parent == null || !parent.isDirectory() || !folder.mkdir()) {
                    return false;
                }
            }
            return folder.isDirectory() && folder.canWrite();
        } catch (Exception e) {
            reportCrash(e);
        }
        return false;
    }

    /**
     * True when the path names an existing, non-empty file.
     */
    public static boolean checkFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        try {
            File file = new File(path);
            return file.isFile() && file.length() > 0;
        } catch (Exception e) {
            reportCrash(e);
        }
        return false;
    }

    /**
     * Deletes the file (or empty folder) when it exists. Null is ignored.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            reportCrash(e);
        }
        return false;
    }

    /**
     * Sort spinner text to sort type: the position in R.array.spiner_sort plus 1; 1 when unknown.
     */
    public static int getSortType(String sortName) {
        if (sortName != null) {
            for (int i = 0; i < SORT_NAMES.length; i++) {
                if (SORT_NAMES[i].equalsIgnoreCase(sortName.trim())) {
                    return i + 1;
                }
            }
        }
        return 1;
    }

    /**
     * A stable id of this device: ANDROID_ID, else a random id saved in the preferences.
     */
    public static String getDeviceNumber(Context ctx) {
        String id = null;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            reportCrash(e);
        }
        if (id == null || id.length() == 0) {
            id = SharedPreferencesUtil.getStr(ctx, KEY_DEVICE_NUMBER);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtil.saveStr(ctx, KEY_DEVICE_NUMBER, id);
            }
        }
        return id;
    }

    /**
     * Views the picture at path with an image viewer. A null path does nothing.
     */
    public static void openPhoto(Context ctx, String path) {
        if (ctx == null || path == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUriFromPath(ctx, path), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startIntent(ctx, intent);
        } catch (Exception e) {
            reportCrash(e);
        }
    }

    /**
     * "content://..." is parsed as it is; a file path becomes a file Uri. Null gives null.
     */
    public static Uri getUriFromPath(Context ctx, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Base URL of an album's pictures on the photo API host.
     */
    public static String getFolderPhoto(int albumId) {
        return PHOTO_HOST + albumId + "/";
    }

    public static String getUrlPhotoDownload(int albumId, String picture) {
        return getFolderPhoto(albumId) + picture;
    }

    /**
     * Sets the device wallpaper; false on any failure.
     */
    public static boolean setWallpaper(Bitmap bitmap, Context ctx) {
        if (bitmap == null || ctx == null) {
            return false;
        }
        try {
            WallpaperManager.getInstance(ctx).setBitmap(bitmap);
            return true;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            reportCrash(e);
        }
        return false;
    }
}
