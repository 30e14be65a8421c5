/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.dorvitra.yuewangmusic;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dorvitra.yuewangmusic.permission.JPUSH_MESSAGE";
  }
}
