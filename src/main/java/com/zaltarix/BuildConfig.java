package com.zaltarix;

/**
 * What the Android build would generate: whether this is a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
