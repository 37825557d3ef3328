// Stand-in for the com.gvdoor.lib.helper library (the maker's helper library, not served by any
// reachable registry): Helper, only the members the app calls, written from the callers.
package com.gvdoor.lib.helper;

import android.content.Context;
import android.widget.Toast;

public class Helper {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Shows the message as a long toast (the callers pass notices and errors). */
    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    /** isShort: true for the quick confirmations (like/favourite), a short toast. */
    public static void showToast(Context context, String message, boolean isShort) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
