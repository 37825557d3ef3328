/*
 * Plain record for one category, filled by Gson from the CatList of a reply.
 */
package com.melratix.coc.guide.layouts.models;

public class Category {
    public int id;
    public String name;
    public String picture;
    public String thumb;
    public int albumCount;
    public int sortId;
    public int parentId;
}
