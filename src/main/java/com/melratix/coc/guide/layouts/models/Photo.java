/*
 * Record for one photo or video entry decoded by Gson from the photo API. Besides its data fields
 * it can carry its own PhotoList and neighbour ids.
 */
package com.melratix.coc.guide.layouts.models;

import com.gvdoor.lib.helper.Helper;

import java.util.List;

public class Photo {
    public int id;
    public String picture;
    public String name;
    public String picDes;
    public String des;
    public String desLong;
    public String fromUrl;
    public int albumId;
    public int categoryId;
    public int parentId;
    public int voteCount;
    public int viewCount;
    public int downCount;
    public int nextId;
    public int prevId;
    public List<Photo> PhotoList;

    /**
     * Uses "Map #" plus the id when Helper.isNullOrEmpty reports the name empty. For example, id
     * 42 with no name gives "Map #42".
     */
    public String getName() {
        if (Helper.isNullOrEmpty(this.name)) {
            return "Map #" + this.id;
        } else {
            return name;
        }
    }
}
