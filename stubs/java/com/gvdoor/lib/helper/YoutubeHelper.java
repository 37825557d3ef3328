// Stand-in for the com.gvdoor.lib.helper library (the maker's helper library, not served by any
// reachable registry): YoutubeHelper, only the members the app calls, written from the callers.
package com.gvdoor.lib.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YoutubeHelper {

    /** The video id of a watch?v=, youtu.be/, embed/ or /v/ link, or the text itself as a bare id. */
    private static String getYoutubeId(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        String[] marks = new String[]{"?v=", "&v=", "youtu.be/", "/embed/", "/v/"};
        for (String m : marks) {
            int i = s.indexOf(m);
            if (i >= 0) {
                s = s.substring(i + m.length());
                break;
            }
        }
        int end = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '?' || c == '&' || c == '#' || c == '/') {
                end = i;
                break;
            }
        }
        return s.substring(0, end);
    }

    /** Thumbnail URL of the video, full size ("0.jpg"). */
    public static String getThumbYoutube(String url) {
        return getThumbYoutube(url, 0);
    }

    /** Thumbnail URL; quality below 0 gives hqdefault, 0..3 the numbered images, others mqdefault. */
    public static String getThumbYoutube(String url, int quality) {
        String name;
        if (quality < 0) {
            name = "hqdefault";
        } else if (quality <= 3) {
            name = String.valueOf(quality);
        } else {
            name = "mqdefault";
        }
        return "https://img.youtube.com/vi/" + getYoutubeId(url) + "/" + name + ".jpg";
    }

    /** Opens the video in the YouTube app when one handles it, otherwise the web page. */
    public static void launchYoutube1(Context context, String url) {
        String id = getYoutubeId(url);
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        if (!(context instanceof Activity)) {
            app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (app.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(app);
            } else {
                context.startActivity(web);
            }
        } catch (ActivityNotFoundException e) {
            // nothing can show the video
        }
    }
}
