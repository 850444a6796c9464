/*
 * Base for dashboard screens, where subclasses decide whether the action bar is hidden and whether
 * a content ad is shown. onCreate either hides the action bar or, when it stays visible, looks up
 * this activity's position among the dashboard activity names, and then sets up ads. The options
 * menu adds a share item to the inflated menu, and selections go to sharing, then AppStats, then
 * the superclass.
 */
package com.mivorio.dev681117.app942509;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    protected abstract boolean showContentAd();

    protected abstract boolean shouldHideActionBar();

    /**
     * Position of this class in getDashboardActivityNames; stays -1 when the action bar is hidden
     * or no name matches.
     */
    int dashboardIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide action bar if needed
        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (this.dashboardIndex == -1) {
            // Find dashboard index
            String[] available = getDashboardActivityNames();
            String activity = getClass().getName();
            String prefix = getPackageName() + ".";
            for (int i = 0, n = available.length; i < n; i++) {
                String name = prefix + available[i];
                if (activity.equals(name)) {
                    dashboardIndex = i;
                    break;
                }
            }
        }

        if (showContentAd()) {
            // Ads at this level
            LinearLayout adLayout = findViewById(R.id.contentAdLayout);
            AdManager.addContentAd(this, adLayout);
        }
        // Runs whether or not a content ad was added.
        AdManager.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Add Share
        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Just in case
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Handle share option
        if (itemId == R.id.share) {
            startActivity(IntentLauncher.createShareIntent(this));
            return true;
        }

        // Handle item selection
        if (AppStats.handleMenuItem(this, item)) {
            return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ImageView backgroundImage;

}
