/*
 * Holds two custom permission name strings as constants in a nested `permission` class.
 */
package com.allator.pro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.allator.pro.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "com.allator.pro.permission.MAPS_RECEIVE";
  }
}
