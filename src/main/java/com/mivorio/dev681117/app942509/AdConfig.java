/*
 * Names the ad formats that can be passed to AdManager; CONTENT is the only one.
 */
package com.mivorio.dev681117.app942509;

/**
 * Ad formats that the screens ask AdManager for.
 */
public final class AdConfig {

    public enum AdSize {
        CONTENT
    }

    private AdConfig() {
    }
}
