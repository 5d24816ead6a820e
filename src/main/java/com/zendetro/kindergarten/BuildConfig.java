package com.zendetro.kindergarten;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
