/*
 * Wraps a ResponseCallback and drops both success and failure results while muted, so a caller can
 * silence a request that is still pending.
 */
package com.velberia.cartoon.api.callback;

public class MutableCallback<T> implements ResponseCallback<T> {
    private boolean muted;
    private ResponseCallback delegate;


    public MutableCallback(ResponseCallback<T> callback) {
        delegate = callback;
    }

    /**
     * Muting can be switched at any time; only the state when the result arrives counts.
     */
    public void setMuted(boolean yes) {
        muted = yes;
    }

    @Override
    public void onSuccess(T response) {
        if (!muted) {
            delegate.onSuccess(response);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (muted) {
            return;
        }
        delegate.onFailure(e);
    }
}
