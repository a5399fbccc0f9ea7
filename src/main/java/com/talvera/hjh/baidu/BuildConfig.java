package com.talvera.hjh.baidu;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
