package com.alteria.eliminatorias;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
