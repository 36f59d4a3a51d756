/*
 * Shows short toasts through one reused Toast, so a new message replaces the text on screen
 * instead of queuing another toast.
 */
package com.velberia.cartoon.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static synchronized void showToast(Context context ,String text){
        // Only the first call's context is used to create the Toast.
        if (toast == null){
            toast = Toast.makeText(context ,text ,Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
