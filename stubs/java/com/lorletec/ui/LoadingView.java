/* Stand-in for the ad SDK (not served by Maven Central): the landing page's loading indicator. */
package com.lorletec.ui;

import android.content.Context;
import android.widget.ProgressBar;

/** A plain indeterminate spinner. */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
