package com.elnotia.kolportazpojemnikow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
