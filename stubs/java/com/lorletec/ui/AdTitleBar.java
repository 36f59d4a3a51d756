/* Stand-in for the ad SDK (not served by Maven Central): the landing page's title bar. */
package com.lorletec.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Light grey bar with a back arrow on the left and a centred title. */
public class AdTitleBar extends RelativeLayout {

    private final TextView title;

    public AdTitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        int pad = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);

        TextView back = new TextView(context);
        back.setText("\u2039");
        back.setTextColor(Color.parseColor("#212121"));
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setGravity(Gravity.CENTER);
        back.setPadding(pad, 0, pad, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        LayoutParams backParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(back, backParams);

        title = new TextView(context);
        title.setTextColor(Color.parseColor("#212121"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(pad * 3, 0, pad * 3, 0);
        LayoutParams titleParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
