package com.melratix.coc.guide.common.StorageHelper;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes: the primary external storage, then the volumes vold mounted (block devices
 * under /dev/block/vold/ in /proc/mounts).
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * Existing volume roots, the primary one first (when mounted). Vold mounts count only under
     * /storage/ or /mnt/.
     */
    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        String primary = StorageHelper.getExternalStoragePath();
        if (primary != null && new File(primary).isDirectory()) {
            paths.add(primary);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("/dev/block/vold/")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                String mountPoint = parts[1];
                if ((mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/"))
                        && new File(mountPoint).isDirectory() && !paths.contains(mountPoint)) {
                    paths.add(mountPoint);
                }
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

        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
