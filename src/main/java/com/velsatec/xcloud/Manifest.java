package com.velsatec.xcloud;

/* Wrapper class that exposes the Manifest attributes as constants.
 */
public final class Manifest {
  /**
   * Holds the full permission name, prefixed with the application package.
   */
  public static final class permission {
    /**
     * Permission to use Google Cloud Messaging.
     */
    public static final String C2D_MESSAGE="com.velsatec.xcloud.permission.C2D_MESSAGE";
  }
}
