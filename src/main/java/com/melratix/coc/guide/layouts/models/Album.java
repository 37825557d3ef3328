/*
 * Plain record for one album, filled by Gson from the AlbumList of an API reply.
 */
package com.melratix.coc.guide.layouts.models;

public class Album {
    public int id;
    public String name;
    public String des;
    public String thumb;
    public String picture;
    public int starId;
    public int categoryId;
    public int photoCount;
    public int voteCount;
    public int viewCount;
}
