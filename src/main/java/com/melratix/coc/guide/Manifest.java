/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.melratix.coc.guide;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.melratix.coc.guide.permission.C2D_MESSAGE";
  }
}
