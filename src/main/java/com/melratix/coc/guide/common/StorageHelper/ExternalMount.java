package com.melratix.coc.guide.common.StorageHelper;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Storage roots found from mount points, the mount table, the storage environment variables and
 * the app's external folders. Only folders that exist are returned; nothing is created.
 */
public class ExternalMount {

    /**
     * Mount points memory cards are known to use on various phones.
     */
    static final String[] KNOWN_PATHS = {
            "/storage/sdcard1",
            "/storage/extSdCard",
            "/storage/ext_sd",
            "/storage/external_SD",
            "/storage/removable/sdcard1",
            "/mnt/extSdCard",
            "/mnt/external_sd",
            "/mnt/sdcard/external_sd",
            "/mnt/media_rw/sdcard1",
            "/removable/microsd"
    };

    /**
     * File systems memory cards are mounted with.
     */
    static final String[] CARD_FILE_SYSTEMS = {"vfat", "exfat", "sdcardfs", "fuse"};

    /**
     * The known card mount points that exist as folders.
     */
    public static String[] getPhysicalPaths() {
        List<String> rs = new ArrayList<>();
        for (String path : KNOWN_PATHS) {
            if (isFolder(path)) {
                rs.add(path);
            }
        }
        return rs.toArray(new String[rs.size()]);
    }

    /**
     * Mount points from /proc/mounts with a memory-card file system, under /storage/ or /mnt/.
     * Secure and app-container mounts are left out. Empty when the table can't be read.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> rs = new HashSet<>();
        for (String line : readLines("/proc/mounts")) {
            // device, mount point, file system type, options...
            String[] parts = line.split("\\s+");
            if (parts.length < 3) {
                continue;
            }
            String mountPoint = parts[1];
            String type = parts[2].toLowerCase();
            if (!isCardFileSystem(type) || !isStorageMount(mountPoint)) {
                continue;
            }
            String lower = mountPoint.toLowerCase();
            if (lower.contains("asec") || lower.contains("obb") || lower.contains("secure")) {
                continue;
            }
            if (isFolder(mountPoint)) {
                rs.add(mountPoint);
            }
        }
        return rs;
    }

    static boolean isCardFileSystem(String type) {
        for (String fs : CARD_FILE_SYSTEMS) {
            if (type.equals(fs) || type.startsWith(fs + ".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Roots named by the storage environment variables: EXTERNAL_STORAGE, every entry of
     * SECONDARY_STORAGE, and EMULATED_STORAGE_TARGET with the user folder (for example
     * /storage/emulated/0). Only existing folders.
     */
    public static String[] getStorageDirectories() {
        List<String> rs = new ArrayList<>();
        try {
            String external = System.getenv("EXTERNAL_STORAGE");
            String secondary = System.getenv("SECONDARY_STORAGE");
            String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");

            if (!TextUtils.isEmpty(emulatedTarget)) {
                // the user folder is the last part of the primary storage path when it is a
                // number
                String userId = "";
                File esd = Environment.getExternalStorageDirectory();
                if (esd != null && TextUtils.isDigitsOnly(esd.getName()) && esd.getName().length() > 0) {
                    userId = esd.getName();
                }
                addFolder(TextUtils.isEmpty(userId) ? emulatedTarget
                        : emulatedTarget + File.separator + userId, rs);
            } else if (!TextUtils.isEmpty(external)) {
                addFolder(external, rs);
            }

            if (!TextUtils.isEmpty(secondary)) {
                for (String path : secondary.split(File.pathSeparator)) {
                    addFolder(path, rs);
                }
            }
        } catch (Exception e) {
        }
        return rs.toArray(new String[rs.size()]);
    }

    /**
     * Roots of the app's external folders on every volume: the part of each path before
     * "/Android/data".
     */
    public static String[] getStorageDirectories2(Context ctx) {
        List<String> rs = new ArrayList<>();
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(ctx, null);
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    int index = path.lastIndexOf("/Android/data");
                    if (index > 0) {
                        addFolder(path.substring(0, index), rs);
                    }
                }
            }
        } catch (Exception e) {
        }
        return rs.toArray(new String[rs.size()]);
    }

    static void addFolder(String path, List<String> list) {
        if (isFolder(path) && !list.contains(path)) {
            list.add(path);
        }
    }

    /**
     * Mount points under /storage/ or /mnt/, where Android mounts user storage.
     */
    static boolean isStorageMount(String mountPoint) {
        return mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/");
    }

    /**
     * The lines of a text file such as /proc/mounts; none when it can't be read.
     */
    static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return lines;
    }

    static boolean isFolder(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }
}
