/*
 * Mutable record of name, id, image resource id, des and packageName, with no defaults set.
 */
package com.melratix.coc.guide.models;

public class HomeItem {
    public String name;
    public int id;
    public int imgResId;
    public String des;
    public String packageName;
}
