package com.melratix.coc.guide.common.StorageHelper;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Primary external storage, and storage locations from the vold configuration.
 */
public class StorageHelper {

    /**
     * The primary external storage folder when it is mounted (also read-only), else null.
     */
    public static String getExternalStoragePath() {
        try {
            String state = Environment.getExternalStorageState();
            File esd = Environment.getExternalStorageDirectory();
            if (esd != null && (Environment.MEDIA_MOUNTED.equals(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                return esd.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static class ExternalStorageHelper {

        static final String VOLD_FSTAB = "/system/etc/vold.fstab";

        /**
         * "sdCard": the primary external storage folder; "externalSdCard": the first other card
         * named by the "dev_mount" lines of /system/etc/vold.fstab. Only existing folders are
         * put in; the map may be empty.
         */
        public static Map<String, File> getAllStorageLocations() {
            Map<String, File> map = new HashMap<>();
            String primary = getExternalStoragePath();
            if (primary != null && new File(primary).isDirectory()) {
                map.put("sdCard", new File(primary));
            }

            for (String line : ExternalMount.readLines(VOLD_FSTAB)) {
                // dev_mount <label> <mount point>[:<partition>] <part> <sysfs path...>
                line = line.trim();
                if (!line.startsWith("dev_mount")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                String mountPoint = parts[2];
                if (mountPoint.contains(":")) {
                    mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                }
                File folder = new File(mountPoint);
                if (folder.isDirectory() && !mountPoint.equals(primary)) {
                    map.put("externalSdCard", folder);
                    break;
                }
            }
            return map;
        }
    }
}
