package com.evlatia.uberhype;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
