/*
 * Static helpers that show or dismiss a dialog only when that changes its state, and build a
 * loading dialog that displays a message.
 */
package com.velberia.cartoon.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberia.cartoon.R;

/**
 * Dialog Utilities
 */
public final class DialogUtils {
    /**
     * The private constructor keeps the class static-only.
     */
    private DialogUtils() {
    }

    /**
     * Null-safe, and a dialog that is already showing is left alone.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Dialog createLoadingDialog(Context context, String message) {
        return createLoadingDialog(context, message, false);
    }

    /**
     * cancelOnOutside sets both flags, so false also blocks cancelling with the back key.
     */
    public static Dialog createLoadingDialog(Context context, String message, boolean cancelOnOutside) {
        // Inflated without a parent, so the wrap-content size is given when the content view is
        // set below.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTextView = view.findViewById(R.id.tipTextView);
        tipTextView.setText(message);
        Dialog loadingDialog = new Dialog(context, R.style.progressDialog);
        loadingDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog.setCancelable(cancelOnOutside);
        loadingDialog.setCanceledOnTouchOutside(cancelOnOutside);
        return loadingDialog;
    }
}
