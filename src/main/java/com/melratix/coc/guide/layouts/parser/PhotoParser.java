/*
 * Wraps the photo API endpoints in blocking static calls. Each call builds a request, runs it on
 * the shared OkHttp client, reads the body as a string and lets Gson decode it into APIResponse.
 * List calls return its PhotoList, or an empty list when the request or parse fails or no list
 * came back. Single-result calls return the APIResponse itself, or null on failure. isVideo and
 * getPicPhoto decide how a Photo is shown: a picture is preferred, and a YouTube fromUrl is the
 * fallback.
 */
package com.melratix.coc.guide.layouts.parser;

import com.google.gson.Gson;
import com.gvdoor.lib.helper.YoutubeHelper;
import com.melratix.coc.guide.common.Keys;
import com.melratix.coc.guide.layouts.models.APIResponse;
import com.melratix.coc.guide.layouts.models.Photo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PhotoParser {
    /**
     * One client serves every request in this class so that OkHttp can pool its connections.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * A post counts as video only when it has no picture and its fromUrl contains "youtube.com".
     * Any non-empty picture makes it a photo, which matches the order used in getPicPhoto.
     */
    public static boolean isVideo(Photo post) {
        return (post.picture == null || post.picture.length() == 0) && post.fromUrl != null && post.fromUrl.contains("youtube.com");
    }

    /**
     * Returns an empty string when there is neither a picture nor a YouTube fromUrl, so callers
     * get a non-null value in every case.
     */
    public static String getPicPhoto(Photo post) {
        String imgUrl = "";
        if (post.picture != null && post.picture.length() != 0) {
            // A relative name is appended to the album's folder. For example, picture "a.jpg" in
            // album 7 becomes Keys.getFolderPhoto(7) + "a.jpg". Both http and https values are
            // used as they are.
            if (post.picture != null && !post.picture.startsWith("http")) {
                imgUrl = Keys.getFolderPhoto(post.albumId) + post.picture;
            } else if (post.picture != null && post.picture.startsWith("http")) {
                imgUrl = post.picture;
            }
        } else if (post.fromUrl != null && post.fromUrl.contains("youtube.com")) {
            // With no picture, the thumbnail comes from YoutubeHelper for the linked video.
            imgUrl = YoutubeHelper.getThumbYoutube(post.fromUrl, -1);
        }

        return imgUrl;
    }

    /**
     * All three ids are sent even when they are zero, unlike getListPhotoAll, which leaves out ids
     * that are not positive.
     */
    public static List<Photo> getListPhotosAuto(int catTypeId, int categoryId, int albumId) {
        List<Photo> list = new ArrayList<>();
        try {
            String url = "http://photo-api.example/PhotoApi/getListPhotosAutoComplete";

            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("catTypeId", catTypeId + "")
                    .addQueryParameter("categoryId", categoryId + "")
                    .addQueryParameter("albumId", albumId + "");

            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            // If Gson gets an empty body it returns null. Reading PhotoList then throws, and that
            // exception also ends in the catch, so the caller gets an empty list.
            APIResponse rs = gson.fromJson(json, APIResponse.class);
            if (rs.PhotoList != null) {
                list = rs.PhotoList;
            }
        } catch (Exception | OutOfMemoryError e) {

        }

        return list;
    }

    /**
     * Sends the four values as query parameters to the random-photo endpoint. The top value goes
     * to the server unchanged, and the method sets no limit of its own on the size of the reply.
     */
    public static List<Photo> getListPhotoRandom(int photoId, int albumId, int catId, int top) {
        List<Photo> list = new ArrayList<>();
        try {
            String url = "http://photo-api.example/PhotoApi/getListPhotoRandoms2";

            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("photoId", photoId + "")
                    .addQueryParameter("albumId", albumId + "")
                    .addQueryParameter("catId", catId + "")
                    .addQueryParameter("top", top + "");

            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            APIResponse rs = gson.fromJson(json, APIResponse.class);
            if (rs.PhotoList != null) {
                list = rs.PhotoList;
            }
        } catch (Exception | OutOfMemoryError e) {

        }

        return list;
    }

    /**
     * Returns the whole reply rather than a list, so whichever single-object, flag and
     * neighbour-id fields the server fills remain available. The result is null on any caught
     * failure, so callers must check it before use.
     */
    public static APIResponse getPhotoById(int photoId, String deviseNumber) {
        String url = "http://photo-api.example/PhotoApi/getPhotoById";
        APIResponse rs = null;
        try {
            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("photoId", photoId + "")
                    .addQueryParameter("deviseNumber", deviseNumber);

            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            rs = gson.fromJson(json, APIResponse.class);
        } catch (Exception | OutOfMemoryError e) {

        }
        return rs;
    }

    /**
     * Sends photoId and deviseNumber in the query string of a GET request. Appending "" turns a
     * null deviseNumber into the text "null".
     */
    public static APIResponse votePhoto(int photoId, String deviseNumber) {
        String url = "http://photo-api.example/PhotoApi/votePhoto";
        APIResponse rs = null;
        try {
            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("photoId", photoId + "").addQueryParameter("deviseNumber", deviseNumber + "");
            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            rs = gson.fromJson(json, APIResponse.class);
        } catch (Exception | OutOfMemoryError e) {

        }
        return rs;
    }

    /**
     * Reports a download with a POST form that carries only photoId and no device value. Returns
     * null on failure.
     */
    public static APIResponse updateDownload(int photoId) {
        String url = "http://photo-api.example/PhotoApi/updateDownload";
        APIResponse rs = null;
        try {
            RequestBody formBody = new FormBody.Builder().add("photoId", photoId + "").build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            rs = gson.fromJson(json, APIResponse.class);
        } catch (Exception | OutOfMemoryError e) {

        }
        return rs;
    }

    /**
     * Sends photoId and deviseNumber as a POST form body instead of query parameters. Returns null
     * on any caught failure.
     */
    public static APIResponse favoritePhoto(int photoId, String deviseNumber) {
        String url = "http://photo-api.example/PhotoApi/favoritePhoto";
        APIResponse rs = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("photoId", photoId + "")
                    .add("deviseNumber", deviseNumber)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            rs = gson.fromJson(json, APIResponse.class);
        } catch (Exception | OutOfMemoryError e) {

        }
        return rs;
    }

    /**
     * Paging and sorting parameters are always sent. The three filters are optional, and each is
     * added only when its value is positive.
     */
    public static List<Photo> getListPhotoAll(int sortType, int pageIndex, int pageSize, int albumId, int categoryId, int catTypeId) {
        List<Photo> list = new ArrayList<>();
        try {
            String url = "http://photo-api.example/PhotoApi/getListPhotoByAll";
            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("sortType", sortType + "")
                    .addQueryParameter("pageSize", pageSize + "")
                    .addQueryParameter("pageIndex", pageIndex + "");
            // A value of zero or less leaves the filter out of the request. For example, albumId
            // 0, categoryId 5 and catTypeId 0 send only categoryId=5 along with the paging values.
            if (albumId > 0) {
                httpBuider.addQueryParameter("albumId", albumId + "");
            }
            if (categoryId > 0) {
                httpBuider.addQueryParameter("categoryId", categoryId + "");
            }
            if (catTypeId > 0) {
                httpBuider.addQueryParameter("catTypeId", catTypeId + "");
            }

            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            APIResponse rs = gson.fromJson(json, APIResponse.class);
            if (rs.PhotoList != null) {
                list = rs.PhotoList;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        return list;
    }


    /**
     * Pages through the favourites of one device, with an optional catTypeId filter. Returns an
     * empty list on failure or when no PhotoList comes back.
     */
    public static List<Photo> getListPhotosFavorites(String deviseNumber, int pageIndex, int pageSize, int catTypeId) {
        List<Photo> list = new ArrayList<>();
        try {
            String url = "http://photo-api.example/PhotoApi/getListPhotosFavorites";
            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("deviseNumber", deviseNumber + "")
                    .addQueryParameter("pageIndex", pageIndex + "")
                    .addQueryParameter("pageSize", pageSize + "");

            // A catTypeId of zero or less sends no filter, so favourites of every type come back.
            if (catTypeId > 0)
                httpBuider.addQueryParameter("catTypeId", catTypeId + "");


            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            APIResponse rs = gson.fromJson(json, APIResponse.class);
            if (rs.PhotoList != null) {
                list = rs.PhotoList;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        return list;
    }


    /**
     * Same paging as getListPhotosFavorites, but it calls a separate endpoint that filters by
     * catId.
     */
    public static List<Photo> getListPhotosFavoritesByCat(String deviseNumber, int pageIndex, int pageSize, int catId) {
        List<Photo> list = new ArrayList<>();
        try {
            String url = "http://photo-api.example/PhotoApi/getListPhotosFavoritesByCat";
            HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
            httpBuider.addQueryParameter("deviseNumber", deviseNumber + "")
                    .addQueryParameter("pageIndex", pageIndex + "")
                    .addQueryParameter("pageSize", pageSize + "");

            // A catId of zero or less leaves out the catId parameter.
            if (catId > 0)
                httpBuider.addQueryParameter("catId", catId + "");


            Request request = new Request.Builder().url(httpBuider.build()).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            Gson gson = new Gson();
            APIResponse rs = gson.fromJson(json, APIResponse.class);
            if (rs.PhotoList != null) {
                list = rs.PhotoList;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        return list;
    }

}
