package com.alderia.kdyg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
