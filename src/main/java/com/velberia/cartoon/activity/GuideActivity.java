/*
 * Shows a full-screen pager of guide pages from GuidePagerAdapter. onCreate sets the layout, hides
 * the status bar with FLAG_FULLSCREEN, records the page name and then wires the pager to the
 * adapter. initViews must run after setContentView, since it looks up R.id.viewPager in that
 * layout.
 */
package com.velberia.cartoon.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.velberia.cartoon.R;
import com.velberia.cartoon.adapter.GuidePagerAdapter;
import com.velberia.cartoon.base.BaseActivity;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private GuidePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setPageName(getClass().getSimpleName());
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        adapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(adapter);
    }
}
