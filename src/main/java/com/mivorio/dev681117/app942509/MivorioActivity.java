/*
 * Fixes the order in which every screen is built. The theme comes first, because setTheme must
 * precede super.onCreate and the inflation of the layout. The subclass's layout follows, then the
 * title and the Up arrow. Subclasses supply the layout, the entry list and the title. The boolean
 * hooks default to false, and the ad and content refresh hooks do nothing until overridden. Up
 * rebuilds the launcher intent with CLEAR_TOP and finishes the current screen, which DashboardTest
 * checks through Html135867.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme, sets the content layout and the title, and shows Up,
 * which returns to the dashboard, on every screen that is not the root.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** A screen's setting, such as its ad or navigation type, where "none" means off. */
    public static class AdSettings {
        public boolean isEnabled(Context context, String setting) {
            // Any value other than exactly "none", including null, counts as on.
            return !"none".equals(setting);
        }
    }

    /**
     * start only forwards the intent to the given context; IntentLauncher.openMivorioUri starts
     * screens through it.
     */
    public static class Navigator extends AdSettings {
        public static void start(Context context, Intent intent) {
            context.startActivity(intent);
        }
    }

    public static class OptionHelper extends AdSettings {
        public boolean matches(Context context, String setting) {
            return isEnabled(context, setting);
        }
    }

    protected abstract void setContentLayout();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected boolean isRootActivity() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isAdEnabled() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    protected int getThemeStyle() {
        return AppStats.getThemeId(this);
    }

    public void reloadAds() {
    }

    public void refreshAds() {
    }

    public void refreshContent() {
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, so that the theme applies to the window decor and to the
        // views that setContentLayout inflates.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        // Subclasses such as MivorioRecyclerActivity look up their views after super.onCreate
        // returns, and rely on the layout being set here.
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!isRootActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the root screen, android.R.id.home falls through to the default handling.
        if (item.getItemId() == android.R.id.home && !isRootActivity()) {
            // The launch intent names the app's entry screen. CLEAR_TOP removes screens above an
            // existing copy of it instead of stacking a new one.
            Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            // Finishing also removes this screen when the launcher is not below it in the task.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
