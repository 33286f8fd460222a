package com.syvanex.minipaint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
