/*
 * Shows the user's collected cartoons in a two-column grid with pull-to-refresh, paged loading,
 * and a state view for empty or failed results. onCreate registers a local broadcast receiver,
 * onCreateView binds the views, and onActivityCreated sets up the grid and starts the first
 * refresh. A refresh goes through onRefresh, which reloads from the start; onLoadMore fetches
 * further pages. These share the page counter and the footer status. An item click hands a copy of
 * the loaded items and the current page to CartoonDetailActivity through a static params field.
 */
package com.velberia.cartoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.velberia.cartoon.R;
import com.velberia.cartoon.adapter.CartoonAdapter;
import com.velberia.cartoon.api.ContentApi;
import com.velberia.cartoon.api.callback.ResponseCallback;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.base.BaseFragment;
import com.velberia.cartoon.utils.GridSpacingItemDecoration;
import com.velberia.cartoon.utils.ItemClickListener;
import com.velberia.cartoon.widget.LoadMoreFooterView;
import com.velberia.cartoon.widget.RequestStateView;

import java.util.ArrayList;
import java.util.List;

public class CartoonCollectFragment extends BaseFragment implements OnRefreshListener,
        OnLoadMoreListener, ItemClickListener<ContentItem>, RequestStateView.OnRetryListener {

    /**
     * The same action string is used to register the receiver and to build the broadcast in
     * sendRefreshBroadcast, so the two must stay equal.
     */
    private static final String ACTION_REFRESH = "com.velberia.cartoon.activity.CartoonCollectFragment";
    @BindView(R.id.requestStateView)
    RequestStateView requestStateView;
    @BindView(R.id.recylerView)
    IRecyclerView recyclerView;
    private CartoonAdapter adapter;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * A single receiver instance is kept so that the object unregistered in onDestroy is the one
     * registered in onCreate.
     */
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();


    /**
     * The next page number load-more will request. A refresh asks for 0 and then resets this to 1;
     * each load-more sends the current value and increments it, and a failed load-more steps it
     * back.
     */
    private int page = 1;

    public static CartoonCollectFragment newInstance() {
        return new CartoonCollectFragment();
    }


    /**
     * Reacts to sendRefreshBroadcast by putting the list into the refreshing state, which the
     * onRefresh listener answers. It skips the request when the views are not bound yet or the
     * activity is finishing.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_REFRESH)) {
                if (recyclerView != null && !getActivity().isFinishing()) {
                    recyclerView.setRefreshing(true);
                }
            }
        }
    }

    /**
     * Lets other code ask this fragment to reload. LocalBroadcastManager delivers the intent only
     * to receivers registered in this process.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(ACTION_REFRESH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_cartoon_collect, container, false);
        // Fills requestStateView and recyclerView; they stay null until this runs, which is why
        // the receiver checks recyclerView first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        requestStateView.setRetryListener(this);
        setupRecyclerView();
    }

    /**
     * The receiver is registered here, before any view exists, and removed in onDestroy, so a
     * broadcast can arrive while recyclerView is still null.
     */
    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupRecyclerView() {
        adapter = new CartoonAdapter(getActivity());
        // Two columns; the lookup below gives advert rows the full span count (2) and every other
        // item a span of 1, so ordinary items sit two per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        // advert items span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 1;
                if (adapter.getItemViewType(position) == CartoonAdapter.VIEW_TYPE_ADVERT) {
                    result = layoutManager.getSpanCount();
                }
                return result;
            }
        });


        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // Converts 10dp to pixels with the screen density; at density 3.0 the spacing is 30 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIAdapter(adapter);

        recyclerView.setOnRefreshListener(CartoonCollectFragment.this);
        recyclerView.setOnLoadMoreListener(CartoonCollectFragment.this);

        adapter.setOnItemClickListener(this);

        // Posting defers the refresh until the view has been attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Always requests page 0, whatever page holds. On either outcome the footer is hidden and
        // the refresh spinner stopped.
        ContentApi.loadCollected(0, new ResponseCallback<List<ContentItem>>() {
            @Override
            public void onSuccess(List<ContentItem> data) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                recyclerView.setRefreshing(false);
                // After a successful refresh the next load-more will ask for page 1.
                page = 1;
                // The adapter is given the result before the null check, so null or empty data
                // also replaces the current items.
                adapter.setItems(data);
                if (data == null || data.size() == 0) {
                    requestStateView.showMessage("暂无收藏");
                } else {
                    requestStateView.hide();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                recyclerView.setRefreshing(false);
                requestStateView.showErrorLayout();
            }
        });
    }

    /**
     * Request Load More
     */
    @Override
    public void onLoadMore() {
        // Ignores repeated triggers while a load-more request is still in flight.
        if (loadMoreFooter.getStatus() == LoadMoreFooterView.Status.LOADING) {
            return;
        }
        // Paging only starts once the list holds more than 4 items.
        if (loadMoreFooter.canLoadMore() && adapter.getItemCount() > 4) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            // page++ sends the current value and then increments; with page at 1, page 1 is
            // requested and page becomes 2.
            ContentApi.loadCollected(page++, new ResponseCallback<List<ContentItem>>() {
                @Override
                public void onSuccess(List<ContentItem> data) {
                    if (data != null && data.size() > 0) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                        adapter.addItems(data);
                    } else {
                        // An empty or null page marks the end of the list; page stays incremented.
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Undoes the increment from the request, so the next attempt asks for the same
                    // page again.
                    page--;
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, ContentItem item) {
        // Builds a new list from the adapter's items to pass to the detail screen.
        List<ContentItem> list = new ArrayList<>();
        list.addAll(adapter.getItems());

        // The static params must be set before the activity starts. It receives the item list, the
        // clicked item, the collect origin and page, which is the next page load-more would
        // request.
        CartoonDetailActivity.params = CartoonDetailActivity.CartoonDetailParams.create(list,
                item, CartoonDetailActivity.CartoonDetailParams.ORIGIN_COLLECT, page);

        Intent intent = new Intent(getActivity(), CartoonDetailActivity.class);
        intent.putExtra("cartoon", item);
        openActivity(intent);
    }

    /**
     * Restarts a refresh and hides the error or empty message shown by the state view.
     */
    @Override
    public void onRetry() {
        recyclerView.setRefreshing(true);
        requestStateView.hide();
    }

}
