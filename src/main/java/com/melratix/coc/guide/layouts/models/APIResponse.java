/*
 * Holds one decoded reply from the photo API, which Gson fills by matching field names to JSON
 * keys. Callers read whichever list, single object, flag or neighbour id their endpoint supplies.
 */
package com.melratix.coc.guide.layouts.models;

import java.util.List;

public class APIResponse {
    public Boolean Success;
    public Boolean isFavorite;
    public Boolean isVote;
    public String errors;
    public List<Category> CatList;
    public List<Album> AlbumList;
    public List<Photo> PhotoList;
    public List<Star> StarList;
    public Star Star;
    public Album Album;
    public Photo Photo;
    public int prevId;
    public int nextId;

    /**
     * Gson runs this no-argument constructor, so keys missing from the reply keep these defaults:
     * false flags, an empty errors string, null lists and objects, zero ids.
     */
    public APIResponse() {
        Success = false;
        isFavorite = false;
        isVote = false;
        errors = "";
        CatList = null;
        AlbumList = null;
        PhotoList = null;
        StarList = null;
        Star = null;
        Album = null;
        Photo = null;
        prevId = 0;
        nextId = 0;
    }
}
