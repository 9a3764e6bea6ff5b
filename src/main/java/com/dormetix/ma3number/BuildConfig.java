package com.dormetix.ma3number;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
