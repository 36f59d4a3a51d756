/* Stand-in for the IRecyclerView library (not served by Maven Central): load-more callback. */
package com.aspsine.irecyclerview;

/** Told when the load-more footer comes into view. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
