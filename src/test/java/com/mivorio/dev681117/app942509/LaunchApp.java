/*
 * Resolves the launch intent's component to a class by name and runs that activity through its
 * full lifecycle. It then lays out the activity's list and prints the title, followed by one
 * indented line per entry's title.
 */
package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity as Android would and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest at run time, so whatever activity is marked as
        // launcher is the one started. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        RecyclerView entries = (RecyclerView) activity.findViewById(R.id.recycler);
        // A spec of 0 measures without limits. The layout call then creates the rows, so
        // getChildCount counts only the rows placed within the 800 pixels.
        entries.measure(0, 0);
        entries.layout(0, 0, 480, 800);
        for (int i = 0; i < entries.getChildCount(); i++) {
            System.out.println("  " + ((TextView) entries.getChildAt(i).findViewById(R.id.title)).getText());
        }
    }
}
