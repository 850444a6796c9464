/*
 * Sets the dashboard layout, then fills the recycler in onCreate through an adapter over
 * getDashboardActivityNames. This happens after MivorioActivity has applied the theme and the
 * layout. Each entry's title comes from a string resource looked up by name. A tap goes through
 * openEntry: first as a mivorio link, and only when that returns false, by reflection to a
 * runIntent(Context) method of the class with that name.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Root screen that lists the app's screens (activity_000_classes) in a column grid, one entry
 * each with the screen's title. An entry opens its screen, or runs it when it is not an activity.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    /**
     * Null until onCreate finds it in dashboard_main.
     */
    protected DetachingRecyclerView recyclerView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    public String[] getDashboardActivityNames() {
        return getActivityClasses();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler);
        // Starts with one column; DashboardTest shows ColumnGridLayoutManager changing its span
        // count once attached in landscape.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recyclerView.setAdapter(new EntryAdapter(getDashboardActivityNames()));
    }

    /** The title of a screen is its string <name>_activity_title. */
    String getEntryTitle(String name) {
        // Gallery196626 looks up Gallery196626_activity_title. getIdentifier returns 0 when no
        // such string exists, and the raw name is shown instead.
        int id = getResources().getIdentifier(name + "_activity_title", "string", getPackageName());
        return id != 0 ? getString(id) : name;
    }

    void openEntry(String name) {
        if (IntentLauncher.openMivorioUri(this, Uri.parse("mivorio://" + name))) {
            return;
        }
        try {
            Class<?> action = Class.forName(getPackageName() + "." + name);
            // The class needs a public no-argument constructor and a public runIntent(Context)
            // method, as Market307292 has.
            action.getMethod("runIntent", Context.class).invoke(action.newInstance(), this);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including a class that does not exist, ends the tap with
            // this exception naming the entry.
            throw new IllegalStateException("Unknown screen " + name, e);
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] names;

        EntryAdapter(String[] names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            return names.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_entry, parent, false);
            // An empty anonymous holder is enough, because binding looks up the title view each
            // time.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The click listener is replaced on every bind, so a recycled row always opens the
            // entry it now shows.
            final String name = names[position];
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(getEntryTitle(name));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEntry(name);
                }
            });
        }
    }
}
