/*
 * Pull-to-refresh header for IRecyclerView that turns four images about their Y axis. While the
 * header is pulled, onMove sets their angle from the pulled distance and the header height stored
 * by onStart. onRefresh starts an endless animator that spins them, and onReset puts them back to
 * 0 degrees and stops the animator. onRelease and onComplete leave the images as they are.
 */
package com.velberia.cartoon.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.velberia.cartoon.R;

public class RefreshHeaderView extends RelativeLayout implements RefreshTrigger {

    private ImageView imageView1, imageView2, imageView3, imageView4;

    private ValueAnimator rotateAnimator;

    //最大拉动显示 高度
    private int totalHeight;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        inflate(context, R.layout.layout_irecyclerview_refresh_header_view, this);

        imageView1 = findViewById(R.id.imageload1);
        imageView2 = findViewById(R.id.imageload2);
        imageView3 = findViewById(R.id.imageload3);
        imageView4 = findViewById(R.id.imageload4);

        // Counts from 360 down to 0 once a second and repeats until cancelled, so each image makes
        // one full turn per second with a decreasing angle.
        rotateAnimator = ValueAnimator.ofInt(360, 0);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ofInt makes the animated value an Integer, so this cast holds.
                int currentProgress = (int) animator.getAnimatedValue();
                imageView1.setRotationY(currentProgress);
                imageView2.setRotationY(currentProgress);
                imageView3.setRotationY(currentProgress);
                imageView4.setRotationY(currentProgress);
            }
        });

    }


    /**
     * Only the header height is kept, as totalHeight, the divisor for the angle below.
     */
    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        //初始化，暂只用到height
        this.totalHeight = headerHeight;
    }

    /**
     * Angle follows moved as a share of totalHeight, which must be set and nonzero first; moved of
     * 50 with totalHeight 200 gives 90 degrees.
     */
    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {
        //根据进度 设置 旋转角度
        imageView1.setRotationY(360 * ((float) moved / totalHeight));
        // Every image gets the same angle, so the four turn in step.
        imageView2.setRotationY(360 * ((float) moved / totalHeight));
        imageView3.setRotationY(360 * ((float) moved / totalHeight));
        imageView4.setRotationY(360 * ((float) moved / totalHeight));
    }

    /**
     * The animator keeps running until onReset cancels it; onComplete does not stop it.
     */
    @Override
    public void onRefresh() {
        //疯狂的旋转
        rotateAnimator.start();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        //归零
        imageView1.setRotationY(0);
        imageView2.setRotationY(0);
        imageView3.setRotationY(0);
        imageView4.setRotationY(0);
        // Stops the endless spin started by onRefresh.
        rotateAnimator.cancel();
    }
}
