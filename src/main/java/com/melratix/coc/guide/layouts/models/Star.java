/*
 * Plain record for one star entry, filled by Gson from StarList or the single Star field.
 */
package com.melratix.coc.guide.layouts.models;

public class Star {
    public int id;
    public String name;
    public String des;
    public String thumb;
    public String picture;
    public int albumCount;
    public int voteCount;
    public int viewCount;
}
