/*
 * Fills in the dashboard hooks for the launcher screen. It turns off both the content ad and
 * hiding of the action bar, takes its entries from activity_000_classes and takes its title from
 * app_name.
 */
package com.mivorio.dev681117.app942509;

/**
 * The launcher: the home dashboard, titled with the app's name.
 */
public class HomeActivity extends DashboardActivity {

    @Override
    protected boolean showContentAd() {
        return false;
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        // This is the same array that IntentLauncher.openMivorioUri checks links against, so every
        // listed Activity entry can also be opened by a mivorio link.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }
}
