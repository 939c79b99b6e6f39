/*
 * Declares the custom permission name string used for push messages.
 */
package com.pelvolix.kuaisongbaomerchant;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pelvolix.kuaisongbaomerchant.permission.JPUSH_MESSAGE";
  }
}
