/* Stand-in for the IRecyclerView library (not served by Maven Central): refresh callback. */
package com.aspsine.irecyclerview;

/** Told when the list starts refreshing. */
public interface OnRefreshListener {
    void onRefresh();
}
