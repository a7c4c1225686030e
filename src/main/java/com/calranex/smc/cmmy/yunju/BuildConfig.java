package com.calranex.smc.cmmy.yunju;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
