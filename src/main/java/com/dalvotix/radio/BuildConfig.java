package com.dalvotix.radio;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
