package com.zalmevia.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
