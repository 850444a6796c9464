/*
 * Stores itself in a static field during onCreate, so getInstance returns null until the
 * application has been created; WallpaperCompat.hasFallback checks for that null.
 */
package com.mivorio.dev681117.app942509;

import android.app.Application;

/**
 * The manifest's application. Keeps the running instance for code that has no context at hand.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
