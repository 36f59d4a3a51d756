/*
 * Shows the hottest items in a two-column grid with pull-to-refresh and paging. Starting the
 * refresh state after setup loads page 0 and resets currentPage to 1. Reaching the end loads
 * currentPage and advances it, and a failed page rewinds it so that page is retried. Tapping an
 * item copies the loaded list into CartoonDetailActivity.params with the hottest source and the
 * current page, so the detail screen continues paging where this list stopped. It then opens that
 * screen.
 */
package com.velberia.cartoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.velberia.cartoon.base.BaseFragment;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.utils.GridSpacingItemDecoration;
import com.velberia.cartoon.utils.ItemClickListener;
import com.velberia.cartoon.widget.LoadMoreFooterView;
import com.velberia.cartoon.widget.RequestStateView;

import java.util.ArrayList;
import java.util.List;

public class CartoonHotestFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, ItemClickListener<ContentItem>,
		RequestStateView.OnRetryListener {

	@BindView(R.id.recylerView)
	IRecyclerView recyclerView;

	@BindView(R.id.requestStateView)
	RequestStateView requestStateView;

	private LoadMoreFooterView footer;
	private CartoonAdapter adapter;

	/**
	 * Next page for onLoadMore. Page 0 comes from onRefresh, so the first load-more asks for page
	 * 1.
	 */
	private int currentPage = 1;

	public static CartoonHotestFragment newInstance() {
		CartoonHotestFragment fragment = new CartoonHotestFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_cartoon_hotest, container, false);

		ButterKnife.bind(this, root);

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		requestStateView.setRetryListener(this);

		// Runs here, after onCreateView has bound the views it uses.
		initRecyclerView();
	}

	private void initRecyclerView() {
		adapter = new CartoonAdapter(getActivity());
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// An advert fills the whole row; every other item takes one of the two columns.
				return adapter.getItemViewType(position) == CartoonAdapter.VIEW_TYPE_ADVERT ? layoutManager.getSpanCount() : 1;
			}
		});
		footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

		// 10 dp in pixels, e.g. 30 px at a density of 3.
		int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setIAdapter(adapter);
		recyclerView.setOnRefreshListener(this);
		recyclerView.setOnLoadMoreListener(this);

		adapter.setOnItemClickListener(this);

		// Posted to run once the view is attached. Nothing in this class calls onRefresh directly,
		// so starting the refresh state is how the first load begins.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.setRefreshing(true);
			}
		});
	}

	@Override
	public void onRefresh() {
		ContentApi.loadHottest(0, new ResponseCallback<List<ContentItem>>() {
			@Override
			public void onSuccess(List<ContentItem> contentItems) {
				footer.setStatus(LoadMoreFooterView.Status.GONE);
				recyclerView.setRefreshing(false);
				adapter.setItems(contentItems);
				// A fresh first page restarts paging from page 1.
				currentPage = 1;
			}

			@Override
			public void onFailure(Exception e) {
				footer.setStatus(LoadMoreFooterView.Status.GONE);
				recyclerView.setRefreshing(false);
				// The grid keeps its old items behind the error layout; onRetry hides it and
				// refreshes again.
				requestStateView.showErrorLayout();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Only one page loads at a time.
		if (footer.getStatus() == LoadMoreFooterView.Status.LOADING) {
			return;
		}
		if (!footer.canLoadMore()) {
			return;
		}
		// A list of four items or fewer, such as an empty one after a failed refresh, does not
		// page.
		if (adapter.getItemCount() <= 4) {
			return;
		}

		footer.setStatus(LoadMoreFooterView.Status.LOADING);
		// The post-increment requests the stored page and readies the next; onFailure decrements
		// so the same page is retried.
		ContentApi.loadHottest(currentPage++, new ResponseCallback<List<ContentItem>>() {
			@Override
			public void onSuccess(List<ContentItem> contentItems) {
				if (contentItems == null || contentItems.size() == 0) {
					// An empty or null page marks the end, and currentPage is not rewound.
					footer.setStatus(LoadMoreFooterView.Status.THE_END);
					return;
				}
				adapter.addItems(contentItems);
				footer.setStatus(LoadMoreFooterView.Status.GONE);
			}

			@Override
			public void onFailure(Exception e) {
				currentPage--;
				footer.setStatus(LoadMoreFooterView.Status.GONE);
			}
		});
	}

	@Override
	public void onItemClick(View view, ContentItem contentItem) {
		// A new list, so create's placeholder removal and the detail screen's appended pages do
		// not change the list that getItems returned.
		final List<ContentItem> cartoons = new ArrayList<>();
		cartoons.addAll(adapter.getItems());

		// The detail screen pages on from this value in its own params. This fragment's
		// currentPage does not change.
		CartoonDetailActivity.params =
				CartoonDetailActivity.CartoonDetailParams
						.create(cartoons, contentItem, CartoonDetailActivity.CartoonDetailParams.ORIGIN_HOTEST,
								currentPage);

		Intent intent = new Intent(getActivity(), CartoonDetailActivity.class);
		intent.putExtra("cartoon", contentItem);
		openActivity(intent);
	}

	@Override
	public void onRetry() {
		// Restarting the refresh state reloads page 0; the error layout is hidden.
		recyclerView.setRefreshing(true);
		requestStateView.hide();
	}
}
