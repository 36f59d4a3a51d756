/* Stand-in for the IRecyclerView library (not served by Maven Central): refresh header trigger. */
package com.aspsine.irecyclerview;

/**
 * Implemented by a refresh header view; the list calls it as the header is pulled and refreshes.
 */
public interface RefreshTrigger {

    /** A pull or refresh starts; headerHeight is the header's full height. */
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    /** The header is now shown {@code moved} pixels tall. */
    void onMove(boolean finished, boolean automatic, int moved);

    /** Refreshing started. */
    void onRefresh();

    /** The finger was released. */
    void onRelease();

    /** Refreshing is complete. */
    void onComplete();

    /** The header is back to its resting state. */
    void onReset();
}
