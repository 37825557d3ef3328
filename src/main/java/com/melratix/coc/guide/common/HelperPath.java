/*
 * Finds a storage folder where the app can keep image files. It builds candidate root directories
 * from many sources: Environment, the app Context, and the StorageHelper, ExternalMount,
 * ExternalSDCard and StorageUtils helpers. It appends a folder name to each root and keeps the
 * ones that pass Keys.checkFolder. getListFilePathALL gathers the deduplicated roots,
 * getListFilePathsOK turns them into checked folders, and getFilePath takes the first of those;
 * getFilePath1 instead probes the same sources one at a time and stops at the first hit. Other
 * code sees the chosen folder through the saved image path in SharedPreferencesUtil, which both
 * getFilePath variants read first and write on success. findBestSdCardPath proves a folder
 * writable by saving a test PNG, and it records rejected folders in a persisted bad-path list so a
 * later search that passes a bad path skips them.
 */
package com.melratix.coc.guide.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.StorageHelper.ExternalMount;
import com.melratix.coc.guide.common.StorageHelper.ExternalSDCard;
import com.melratix.coc.guide.common.StorageHelper.StorageHelper;
import com.melratix.coc.guide.common.StorageHelper.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Methods to handle paths
 */
public class HelperPath {

    /**
     * Get the path to folder
     *
     * @param folderName
     * @param ctx
     * @param isCheckSaved
     * @return
     */
    public static String getFilePath(String folderName, Context ctx,
            boolean isCheckSaved) {

        // Stays null until a candidate passes the check, so callers also get null when nothing is
        // found or when an exception is thrown before a match.
        String folderPath = null;

        try {
            if (isCheckSaved) {
                // A path saved by an earlier call is reused only if it still passes
                // Keys.checkFolder, which skips the whole candidate scan below.
                String folderPathTmp = SharedPreferencesUtil.getPathImg(ctx);
                boolean isFolder = Keys.checkFolder(folderPathTmp);

                if (isFolder) {
                    folderPath = folderPathTmp;
                    return folderPath;
                } else {
                    // Clears the stale saved path so it is not handed out again if the scan below
                    // also fails; on success it is overwritten with the new folder anyway.
                    SharedPreferencesUtil.savePathImg(ctx, "");
                }
            }

            // Every entry here already passed Keys.checkFolder inside getListFilePathsOK, so the
            // first entry is normally taken, and it is the highest-priority root.
            List<String> listPath = getListFilePathsOK(folderName, ctx);
            for (String path : listPath) {
                boolean isFolder = Keys.checkFolder(path);

                if (isFolder) {
                    folderPath = path;
                    break;
                }
            }

            if (folderPath == null) {
                // Reports and returns null without writing preferences; when isCheckSaved was set,
                // the stale saved path has already been cleared above.
                Keys.reportCrash("GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
                return folderPath;
            } else {
                // Persists the winner so the next call with isCheckSaved set can return it without
                // scanning.
                SharedPreferencesUtil.savePathImg(ctx, folderPath);
            }
        } catch (Exception e) {
            // Any exception is reported and the method falls through to return whatever folderPath
            // held at that moment.
            Keys.reportCrash(e);
        }

        return folderPath;
    }

    /**
     * Get the path to folder
     *
     * @param folderName Save files
     * @param ctx
     * @param isCheckSaved
     * @return
     */
    public static String getFilePath1(String folderName, Context ctx,
            boolean isCheckSaved) {

        // Each block below runs only while folderPath is still null, so the sources are tried in a
        // fixed priority order and the first folder that passes Keys.checkFolder wins.
        String folderPath = null;
        try {
            if (isCheckSaved) {

                // Unlike getFilePath, a saved path that fails the check is left in preferences
                // here and is replaced only if a new folder is found at the end.
                String folderPathTmp = SharedPreferencesUtil.getPathImg(ctx);
                boolean isFolder = Keys.checkFolder(folderPathTmp);

                if (isFolder) {
                    folderPath = folderPathTmp;
                    return folderPath;
                }
            }

            /* 2 - list mount sd card */
            {
                if (folderPath == null) {
                    // Physical mount paths are tried first; each root gets folderName appended,
                    // e.g. root /mnt/sdcard1 with folderName Maps gives /mnt/sdcard1/Maps.
                    String[] listM = ExternalMount.getPhysicalPaths();
                    if (listM != null && listM.length > 0) {
                        for (String path : listM) {
                            String folderPathTmp = path + File.separator
                                                   + folderName;

                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }
                        }
                    }
                }
            }

            /* 3 - check sdcard in samsung, LG,... phone */
            {

                if (folderPath == null) {
                    // This is only a null check on the primary external storage directory and does
                    // not test whether that storage is mounted or writable.
                    boolean isExternalStorageAvailable = Environment
                                                                 .getExternalStorageDirectory() != null;

                    File esd = Environment.getExternalStorageDirectory();

                    /* 3.1 - samsung */
                    if (folderPath == null && isExternalStorageAvailable &&
                        (Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase()
                                                                                             .contains("samsung")))
                    {
                        // Vendor-specific guess for devices whose lowercased device or
                        // manufacturer name contains the checked vendor string: a sibling of
                        // primary storage, e.g. esd /storage/emulated/0 and folderName Maps give
                        // /storage/emulated/extSdCard/Maps.
                        String folderPathTmp = esd.getParent() + "/extSdCard/"
                                               + folderName;
                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }

                        if (folderPath == null) {
                            // Second guess for the same devices, an external_sd directory inside
                            // primary storage, e.g. /storage/emulated/0/external_sd/Maps.
                            folderPathTmp = esd.getAbsolutePath()
                                            + "/external_sd/" + folderName;

                            isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                            }
                        }
                    }

                    /* 3.2 - public pictures directory */
                    if (folderPath == null && Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) != null)
                    {

                        // Shared Pictures directory on primary storage, tried before the storage
                        // root itself.
                        String folderPathTmp = Environment
                                                       .getExternalStoragePublicDirectory(
                                                               Environment.DIRECTORY_PICTURES)
                                                       .getAbsolutePath() +
                                               File.separator + folderName;
                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    }

                    if (folderPath == null && isExternalStorageAvailable) {
                        // Falls back to folderName directly under the primary storage root, e.g.
                        // /storage/emulated/0/Maps.
                        String folderPathTmp =
                                esd.getAbsolutePath()
                                + File.separator + folderName;
                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    }
                }
            }

            /* 4 - external storage path from StorageHelper */
            {
                if (folderPath == null) {
                    boolean isExternalStorageAvailable = Environment
                                                                 .getExternalStorageDirectory() != null;

                    if (folderPath == null && isExternalStorageAvailable) {
                        // Consulted only when the primary storage directory is non-null; a null
                        // result from StorageHelper skips this source.
                        String ss = StorageHelper.getExternalStoragePath();

                        if (ss != null) {

                            String folderPathTmp = ss
                                                   + File.separator + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                            }
                        }
                    }
                }
            }

            /* 5 - readable folders under /storage/ */
            {
                if (folderPath == null) {
                    boolean isExternalStorageAvailable = Environment
                                                                 .getExternalStorageDirectory() != null;

                    File esd = Environment.getExternalStorageDirectory();

                    if (folderPath == null && isExternalStorageAvailable) {
                        // Scans the entries under /storage/ in whatever order listFiles returns,
                        // skipping any entry whose path equals the primary storage path (ignoring
                        // case) and anything that is not a readable directory.
                        File fileS = new File("/storage/");
                        if (fileS != null) {
                            // listFiles returns null when /storage/ cannot be listed, which leaves
                            // this source empty.
                            File[] fileList = fileS.listFiles();
                            if (fileList != null) {
                                for (File file : fileList) {
                                    if (!file.getAbsolutePath()
                                              .equalsIgnoreCase(esd
                                                                        .getAbsolutePath()) &&
                                        file.isDirectory() && file.canRead())
                                    {
                                        String folderPathTmp =
                                                file.getAbsolutePath()
                                                + File.separator
                                                + folderName;

                                        boolean isFolder = Keys
                                                                   .checkFolder(folderPathTmp);

                                        if (isFolder) {
                                            folderPath = folderPathTmp;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /* 6 - available external in Android */
            {
                if (folderPath == null) {
                    boolean isExternalStorageAvailable = Environment
                                                                 .getExternalStorageDirectory() != null;
                    if (folderPath == null && isExternalStorageAvailable) {
                        // StorageUtils entries carry their root in the path field; the first root
                        // whose folderName subfolder passes the check wins.
                        List<StorageUtils.StorageInfo> list = StorageUtils
                                                                      .getStorageList();

                        if (list != null) {
                            for (StorageUtils.StorageInfo file : list) {

                                String folderPathTmp =
                                        file.path + File.separator + folderName;

                                boolean isFolder = Keys
                                                           .checkFolder(folderPathTmp);

                                if (isFolder) {
                                    folderPath = folderPathTmp;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    // Only the map keys sdCard and externalSdCard are looked at, in that order,
                    // and any other locations in the map are ignored.
                    Map<String, File> externalLocations =
                            StorageHelper.ExternalStorageHelper
                                    .getAllStorageLocations();
                    if (externalLocations != null) {
                        File sdCard = externalLocations.get("sdCard");
                        if (sdCard != null) {
                            String folderPathTmp =
                                    sdCard.getAbsolutePath()
                                    + File.separator + folderName;

                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                            }
                        }

                        if (folderPath == null) {
                            File externalSdCard =
                                    externalLocations.get("externalSdCard");
                            if (externalSdCard != null) {
                                String folderPathTmp = externalSdCard
                                                               .getAbsolutePath()
                                                       +
                                                       File.separator
                                                       + folderName;
                                boolean isFolder = Keys
                                                           .checkFolder(folderPathTmp);

                                if (isFolder) {
                                    folderPath = folderPathTmp;
                                }
                            }
                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    // Mount points come back in HashSet iteration order, so when several match,
                    // which one wins is not fixed.
                    HashSet<String> listPaths = ExternalMount
                                                        .getExternalMounts();
                    if (null != listPaths && listPaths.size() > 0) {
                        for (String path : listPaths) {
                            String folderPathTmp = path + File.separator
                                                   + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }

                        }
                    }
                }
            }

            /* Mount External */
            {
                if (folderPath == null) {
                    // Two more directory lists from ExternalMount follow, the second of which
                    // needs the Context.
                    String[] readList = ExternalMount.getStorageDirectories();
                    if (readList != null && readList.length > 0) {
                        for (String path : readList) {
                            String folderPathTmp = path + File.separator
                                                   + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }

                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    String[] readList =
                            ExternalMount.getStorageDirectories2(ctx);
                    if (readList != null && readList.length > 0) {
                        for (String path : readList) {
                            String folderPathTmp = path + File.separator
                                                   + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }

                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    // App-specific sources come next, starting with the Pictures directory in the
                    // app's external files area, which Android returns as null when shared storage
                    // is unavailable.
                    File file = ctx.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES);
                    if (file != null) {
                        String folderPathTmp = file.getAbsolutePath()
                                               + File.separator
                                               + folderName;

                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    // Internal app files directory, tried only after every external source.
                    File file = ctx.getFilesDir();
                    if (file != null) {
                        String folderPathTmp = file.getAbsolutePath()
                                               + File.separator
                                               + folderName;

                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    }
                }
            }

            {
                if (folderPath == null && Environment
                                                  .getDataDirectory() != null)
                {
                    // System data directory root, e.g. /data/Maps for folderName Maps.
                    String folderPathTmp =
                            Environment.getDataDirectory().getAbsolutePath()
                            +
                            File.separator + folderName;
                    boolean isFolder = Keys.checkFolder(folderPathTmp);

                    if (isFolder) {
                        folderPath = folderPathTmp;
                    }
                }
            }

            {
                if (folderPath == null) {
                    // Further candidates from ExternalSDCard: first a list of paths, then an array
                    // of storage directories.
                    List<String> tmpList = ExternalSDCard.getListPaths(ctx);
                    if (tmpList != null && tmpList.size() > 0) {
                        for (String path : tmpList) {
                            String folderPathTmp =
                                    path + File.separator + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }
                        }
                    }
                }
            }

            {

                if (folderPath == null) {
                    String[] tmpList =
                            ExternalSDCard.getStorageDirectories(ctx);
                    if (tmpList != null && tmpList.length > 0) {
                        for (String path : tmpList) {
                            String folderPathTmp =
                                    path + File.separator + folderName;
                            boolean isFolder = Keys.checkFolder(folderPathTmp);

                            if (isFolder) {
                                folderPath = folderPathTmp;
                                break;
                            }
                        }
                    }
                }
            }

            {
                if (folderPath == null) {
                    // Last resort: the external cache directory if the Context has one, otherwise
                    // the system download cache directory; only one of the two is ever tried.
                    if (ctx.getExternalCacheDir() == null) {
                        String folderPathTmp =
                                Environment.getDownloadCacheDirectory()
                                           .getAbsolutePath()
                                +
                                File.separator
                                + folderName;
                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    } else {
                        /* external cache dir */
                        String folderPathTmp =
                                ctx.getExternalCacheDir().getAbsolutePath()
                                + File.separator + folderName;
                        boolean isFolder = Keys.checkFolder(folderPathTmp);

                        if (isFolder) {
                            folderPath = folderPathTmp;
                        }
                    }
                }
            }

            // Nothing matched, so the method reports and returns null and leaves any saved path in
            // place.
            if (folderPath == null) {
                // send report error
                Keys.reportCrash(
                        "GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
                return folderPath;
            } else {
                // Only a folder found by the probes is saved; the early return of a valid saved
                // path skips this write.
                SharedPreferencesUtil.savePathImg(ctx, folderPath);
            }
        } catch (Exception e) {
            // An exception from any probe ends the search; it is reported and the method returns
            // the last folder assigned, if any.
            Keys.reportCrash(e);
        }

        return folderPath;
    }

    /**
     * Add new path to list path only if listPath isnot contain.
     *
     * @param path
     * @param listPath
     */
    static void addPath(String path, List<String> listPath) {
        // Skips null, empty and already present strings and keeps insertion order; comparison is
        // by String.equals, so /a and /a/ count as different paths.
        if (path != null &&
            path.length() != 0 && !listPath.contains(path))
        {
            listPath.add(path);
        }
    }

    /**
     * Removes the first equal entry only, which is enough for lists built with addPath because
     * they hold no duplicates.
     */
    static void removePath(String path, List<String> listPath) {
        if (listPath.contains(path)) {
            listPath.remove(path);
        }
    }

    /**
     * Get List
     *
     * @param ctx
     * @return
     */
    public static List<String> getListFilePathALL(Context ctx) {

        /* list ALL */
        List<String> listAll = new ArrayList<String>();

        // Collects bare roots with no folder name, in the same priority order that getFilePath1
        // probes; addPath drops duplicates, so a root reported by several sources keeps its
        // earliest position.
        try {
            /* 2 - list mount sd card */
            {
                String[] listM = ExternalMount.getPhysicalPaths();
                if (listM != null && listM.length > 0) {
                    for (String path : listM) {
                        addPath(path, listAll);
                    }
                }
            }

            // Read once and shared by the blocks below; a null value disables every block that
            // depends on primary storage.
            File esd = Environment.getExternalStorageDirectory();
            boolean isExternalStorageAvailable = esd != null;

            /* 3.1 - samsung */
            {
                /* 3 - check sdcard in samsung, LG,... phone */
                {
                    if (isExternalStorageAvailable &&
                        (Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase()
                                                                                             .contains("samsung")))
                    {
                        // Vendor-specific sibling and child guesses, e.g. esd /storage/emulated/0
                        // gives /storage/emulated/extSdCard and /storage/emulated/0/external_sd;
                        // whether they exist is not checked here.
                        String folderPathTmp = esd.getParent() + "/extSdCard";
                        addPath(folderPathTmp, listAll);

                        folderPathTmp = esd.getAbsolutePath()
                                        + "/external_sd";
                        addPath(folderPathTmp, listAll);
                    }
                }
            }

            /* 3.2 - public pictures directory */
            {
                if (Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) != null)
                {

                    String folderPathTmp =
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                                                                         )
                                       .getAbsolutePath();
                    addPath(folderPathTmp, listAll);
                }
            }

            {
                if (isExternalStorageAvailable) {
                    String folderPathTmp = esd.getAbsolutePath();
                    addPath(folderPathTmp, listAll);
                }
            }

            /* 4 - external storage path from StorageHelper */
            {
                if (isExternalStorageAvailable) {
                    // addPath ignores a null or empty result, so this source needs no extra check.
                    String ss = StorageHelper.getExternalStoragePath();
                    addPath(ss, listAll);
                }
            }

            /* 5 - readable folders under /storage/ */
            {

                // Same /storage/ scan as in getFilePath1, except that every readable directory
                // other than the primary storage path is added, not just the first.
                if (isExternalStorageAvailable) {
                    File fileS = new File("/storage/");
                    if (fileS != null) {
                        File[] fileList = fileS.listFiles();
                        if (fileList != null) {
                            for (File file : fileList) {
                                if (!file.getAbsolutePath().equalsIgnoreCase(
                                        esd.getAbsolutePath()) &&
                                    file.isDirectory() && file.canRead())
                                {
                                    String folderPathTmp =
                                            file.getAbsolutePath();

                                    addPath(folderPathTmp, listAll);
                                }
                            }
                        }
                    }
                }
            }

            /* 6 - available external in Android */
            {
                if (isExternalStorageAvailable) {
                    List<StorageUtils.StorageInfo> listSI =
                            StorageUtils.getStorageList();

                    if (listSI != null) {
                        for (StorageUtils.StorageInfo file : listSI) {

                            String folderPathTmp = file.path;

                            addPath(folderPathTmp, listAll);
                        }
                    }
                }
            }

            {
                // Unlike the earlier sources, this lookup and every block after it run even when
                // primary storage is null.
                Map<String, File> externalLocations = StorageHelper.ExternalStorageHelper
                                                              .getAllStorageLocations();
                if (externalLocations != null) {
                    File sdCard = externalLocations.get("sdCard");
                    if (sdCard != null) {
                        String folderPathTmp =
                                sdCard.getAbsolutePath();
                        addPath(folderPathTmp, listAll);
                    }

                    File externalSdCard = externalLocations.get("externalSdCard");
                    if (externalSdCard != null) {
                        String folderPathTmp =
                                externalSdCard.getAbsolutePath();

                        addPath(folderPathTmp, listAll);
                    }
                }
            }

            {
                HashSet<String> listPaths =
                        ExternalMount.getExternalMounts();
                if (null != listPaths && listPaths.size() > 0) {
                    for (String path : listPaths) {
                        addPath(path, listAll);
                    }
                }
            }

            {
                String[] readList = ExternalMount.getStorageDirectories();
                if (readList != null && readList.length > 0) {
                    for (String path : readList) {
                        addPath(path, listAll);
                    }
                }
            }

            {
                String[] readList = ExternalMount.getStorageDirectories2(ctx);
                if (readList != null && readList.length > 0) {
                    for (String path : readList) {
                        addPath(path, listAll);
                    }
                }
            }

            {
                File file = ctx.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES);
                if (file != null) {

                    String folderPathTmp = file.getAbsolutePath();

                    addPath(folderPathTmp, listAll);
                }
            }

            {
                File file = ctx.getFilesDir();
                if (file != null) {

                    String folderPathTmp = file.getAbsolutePath();

                    addPath(folderPathTmp, listAll);
                }
            }

            {
                if (Environment.getDataDirectory() != null) {
                    String folderPathTmp =
                            Environment.getDataDirectory().getAbsolutePath();

                    addPath(folderPathTmp, listAll);
                }
            }

            {
                List<String> tmpList = ExternalSDCard.getListPaths(ctx);
                if (tmpList != null && tmpList.size() > 0) {
                    for (String path : tmpList) {
                        addPath(path, listAll);
                    }
                }
            }

            {
                String[] tmpList = ExternalSDCard.getStorageDirectories(ctx);
                if (tmpList != null && tmpList.length > 0) {
                    for (String path : tmpList) {
                        addPath(path, listAll);
                    }
                }
            }

            {

                // Exactly one cache root is added: the external cache directory when present,
                // otherwise the download cache directory.
                if (ctx.getExternalCacheDir() == null) {
                    String folderPathTmp =
                            Environment.getDownloadCacheDirectory()
                                       .getAbsolutePath();
                    addPath(folderPathTmp, listAll);
                } else {
                    /* external cache dir */
                    String folderPathTmp =
                            ctx.getExternalCacheDir().getAbsolutePath();
                    addPath(folderPathTmp, listAll);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            // An OutOfMemoryError ends collection silently and other exceptions are reported; in
            // both cases the roots gathered so far are returned, so the list may be partial or
            // empty but is never null.
            Keys.reportCrash(e);
        }

        return listAll;
    }

    /**
     * Get List
     *
     * @param folderName Save files
     * @param ctx
     * @return
     */
    public static List<String> getListFilePathsOK(String folderName,
            Context ctx) {

        /* list ALL */
        List<String> listAll = getListFilePathALL(ctx);
        // Follows the input order, so the first entry is the highest-priority root whose folder
        // passes the check.
        List<String> listRs = new ArrayList<String>();
        try {
            for (String path : listAll) {
                // e.g. root /storage/emulated/0 and folderName Maps become
                // /storage/emulated/0/Maps.
                String folderPathTmp = path + File.separator + folderName;

                boolean isFolder = Keys.checkFolder(folderPathTmp);

                if (isFolder) {
                    addPath(folderPathTmp, listRs);
                }
            }

            // An empty result is reported but still returned, and getFilePath then finds no
            // candidates.
            if (listRs.size() == 0) {
                // send report error
                Keys.reportCrash(
                        "GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

        return listRs;
    }

    /**
     * AddBadPath
     *
     * @param path
     * @param ctx
     */
    public static void addBadPath(String path, Context ctx) {
        // Read-modify-write of the persisted set: a null, empty or already present path leaves the
        // contents unchanged, but the list is still written back.
        List<String> list = SharedPreferencesUtil.getList(ctx,
                "bad_path_list");
        addPath(path, list);
        SharedPreferencesUtil.saveList(ctx, "bad_path_list", list);
    }

    /**
     * removeBadPath
     *
     * @param path
     * @param ctx
     */
    public static void removeBadPath(String path, Context ctx)
    {
        try {
            List<String> list = SharedPreferencesUtil.getList(ctx,
                    "bad_path_list");
            // Writes back only when the path was actually present, so removing an unknown path
            // costs no preference commit.
            if (list != null && list.size() > 0) {
                if (list.contains(path)) {
                    list.remove(path);
                    SharedPreferencesUtil.saveList(ctx, "bad_path_list",
                            list);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * getBadPaths
     *
     * @param ctx
     * @return
     */
    public static List<String> getBadPaths(Context ctx) {
        // Order follows the stored HashSet, not the order in which paths were added.
        return SharedPreferencesUtil.getList(ctx,
                "bad_path_list");
    }

    /**
     * 1. Use Try/catch when save images<br/>
     * 2. Use Try/catch When check file is existed<br/>
     * 3. Use Try/catch When delete files<br/>
     *
     * @param pathSaved
     * @param bm
     * @return
     */
    public static boolean saveImageTestPath(Context ctx, String pathSaved,
            Bitmap bm)
    {
        // Stays false unless the whole write completes; a null bitmap returns false before any
        // file is touched.
        boolean rs = false;
        if (bm == null) {
            return false;
        }

        try {
            // Uses the fixed name foo_test.png, so each probe replaces the previous one in that
            // folder; findBestSdCardPath deletes it after a success.
            String pathTest = pathSaved + File.separator + "foo_test.png";
            File f = new File(pathTest);
            // The delete result is not checked; FileOutputStream opens without append and
            // overwrites an existing file anyway.
            if (f.exists()) {
                f.delete();
                f = new File(pathTest);
            }

            // Throws if the folder is missing or not writable, and the outer catch then reports it
            // and leaves the result false.
            FileOutputStream outStream = new FileOutputStream(f);

            try {
                // Quality 100 has no effect for PNG, which is lossless.
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                outStream.flush();
            } finally {
                // Closed in finally so a failed compress or flush does not leak the stream; the
                // exception still reaches the outer catch.
                outStream.close();
            }

            rs = true;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

        return rs;
    }

    /**
     * Decodes the launcher icon as a test bitmap; returns null on failure.
     *
     * @param ctx
     * @return
     */
    public static Bitmap getBmTest(Context ctx) {
        Bitmap bm = null;
        try {
            // Both OutOfMemoryError and other exceptions are swallowed without a crash report,
            // leaving bm null.
            bm = BitmapFactory.decodeResource(ctx.getResources(),
                    R.mipmap.ic_launcher);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

        return bm;
    }

    /**
     * Find new path to save image
     *
     * @param pathBad
     * @param ctx
     * @return
     */
    public static String findBestSdCardPath(Context ctx, String pathBad) {
        // Returns null when no candidate accepts the test image, including when the test bitmap
        // cannot be decoded, because saveImageTestPath then returns false for every path.
        String rs = null;
        try {
            // Candidates are checked folders with a fixed folder name, in priority order from
            // getListFilePathsOK.
            List<String> list =
                    HelperPath.getListFilePathsOK("CoC_Maps", ctx);
            // Starts empty, so with a null pathBad no path is excluded, not even paths recorded as
            // bad earlier.
            List<String> listNot = new ArrayList<String>();
            Bitmap bm = getBmTest(ctx);

            if (pathBad != null) {
                // The bad path is persisted before the exclusion list is read, so this call
                // excludes it along with every earlier bad path.
                addBadPath(pathBad, ctx);

                listNot = HelperPath.getBadPaths(ctx);
            }

            for (String path : list) {
                // Exact string match, so a bad path recorded with different spelling, such as a
                // trailing separator, is not skipped.
                if (listNot.contains(path)) {
                    continue;
                }

                // The real write is the test here, going beyond the folder check already applied
                // by getListFilePathsOK.
                boolean isSaved = saveImageTestPath(ctx, path, bm);
                if (isSaved) {
                    // The first writable folder becomes the saved image path that getFilePath and
                    // getFilePath1 read, and the probe file is deleted before leaving the loop.
                    SharedPreferencesUtil.savePathImg(ctx, path);
                    rs = path;

                    Keys.deleteFile(rs + File.separator + "foo_test.png");

                    break;
                }

            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            // Reported exceptions leave rs at null unless a path was already chosen.
            Keys.reportCrash(e);
        }

        return rs;
    }
}
