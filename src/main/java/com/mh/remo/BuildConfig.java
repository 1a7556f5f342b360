package com.mh.remo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
