package com.milaro.diguofenzheng;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
