/*
 * Static wrappers around Android SharedPreferences that read and write strings, booleans and
 * string lists, mostly in the app-wide default preferences and, for the methods ending in 2, in
 * the calling Activity's private preferences. Every write uses commit, so it completes
 * synchronously and returns whether it succeeded. Most methods catch exceptions, report them
 * through Keys.reportCrash and return a fallback value. The last four methods bind fixed keys for
 * the saved image folder path used by HelperPath and for a remove-ads flag.
 */
package com.melratix.coc.guide.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPreferencesUtil {
    /**
     * To avoid instance
     */
    private SharedPreferencesUtil() {}

    /**
     * Returns null when the key is absent but an empty string after a caught exception, so callers
     * can meet two different no-value results.
     */
    public static String getStr(Context context, String key) {
        String rs = null;
        try {
            SharedPreferences sharedPref = PreferenceManager
                                                   .getDefaultSharedPreferences(context);

            if (sharedPref != null) {
                rs = sharedPref.getString(key, null);
            }
            return rs;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

        return "";
    }

    public static boolean saveStr(Context context, String key, String value) {
        boolean rs = false;

        try {
            SharedPreferences sharedPref = PreferenceManager
                                                   .getDefaultSharedPreferences(context);

            // A null or empty key is refused and yields false without writing; a null value goes
            // to putString, which Android treats as removing the key.
            if (sharedPref != null && !TextUtils.isEmpty(key)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(key, value);
                rs = editor.commit();

            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return rs;
    }

    public static void saveStr2(Context ctx, String key, String value) {
        try {
            // The cast needs an Activity context; any other context throws ClassCastException,
            // which is caught and reported, so nothing is saved. These preferences belong to that
            // Activity and are separate from the default preferences used elsewhere here.
            SharedPreferences sharedPref = ((Activity) ctx).getPreferences(
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    public static String getStr2(Context ctx, String key) {
        try {
            SharedPreferences sharedPref = ((Activity) ctx).getPreferences(
                    Context.MODE_PRIVATE);

            // Null when the key is absent; the empty string below is returned only after a caught
            // exception, such as a non-Activity context.
            return sharedPref.getString(key, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

        return "";
    }

    public static boolean saveBool(Context ctx, String key, boolean value) {
        boolean rs = false;

        try {
            SharedPreferences sharedPref = PreferenceManager
                                                   .getDefaultSharedPreferences(ctx);

            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(key, value);
                rs = editor.commit();

            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return rs;
    }

    public static boolean getBool(Context ctx, String key, boolean defVal) {
        boolean rs = defVal;
        // Unlike the other methods there is no try/catch here, so any exception from the
        // preferences reaches the caller.
        SharedPreferences sharedPref = PreferenceManager
                                               .getDefaultSharedPreferences(ctx);

        if (sharedPref != null) {
            rs = sharedPref.getBoolean(key, defVal);
        }
        return rs;
    }

    /**
     * Save list
     *
     * @param ctx
     * @param key
     * @param list
     * @return
     */
    public static boolean saveList(Context ctx, String key,
            List<String> list) {
        try {
            // Copying into a HashSet drops duplicates and order; a null list throws here, and the
            // exception is caught and reported with a false result.
            Set<String> set = new HashSet<String>(list);
            SharedPreferences sharedPref = PreferenceManager
                                                   .getDefaultSharedPreferences(
                                                           ctx);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putStringSet(key, set);
                return editor.commit();
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return false;
    }

    /**
     * Get list
     *
     * @param ctx
     * @param key
     * @return
     */
    public static List<String> getList(Context ctx, String key) {
        Set<String> rs = new HashSet<String>();
        List<String> rs2 = new ArrayList<String>();

        try {
            SharedPreferences sharedPref = PreferenceManager
                                                   .getDefaultSharedPreferences(
                                                           ctx);
            if (sharedPref != null) {
                // The set returned by getStringSet must not be modified, so its contents are
                // copied into a new list that callers may change; an absent key yields the empty
                // default.
                rs = sharedPref.getStringSet(key, rs);

            }

            rs2.addAll(rs);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

        return rs2;
    }

    public static void savePathImg(Context ctx, String path) {
        // Stores the image folder path under a fixed key; an empty string is stored as is, which
        // is how HelperPath clears a stale path.
        saveStr(ctx, "folder_img_path", path);
    }

    public static String getPathImg(Context ctx) {
        return getStr(ctx, "folder_img_path");
    }

    public static void setRemoveAds(Context ctx, boolean isRemove) {
        saveBool(ctx, "key_remove_ads_clash_wp", isRemove);
    }

    public static boolean getRemoveAds(Context ctx) {
        // Defaults to false when the flag was never saved.
        return getBool(ctx, "key_remove_ads_clash_wp", false);
    }

}
