/*
 * Holds the full name of the app's MAPS_RECEIVE permission as a constant.
 */
package com.elnotia.kolportazpojemnikow;

public final class Manifest {

  public static final class permission {
    
    public static final java.lang.String MAPS_RECEIVE
      = "com.elnotia.kolportazpojemnikow.permission.MAPS_RECEIVE";
  }
}
