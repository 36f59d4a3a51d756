/*
 * Overlay that shows either an error layout or a text message for a request, and hides itself when
 * no longer needed. showErrorLayout and showMessage make the view visible, switch between the two
 * child layouts and return this for chaining. hide sets the whole view GONE. A click on the view
 * calls the retry listener in either state.
 */
package com.velberia.cartoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.cartoon.R;

public class RequestStateView extends FrameLayout {
    private RelativeLayout errorLayout;
    private RelativeLayout messageLayout;
    private TextView messageText;
    private OnRetryListener retryListener;

    public RequestStateView(Context context) {
        this(context, null);
    }

    public RequestStateView(Context context, AttributeSet attr) {
        super(context, attr);
        // The children are inflated into this view before initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.request_state_view, this, true);
        initViews();
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public RequestStateView showErrorLayout() {
        // The view itself is made visible too, since hide sets it GONE.
        setVisibility(VISIBLE);
        errorLayout.setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);
        return this;
    }

    public RequestStateView showMessage(String message) {
        setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        messageLayout.setVisibility(VISIBLE);
        messageText.setText(message);
        return this;
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void initViews() {
        errorLayout = findViewById(R.id.errorLayout);
        messageLayout = findViewById(R.id.messageLayout);
        messageText = findViewById(R.id.message);
        // The listener is set on the whole view rather than on errorLayout.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
