package com.pritelix.metrokievfree;

/**
 * The build constants that the Android Gradle plugin would generate; this Maven build has no
 * plugin to do it, so they are written here.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.pritelix.metrokievfree";
    public static final String BUILD_TYPE = "debug";
}
