/*
 * Robolectric tests that drive the real HomeActivity from its launcher intent. They cover the
 * title and entries, the screens the entries open, Up, the store link on ordinary and Amazon
 * devices, sharing, and the grid's column count. Started activities are read back from the shadow
 * application instead of really launching. launch lays out the recycler at 480 × 800, so the
 * entries exist as child views before they are read or clicked.
 */
package com.mivorio.dev681117.app942509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity launch() {
        // Built from the package's launch intent, as a launcher would build it; setup takes the
        // activity through create, start, resume and visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        RecyclerView entries = (RecyclerView) home.findViewById(R.id.recycler);
        // Forcing measure and layout makes the recycler bind its children, which entry and
        // clickEntry read by index.
        entries.measure(0, 0);
        entries.layout(0, 0, 480, 800);
        return home;
    }

    private static String entry(HomeActivity home, int position) {
        RecyclerView entries = (RecyclerView) home.findViewById(R.id.recycler);
        // The child index stands for the entry's position, because the list is unscrolled and
        // every entry is laid out.
        return ((TextView) entries.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private Intent clickEntry(HomeActivity home, int position) {
        ((RecyclerView) home.findViewById(R.id.recycler)).getChildAt(position).performClick();
        // Returns and removes the oldest intent the app started, or null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets only the intents that some app is registered for start. */
    private void installAppFor(String uri) {
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that nothing registered resolves, as on a device.
        shadowOf(app).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        // Registered both with and without BROWSABLE, so the uri resolves whether it arrives
        // through openInBrowser or through a plain view intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void launcherShowsTheAppNameAndOneEntryPerScreen() {
        HomeActivity home = launch();
        // Compared with the literal text, so changing app_name breaks this test.
        assertEquals("Photo and Web Dashboard", home.getTitle().toString());
        // Three names in activity_000_classes, all laid out within the 800 pixel height.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler)).getChildCount());
        // The first title is read through the same resource getEntryTitle looks up; the other two
        // are compared with literal text.
        assertEquals(app.getString(R.string.Gallery196626_activity_title), entry(home, 0));
        assertEquals("Web Page", entry(home, 1));
        assertEquals("Rate this app", entry(home, 2));
    }

    @Test
    public void entriesOpenTheirScreensAndUpReturnsHome() {
        HomeActivity home = launch();
        // A listed Activity opens through openMivorioUri, so the started intent names its class.
        assertEquals(Gallery196626.class.getName(), clickEntry(home, 0).getComponent().getClassName());
        Intent web = clickEntry(home, 1);
        assertEquals(Html135867.class.getName(), web.getComponent().getClassName());

        // The page is built from the very intent the dashboard started, so it receives any extras
        // that openMivorioUri added.
        Html135867 page = Robolectric.buildActivity(Html135867.class, web).setup().get();
        // Up on a non-root screen must start the launcher and finish the page.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void storeEntryOpensTheMarketLink() {
        // Only the market: link resolves, so the store entry's intent starts without falling back.
        installAppFor("market://details?id=" + app.getPackageName());
        // The started intent carries the market link itself, not a component of the app.
        Intent market = clickEntry(launch(), 2);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void storeEntryFallsBackToThePlayWebsite() {
        // Only the web address resolves, so the market: intent fails and the Play web page opens
        // instead.
        installAppFor("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        Intent web = clickEntry(launch(), 2);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
    }

    @Test
    public void amazonDevicesOpenTheAmazonStore() {
        // Build.MANUFACTURER is what IntentLauncher.isAmazonDevice reads.
        ShadowBuild.setManufacturer("Amazon");
        HomeActivity home = launch();
        // On an Amazon device, Rate must start the amzn link built from the android?p= id that
        // toAmazonId gives for a details sublink.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("amzn://apps/android?p=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void amazonDevicesToastWhenTheLinkHasNoAmazonId() {
        ShadowBuild.setManufacturer("Amazon");
        final HomeActivity home = launch();
        // Wrapping the activity lets the test change a single string: the sublink resource becomes
        // a developer link, which has no Amazon id.
        new Market307292().runIntent(new ContextWrapper(home) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper keeps code that switches to the application context on the
                // overridden resources.
                return this;
            }

            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                // A new Resources over the real assets, metrics and configuration, differing only
                // in this one getString.
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // toAmazonId gives the empty string for this sublink, because it lacks the
                        // details? prefix.
                        return id == R.string.Market307292_sublink ? "developer?id=Someone" : super.getString(id);
                    }
                };
            }
        });
        // A toast reports the failure, and no activity is started.
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheAppsLink() {
        HomeActivity home = launch();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser carries the plain ACTION_SEND intent as EXTRA_INTENT, as createChooser
        // builds it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Checks that the package name reached the text through share_text's format arguments.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void columnGridTakesTheCountClosestToTheTargetWidthInLandscapeOnly() {
        // A bare RecyclerView laid out at 1000 × 500 pixels, never attached to an activity.
        RecyclerView recycler = new RecyclerView(app);
        recycler.layout(0, 0, 1000, 500);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(app, 1);
        grid.onAttachedToWindow(recycler);
        // In the default portrait configuration, the grid keeps the one column it was built with.
        assertEquals(1, grid.getSpanCount());
        // "+land" adds the landscape qualifier to the current configuration, which useColumnGrid
        // reads.
        RuntimeEnvironment.setQualifiers("+land");
        grid.onAttachedToWindow(recycler);
        // Target column 300 px: 1000 / 3 is the closest.
        assertEquals(3, grid.getSpanCount());
        // Detaching and attaching again must give three columns again, so the count does not
        // depend on the earlier attach.
        grid.onDetachedFromWindow(recycler, null);
        grid.onAttachedToWindow(recycler);
        assertEquals(3, grid.getSpanCount());
    }
}
