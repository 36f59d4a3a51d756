/*
 * The result interface for ContentApi's background calls: one method for success, one for errors.
 */
package com.velberia.cartoon.api.callback;

public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onFailure(Exception e);
}
