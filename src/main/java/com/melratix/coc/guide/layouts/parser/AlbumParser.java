/*
 * Fetches the albums of one category from the photo API with a blocking OkHttp call. It keeps the
 * last list it received in Global.listAlbums, and listAlbumsCatId records which category that list
 * belongs to. Later calls for the same category are served from that cache without a request.
 */
package com.melratix.coc.guide.layouts.parser;

import com.google.gson.Gson;
import com.melratix.coc.guide.common.Global;
import com.melratix.coc.guide.layouts.models.APIResponse;
import com.melratix.coc.guide.layouts.models.Album;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AlbumParser {
    /**
     * Shared across calls so OkHttp can reuse its connections.
     */
    static OkHttpClient client = new OkHttpClient();
    // The category whose albums Global.listAlbums holds.
    static int listAlbumsCatId;

    public static List<Album> getListAlbumByCatId(int catId) {
        List<Album> list = new ArrayList<>();

        // A cache hit needs a non-empty list and a matching category. On a hit the caller gets the
        // cached object itself, so changing the returned list changes Global.listAlbums.
        if (Global.listAlbums != null && Global.listAlbums.size() > 0 && listAlbumsCatId == catId) {
            list = Global.listAlbums;
        } else {
            String url = "http://photo-api.example/PhotoApi/getListAlbumsByCatId";
            try {
                HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
                httpBuider.addQueryParameter("catId", catId + "");

                Request request = new Request.Builder().url(httpBuider.build()).build();
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                Gson gson = new Gson();
                APIResponse rs = gson.fromJson(json, APIResponse.class);
                // Only a non-null AlbumList replaces the cache. On a null list or any caught
                // failure the cache is left as it was, and the caller gets a new empty list. An
                // empty AlbumList is stored, but because of the size check above it is fetched
                // again on the next call.
                if (rs.AlbumList != null) {
                    list = rs.AlbumList;
                    Global.listAlbums = list;
                    listAlbumsCatId = catId;
                }

            } catch (Exception | OutOfMemoryError e) {

            }
        }


        return list;
    }
}
