/*
 * Feeds a RecyclerView with ContentItems, turning each PlaceholderItem into an advert row and
 * every other item into a cartoon row with a title and a Picasso-loaded image. getItemViewType
 * picks the row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. Each row stores its item as the view tag. The adapter itself listens for clicks on cartoon
 * rows, so onClick reads the tag back and hands it to the registered ItemClickListener. setItems
 * replaces the list, while addItems appends to the list the adapter already holds.
 */
package com.velberia.cartoon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.ShareConfig;

import com.lorletec.LorletecAdListener;
import com.lorletec.feeds.LorletecFeedsView;
import com.velberia.cartoon.R;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.model.PlaceholderItem;
import com.velberia.cartoon.utils.ItemClickListener;
import com.velberia.cartoon.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a mixed list of cartoon items and adverts. Each row's type depends on whether its item is
 * a PlaceholderItem.
 */
public class CartoonAdapter extends RecyclerView.Adapter  implements View.OnClickListener {
    /**
     * setItems never leaves this null, and getItems returns this same list, so a caller that
     * changes it must notify the adapter itself.
     */
    private List<ContentItem> items = new ArrayList<>();
    private ItemClickListener<ContentItem> listener;
    private Context context;

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int VIEW_TYPE_ADVERT = 1;
    public static final int VIEW_TYPE_CARTOON = 2;

    public CartoonAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is replaced by an empty one so that size and addItems keep working. A non-null
     * list is kept as given, so later changes the caller makes to it show through.
     */
    public void setItems(List<ContentItem> items) {
        this.items = items;
        if (this.items == null) this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addItems(List<ContentItem> newItems) {
        int start = items.size();
        int size = newItems.size();
        items.addAll(newItems);
        // Only a non-empty append to a non-empty list gets a range insert. For example, 10 items
        // plus 5 new ones gives notifyItemRangeInserted(10, 5). Appending to an empty list, or
        // appending nothing, falls back to a full refresh.
        if (start > 0 && size > 0) {
            notifyItemRangeInserted(start, size);
        } else {
            notifyDataSetChanged();
        }
    }

    public List<ContentItem> getItems() {
        return items;
    }

    /**
     * Accepts a raw ItemClickListener stored in the ContentItem-typed field; onClick passes the
     * clicked row's tag cast to ContentItem.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_CARTOON:
                // Inflating with attachToRoot false lets RecyclerView add the row itself while the
                // parent still supplies layout parameters.
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_cartoon, parent, false);
                holder = new ImageHolder(view);
                break;
            case VIEW_TYPE_ADVERT:
                View viewAd = LayoutInflater.from(context).inflate(R.layout.adapter_advert, parent, false);
                holder = new LorletecViewHolder(viewAd);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ADVERT:
                LorletecViewHolder advertViewHolder = (LorletecViewHolder) holder;
                // Both row types store their item as the tag, but only cartoon rows get the
                // adapter as click listener.
                advertViewHolder.itemView.setTag(items.get(position));
                // loadAd runs on every bind, so a recycled advert row drops its previous ad and
                // requests a new one.
                advertViewHolder.loadAd();
                break;
            case VIEW_TYPE_CARTOON:
                ImageHolder imageHolder = (ImageHolder) holder;
                imageHolder.itemView.setTag(items.get(position));
                imageHolder.itemView.setOnClickListener(this);
                imageHolder.bind(items.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, (ContentItem) v.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Chosen per item, so an advert row appears wherever the list holds a PlaceholderItem.
        return (items.get(position) instanceof PlaceholderItem ? VIEW_TYPE_ADVERT : VIEW_TYPE_CARTOON);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.name)
        TextView name;
        public ImageHolder(View view) {
            super(view);
            // ButterKnife fills icon and name through ImageHolderBinder, so adapter_cartoon must
            // contain both ids.
            ButterKnife.bind(this, view);
        }
        public void bind(ContentItem item) {
            name.setText(item.getTitle());
            // Picasso cancels any earlier request into the same ImageView, so a recycled row does
            // not end up showing the previous item's image.
            Picasso.with(context).load(item.getListImage()).into(icon);
        }
    }

    class LorletecViewHolder extends RecyclerView.ViewHolder {

        /**
         * The ad currently shown in this row, kept so a rebind can remove and destroy it before
         * creating a new one.
         */
        private LorletecFeedsView adView;

        public LorletecViewHolder(View view) {
            super(view);
        }

        public void loadAd() {
            if (null != adView) {
                // The old ad's views are removed from the row and the old ad is destroyed before a
                // new one is built in the same container.
                RelativeLayout vg = (RelativeLayout) itemView;
                vg.removeAllViews();
                adView.destroy();
            }
            // The row's root view must be a RelativeLayout for this cast and the earlier one to
            // succeed.
            adView = new LorletecFeedsView((RelativeLayout) itemView, ShareConfig.appIdPrimary);
            // Every callback only logs; no ad event changes the row or the list.
            adView.setAdListener(new LorletecAdListener() {
                @Override
                public void onNoAd() {
                    Logger.verbose("LorletecFeedsView --> onNoAd");
                }

                @Override
                public void onAdPlay() {
                    Logger.verbose("LorletecFeedsView -->onAdPlay");
                }

                @Override
                public void onAdClosed() {
                    Logger.verbose("LorletecFeedsView -->onAdClosed");
                }

                @Override
                public void onAdClicked() {
                    Logger.verbose("LorletecFeedsView -->onAdClicked");
                }

                @Override
                public void onAdOver() {
                    Logger.verbose("LorletecFeedsView -->onAdOver");
                }

                @Override
                public void onAdExposured() {
                    Logger.verbose("LorletecFeedsView -->onAdExposured");
                }

                @Override
                public void onAdTimeout() {
                    Logger.verbose("LorletecFeedsView -->onAdTimeout");
                }

                @Override
                public void onLoadAdFailed() {
                    Logger.verbose("LorletecFeedsView -->onLoadAdFailed");
                }
            });
            // Exposure is reported right after the load request, at bind time.
            adView.loadAds();
            adView.performExposured();
        }
    }
}
