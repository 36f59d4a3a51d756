/*
 * Shows ContentItem images as full-size zoomable PhotoViews in a ViewPager. Each page is built in
 * code with a loading background, added to the container and filled by Picasso from the item's
 * content image. On success, a task delayed by 300 ms rescales the view so the picture fits the
 * screen width; on failure a toast is shown. The screen width is read once in the constructor.
 */
package com.velberia.cartoon.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velberia.cartoon.R;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.utils.Logger;
import com.velberia.cartoon.utils.ToastUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

import java.util.List;

/**
 * 图片预览适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ContentItem> photos;
    /**
     * Created with the constructing thread's looper, so the delayed scaling runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Screen width in pixels, read once, used as the width scaleToScreen fits each picture to.
     */
    private int screenWidth;

    public PhotoPagerAdapter(Context context, List<ContentItem> photos) {
        this.context = context;
        this.photos = photos;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so createPage is not called with it.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createPage has already added the view to the container, so the returned view is both the
        // page and its key for isViewFromObject.
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, final int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        photoView.setBackgroundResource(R.drawable.default_image_loading);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadImage(photoView, photos.get(position));
        return photoView;
    }

    private void loadImage(final PhotoView photoView, ContentItem photo) {
        Picasso.with(context)
                .load(photo.getContentImage())
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The display rect is read only after the delay, once Picasso has
                                // set the drawable.
                                scaleToScreen(photoView);
                            }
                        }, 300);
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showToast(context, "加载图示失败，请检测网络或稍后再试。");
                    }
                });
    }

    /**
     * 按屏幕宽度缩放图片
     */
    private void scaleToScreen(PhotoView photoView) {
        try {
            // Zoom levels are relative to the width-fitting scale. For example, with a 1080 px
            // screen and a picture drawn 540 px wide, scale is 2, medium zoom is 2 and maximum is
            // 4, and setScale animates to 2 anchored at the top-left corner.
            float scale = 1f * screenWidth / photoView.getDisplayRect().width();
            // The maximum is raised first because PhotoView rejects a medium zoom that is not
            // below the current maximum.
            photoView.setMaximumScale(scale * 2);
            photoView.setMediumScale(scale);
            photoView.setScale(scale, 0, 0, true);
        } catch (Exception e) {
            Logger.verbose("scaleToScreen   Exception  " + e);
        }
    }
}
