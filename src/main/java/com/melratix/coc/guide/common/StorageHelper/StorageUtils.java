package com.melratix.coc.guide.common.StorageHelper;


import java.io.File;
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

        for (String line : ExternalMount.readLines("/proc/mounts")) {
            if (!line.startsWith("/dev/block/vold/")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            String mountPoint = parts[1];
            if (ExternalMount.isStorageMount(mountPoint) && ExternalMount.isFolder(mountPoint)
                    && !paths.contains(mountPoint)) {
                paths.add(mountPoint);
            }
        }

        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
