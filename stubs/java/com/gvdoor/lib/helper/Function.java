// Stand-in for the com.gvdoor.lib.helper library (the maker's helper library, not served by any
// reachable registry): Function, only the members the app calls, written from the callers.
package com.gvdoor.lib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Function {

    /** Screen width in px. */
    public static int getScreenW1(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Screen height in px. */
    public static int getScreenH1(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Short count: 999 -> "999", 1200 -> "1.2k", 1500000 -> "1.5m" (one decimal, cut, ".0" dropped). */
    public static String coolFormat2(int n) {
        if (n < 1000) {
            return String.valueOf(n);
        }
        String[] units = new String[]{"k", "m", "b"};
        long div = 1000L;
        int u = 0;
        while (u < units.length - 1 && n >= div * 1000L) {
            div *= 1000L;
            u++;
        }
        long tenths = (n * 10L) / div;
        String s = (tenths % 10 == 0) ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return s + units[u];
    }

    /** A tag or other value as int; 0 when null or not a number. */
    public static int getInt(Object o) {
        if (o == null) {
            return 0;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Decodes the picture behind a file path, file:// or content:// Uri; null on failure. */
    public static Bitmap getBitmapFromFileOp(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Grouped number: 1234 -> "1,234", 1234.5 -> "1,234.5", 11 -> "11". */
    public static String getDoubleStringFormat(double number) {
        DecimalFormat f = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return f.format(number);
    }
}
