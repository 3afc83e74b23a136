package com.dalbevik.google.desertcave_zhtw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
