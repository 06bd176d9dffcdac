package com.game.CatHouse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
