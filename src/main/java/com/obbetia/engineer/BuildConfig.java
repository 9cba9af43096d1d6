package com.obbetia.engineer;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
