/*
 * Holds the custom permission name strings for cloud-to-device messages and push message receipt.
 */
package com.dravevo.enterplorer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cofocoko.ssl.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.cofocoko.ssl.permission.MIPUSH_RECEIVE";
  }
}
