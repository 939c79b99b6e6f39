package com.pelvolix.kuaisongbaomerchant;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
