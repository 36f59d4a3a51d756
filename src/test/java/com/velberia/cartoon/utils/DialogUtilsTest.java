package com.velberia.cartoon.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.velberia.cartoon.AppTestCase;
import com.velberia.cartoon.R;
import com.velberia.cartoon.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogUtilsTest extends AppTestCase {

    @Test
    public void loadingDialogShowsTheMessageAndCancelsOnlyWhenAsked() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog dialog = DialogUtils.createLoadingDialog(activity, "加载中");
        assertEquals(R.style.progressDialog, (int) ReflectionHelpers.<Integer>callInstanceMethod(dialog.getContext(), "getThemeResId"));
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());

        DialogUtils.showDialog(dialog);
        DialogUtils.showDialog(dialog);
        DialogUtils.showDialog(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        DialogUtils.dismissDialog(dialog);
        DialogUtils.dismissDialog(dialog);
        DialogUtils.dismissDialog(null);
        assertFalse(dialog.isShowing());

        Dialog cancelable = DialogUtils.createLoadingDialog(activity, "加载中", true);
        DialogUtils.showDialog(cancelable);
        assertTrue(shadowOf(cancelable).isCancelableOnTouchOutside());
        cancelable.onBackPressed();
        assertFalse(cancelable.isShowing());
    }
}
