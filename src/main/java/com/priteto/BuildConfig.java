package com.priteto;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
