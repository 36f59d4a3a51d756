/*
 * Pages through five guide images in a ViewPager, inflating one page per position and removing it
 * when the pager discards it. Only the last page shows the enter button. Its click opens
 * MainActivity with the activity's transition and finishes the host activity, so the guide is left
 * off the back stack.
 */
package com.velberia.cartoon.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.cartoon.R;
import com.velberia.cartoon.activity.MainActivity;
import com.velberia.cartoon.base.BaseActivity;

public class GuidePagerAdapter extends PagerAdapter {
    private final BaseActivity activity;

    /**
     * 引导页数组
     */
    private final int[] guideImages = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4,
            R.drawable.guide_5};

    public GuidePagerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = createGuidePage(position);
        container.addView(child);
        return child;
    }

    /**
     * 创建view，最后一页显示进入按钮
     */
    private View createGuidePage(int position) {
        // Inflated with a null parent, so the layout root's parameters are dropped and addView
        // later applies the container's defaults.
        View view = LayoutInflater.from(activity).inflate(R.layout.guide_adapter, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView tv = view.findViewById(R.id.use);
        imageView.setImageResource(guideImages[position]);
        // With five images only position 4 shows the button; the listener is set on every page,
        // but a GONE view cannot be clicked.
        tv.setVisibility(position == guideImages.length - 1 ? View.VISIBLE : View.GONE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivityWithAnim(intent);
                activity.finish();
            }
        });
        return view;
    }
}
