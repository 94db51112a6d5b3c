/*
 * Binds a list of reader pages to bookmark rows in a RecyclerView, choosing a layout by page type
 * and loading a thumbnail for each page. getItemViewType maps each item to a view type, getLayout
 * turns that type into a layout resource, getViewHolder builds a BookmarkVH and applies the
 * primary font, and onBindViewHolder fills in the title, requests the page image and sets the
 * selection background. The list, selection state, click listener, font and selection colour are
 * inherited from BaseRecyclerViewAdapter. Each method catches any Throwable and reports it through
 * ReaderManager as a ContentException, so nothing is thrown back to the RecyclerView.
 */
package com.sollario.reader_sdk.adapter.bookmarks;

import android.graphics.Color;
import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.viewholders.BookmarkVH;

public class PSBookmarksListAdapter extends BaseRecyclerViewAdapter<IContent, BookmarkVH> {
    private static final String TAG = "PS_" + PSBookmarksListAdapter.class.getSimpleName();
    /**
     * Image options shared by every thumbnail load in this adapter. They are built once in the
     * constructor with the cover placeholder drawable.
     */
    protected ImageOptions mOptions;

    public PSBookmarksListAdapter(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        super(onClickListener, onLongClickListener);
        mOptions = new ImageOptions();
        mOptions.placeholderResource = R.drawable.cover_placeholder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only BaseReaderPage items get a specific type: page type "normal" gives 1 and "popup"
        // gives 2. Any other item, any other page type, or an exception falls through to 100,
        // which getLayout maps to the simple text layout.
        try {
            IContent content = mList.get(position);
            if (content instanceof BaseReaderPage) {
                BaseReaderPage page = (BaseReaderPage) content;
                // If getPageType() returns null, equals throws; the catch reports it and the item
                // becomes type 100.
                if (page.getPageType().equals("normal")) {
                    return 1;
                } else if (page.getPageType().equals("popup")) {
                    return 2;
                }
            }
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
        return 100;
    }

    @Override
    public int getLayout(int viewType) {
        // Types 1 and 2 match the values from getItemViewType. The fallback type 100, or any other
        // value, gets the simple text layout.
        if (viewType == 1) {
            return R.layout.bookmarks_normal_item;
        } else if (viewType == 2) {
            return R.layout.bookmarks_popup_item;
        }
        return R.layout.view_simple_text;
    }

    @Override
    public void onBindViewHolder(BookmarkVH holder, final int position) {
        try {
            IContent content = (IContent) mList.get(position);
            // Only ReaderPage items get a title, a thumbnail and tags. For other items the
            // recycled holder keeps what it showed before, but the selection background below is
            // still applied.
            if (content instanceof ReaderPage) {
                ReaderPage page = (ReaderPage) content;

                holder.mTitle.setText(page.getDisplayName());

                if (holder.mImageView != null) {

                    // Both callbacks are empty, so the outcome of the load has no effect here
                    // beyond what loadImage does with the ImageView.
                    IContentManager.IContentListener<ByteContent> byteContentListener = new IContentManager.IContentListener<ByteContent>() {
                        @Override
                        public void deliverContent(ByteContent byteContent) {

                        }

                        @Override
                        public void failed(ContentException contentException) {

                        }
                    };

                    // The URL is built from the page's edition GUID and its page number as a
                    // string, with "400" and 0 as the remaining endpoint arguments. For example,
                    // page 7 passes "7".
                    String imageUrl = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(page.getEditionGuid(), String.valueOf(page.getPageNum()), "400", 0).toString();
                    // Records on the ImageView which URL it was last bound to, since recycled
                    // holders are rebound to other pages.
                    holder.mImageView.setTag(R.id.tag_imageUrl, imageUrl);
                    ReaderManagerInstance.getInstance().getImageManager().loadImage(holder.mImageView, imageUrl, mOptions, byteContentListener);
                }
                // The row view carries its bound position and page, so they can be looked up from
                // the view later.
                holder.itemView.setTag(R.id.tag_metaPosition, position);
                holder.itemView.setTag(R.id.tag_metaItem, page);
            }
            // Selected rows get mSelectionColour. Other rows are reset to transparent so that a
            // recycled row does not keep an earlier selection background.
            if (mSelectedItems.get(position)) {
                holder.itemView.setBackgroundColor(mSelectionColour);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
    }

    @Override
    protected BookmarkVH getViewHolder(View view, int viewType) {
        // The holder is created outside the try, so it is still returned if styling fails. Only
        // the title is styled, and only when a primary font is set.
        BookmarkVH holder = new BookmarkVH(view, mItemClickListener);
        try {
            if (mPrimaryFont != null) {
                holder.mTitle.setTypeface(mPrimaryFont);
            }
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
        return holder;
    }
}
