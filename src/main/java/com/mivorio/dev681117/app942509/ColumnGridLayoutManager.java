/*
 * Grid layout manager that raises its column count so the columns of its RecyclerView come close
 * to a target width. Attaching stores a weak reference to the view and recomputes the span count.
 * If the view has no width yet, a one-shot global layout listener recomputes it after layout.
 * Detaching clears the reference, so any later computation falls back to the constructor's span
 * count.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep a detached view alive; an empty reference makes
     * computeSpanCount return its argument.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /**
     * Mirrors the last value passed to setSpanCount.
     */
    protected int spanCount;
    /**
     * The span count given at construction, the default for every recomputation.
     */
    private final int defaultSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.defaultSpanCount = spanCount;
    }


    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerRef = new WeakReference<>(view);
        // The recomputation starts from the constructor's count, not the current one, so repeated
        // attaches do not compound.
        setSpanCount(computeSpanCount(defaultSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final int computeSpanCount(int defSpanCount) {
        final RecyclerView  r = this.recyclerRef.get();
        if (r == null) {
            return defSpanCount;
        }

        // Before the first layout the width is 0, so the default is returned now and the listener
        // applies the real count later.
        if (r.getWidth() == 0) {
            r.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(r));
            return defSpanCount;
        }

        final Context context = r.getContext();
        if (DeviceUtils.useColumnGrid(context)) {
            final int      viewWidth = r.getWidth();
            final int     gridWidth = DeviceUtils.getGridWidth(context);
            final int       colWidth = gridWidth / defSpanCount;
            int             minDiff = Integer.MAX_VALUE, lastDiff = Integer.MAX_VALUE, newSpanCount = defSpanCount;
            // Tries counts from defSpanCount to defSpanCount + 8 and stops once the error grows.
            // Example: defSpanCount 2, gridWidth 600 (colWidth 300), viewWidth 1000: count 2 gives
            // diff 200, 3 gives 33, and 4 gives 50, which exceeds 33, so 3 is returned.
            for (int i = 0;  i < 9;  ++i) {
                final int     localSpanCount = defSpanCount + i;
                final int     colSize = viewWidth / localSpanCount;
                final int     diff = Math.abs(colSize - colWidth);
                if (diff < minDiff) {
                    minDiff = diff;
                    newSpanCount = localSpanCount;
                }
                else if (diff > lastDiff) {
                    break;
                }
                lastDiff = diff;
            }
            return newSpanCount;
        }
        else {
            return defSpanCount;
        }
    }

    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            final RecyclerView  v = this.recyclerView;

            // removeOnGlobalLayoutListener exists only from API 16, so older levels use the
            // earlier name; removing first makes each listener fire once, and if the width is
            // still 0 computeSpanCount registers a new one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            final GridLayoutManager lm = (GridLayoutManager) this.recyclerView.getLayoutManager();
            lm.setSpanCount(computeSpanCount(defaultSpanCount));
        }
    }
}
