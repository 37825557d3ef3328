package com.melratix.coc.guide.common;

import android.graphics.Bitmap;

import com.melratix.coc.guide.layouts.DetailActivity;
import com.melratix.coc.guide.layouts.models.Album;
import com.melratix.coc.guide.layouts.models.Photo;

import java.util.List;

/**
 * State shared between screens for the life of the process.
 */
public class Global {
    /**
     * Items opened so far; the interstitial and promotion checks in Keys count on it.
     */
    public static int ViewItemCount = 0;
    /**
     * Albums cached by AlbumParser.
     */
    public static List<Album> listAlbums;
    /**
     * The picture DetailActivity hands to ImageActivity.
     */
    public static Bitmap bitmapPhoto;
    /**
     * The DetailActivity that opened ImageActivity.
     */
    public static DetailActivity form;
    public static Photo photo;

    private Global() {}
}
