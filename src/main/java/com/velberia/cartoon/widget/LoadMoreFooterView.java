/*
 * Footer for a RecyclerView that shows a loading view, an error view or an end view according to a
 * Status value. setStatus stores the status and updates the visibility of the children, and the
 * constructor starts in GONE so status is never null. canLoadMore lets the list decide whether to
 * start another load. Clicking the error view calls the retry listener with this footer, so the
 * caller can set LOADING and load again.
 */
package com.velberia.cartoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velberia.cartoon.R;

public class LoadMoreFooterView extends FrameLayout {
    private Status status;
    private View loadingView, errorView, theEndView;

    private OnLoadRetryListener retryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this view as parent, so the three child views can be found right after.
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer_view, this, true);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        theEndView = findViewById(R.id.theEndView);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryListener != null) {
                    retryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });
        // Gives status its first value; a switch on a null enum in updateViews would throw.
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnLoadRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        updateViews();
    }

    public boolean canLoadMore() {
        // A load may start when idle or after a failure, but not while LOADING or after THE_END.
        return status == Status.GONE || status == Status.ERROR;
    }


    private void updateViews() {
        // The case labels name Status values, while GONE and VISIBLE in the calls are View
        // visibility constants.
        switch (status) {
            case GONE:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            case LOADING:
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            case ERROR:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                theEndView.setVisibility(GONE);
                break;
            case THE_END:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(VISIBLE);
                break;
        }
    }


    public interface OnLoadRetryListener {
        void onRetry(LoadMoreFooterView footerView);
    }

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

}
