/*
 * Binds each page item into a fixed-width card in the horizontal strip. The card shows a thumbnail
 * loaded with Glide, plus a title and description that are hidden when empty. Each time a holder
 * is created the adapter recomputes the minimum and maximum card widths in pixels from the device
 * type and screen width. Each bind then sets the card's width from those bounds and the item's
 * size. A tapped card is passed to the callback with its position.
 */
package com.sollario.feedapp.pageBrowser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Size;
import com.sollario.feedapp.utils.Utils;

import java.util.List;

public class PageBrowserRecyclerAdapter extends RecyclerView.Adapter<PageBrowserRecyclerAdapter.PageBrowserItemView> {

    /**
     * Both widths are in dp and are converted to pixels in calculateMinAndMax; tablets use 200 dp
     * instead of the 180 dp minimum.
     */
    private static final float DEFAULT_MAX_ITEM_WIDTH = 320f;
    private static final float DEFAULT_MIN_ITEM_WIDTH = 180f;

    private List<PageBrowserFragment.PagePickerData> data;
    private PageBrowserFragment.PageBrowserCallback callback;
    private Context context;
    private boolean useVariableItemWidth;
    /**
     * Pixel bounds; they stay 0 until the first holder is created.
     */
    private double minItemWidth;
    private double maxItemWidth;
    private boolean isFlatDesign;

    public PageBrowserRecyclerAdapter(List<PageBrowserFragment.PagePickerData> data,
                                      boolean useVariableItemWidth,
                                      boolean isFlatDesign,
                                      PageBrowserFragment.PageBrowserCallback callback) {
        this.data = data;
        this.callback = callback;
        this.useVariableItemWidth = useVariableItemWidth;
        this.isFlatDesign = isFlatDesign;
    }

    @NonNull
    @Override
    public PageBrowserItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder uses this context, which RecyclerView guarantees is set because it
        // creates a holder before binding it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        calculateMinAndMax();
        View view = inflater.inflate(isFlatDesign ? R.layout.page_browser_item_view_flat : R.layout.page_browser_item_view, parent, false);
        return new PageBrowserItemView(view);
    }

    private void calculateMinAndMax() {
        try {
            boolean isTablet = Utils.isTablet(context);
            // On a tablet the bounds are 200 dp and 320 dp. On a phone the maximum is the screen
            // width minus 56 dp. For example, a 720-pixel-wide screen at density 2 gives a 360 px
            // minimum and a 720 minus 112, or 608 px, maximum.
            minItemWidth = Utils.dpToPx(context, isTablet ? 200 : DEFAULT_MIN_ITEM_WIDTH);
            maxItemWidth = isTablet ? Utils.dpToPx(context, DEFAULT_MAX_ITEM_WIDTH) :
                    Utils.getScreenSize(context).width - Utils.dpToPx(context,56);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageBrowserItemView holder, int position) {
        try {
            PageBrowserFragment.PagePickerData pageBrowserItem = data.get(position);
            Glide.with(context).load(pageBrowserItem.imageUrl).into(holder.imageView);
            // hasText becomes true if either the title or the description is non-empty, and it
            // then decides the bottom padding.
            boolean hasText = false;
            boolean isTitleAvailable = !TextUtils.isEmpty(pageBrowserItem.title);
            hasText = hasText || isTitleAvailable;
            populateTextView(holder.titleTextView, pageBrowserItem.title, isTitleAvailable);
            boolean isDescriptionAvailable = !TextUtils.isEmpty(pageBrowserItem.description);
            hasText = hasText || isDescriptionAvailable;
            populateTextView(holder.descriptionTextView, pageBrowserItem.description, isDescriptionAvailable);
            // Captures the bind-time position, so a later change to the list without rebinding
            // would report a stale position.
            holder.itemView.setOnClickListener(view -> {
                callback.onItemClicked(position, pageBrowserItem);
            });

            // The bottom padding is 8 dp only for rounded cards that show text, and 0 otherwise.
            // The card width is then written into its existing layout params.
            int paddingBottom = (!isFlatDesign && hasText) ? 8 : 0;
            holder.itemView.setPadding(0, 0, 0, (int) Utils.dpToPx(context, paddingBottom));
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).width = (int) getItemWidth(pageBrowserItem);
        } catch (Throwable e) {
           e.printStackTrace();
        }
    }

    /**
     * Returns the minimum unless variable widths are enabled and the item has a size. Otherwise
     * widths at or below the minimum are raised to it and larger ones are capped at the maximum.
     * With bounds of 360 and 608, a width of 200 gives 360, 500 gives 500, and 900 gives 608.
     */
    double getItemWidth(PageBrowserFragment.PagePickerData pageBrowserItem) {
        try {
            if (!useVariableItemWidth || pageBrowserItem == null || pageBrowserItem.size == null) {
                return minItemWidth;
            }
            return pageBrowserItem.size.width > minItemWidth ? Math.min(pageBrowserItem.size.width, maxItemWidth) : minItemWidth;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return minItemWidth;
    }

    /**
     * Always hides the view first, so a recycled card does not keep showing the previous item's
     * text when the new text is empty.
     */
    private void populateTextView(TextView textView, String text, boolean isAvailable) {
        try {
            textView.setVisibility(View.GONE);
            if (isAvailable) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return data != null ? data.size() : 0;
    }

    /**
     * Looks up the image and text views once per holder, so binding does not search the layout
     * again.
     */
    public static class PageBrowserItemView extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTextView;
        TextView descriptionTextView;

        public PageBrowserItemView(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            titleTextView = itemView.findViewById(R.id.title);
            descriptionTextView = itemView.findViewById(R.id.description);
        }
    }
}
