/*
 * Mutable record of name, file name, code and isSection, defaulting to empty strings, 0 and false.
 */
package com.melratix.coc.guide.models;

public class GemModel {
    public String Name = "";
    public String FileName = "";
    public int Code = 0;
    public boolean isSection = false;
}
