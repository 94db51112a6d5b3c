/*
 * Binds downloaded content items to bookmark rows, using one layout for each non-null item and
 * showing a page thumbnail for each. getItemViewType gives type 1 to any non-null item, getLayout
 * maps that type to the normal bookmark layout, getViewHolder applies the text colour and font,
 * and onBindViewHolder sets the title, requests the image and applies the selection background.
 * Items that are BaseReaderPage use their own edition and page number for the thumbnail; other
 * items use their id and page 1. Each method catches any Throwable and reports it as a
 * ContentException.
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
import com.sollario.reader_sdk.component.viewholders.BookmarkVH;

public class PSDownloadsListAdapter extends BaseRecyclerViewAdapter<IContent, BookmarkVH> {
    private static final String TAG = "PS_" + PSDownloadsListAdapter.class.getSimpleName();
    protected ImageOptions mOptions;

    public PSDownloadsListAdapter(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        super(onClickListener, onLongClickListener);
        mOptions = new ImageOptions();
        mOptions.placeholderResource = R.drawable.cover_placeholder;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            IContent content = mList.get(position);
            // A null item, or an exception while reading the list, yields 100, which maps to the
            // simple text layout.
            if (content != null) {
                return 1;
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
        if (viewType == 1) {
            return R.layout.bookmarks_normal_item;
        }
        return R.layout.view_simple_text;
    }

    @Override
    public void onBindViewHolder(BookmarkVH holder, final int position) {
        try {
            IContent content = (IContent) mList.get(position);
            // A title is needed as well as a non-null item, because the fallback simple text
            // layout may not provide one. Otherwise only the selection background is updated.
            if (content != null && holder.mTitle != null) {
                holder.mTitle.setText(content.getDisplayName());

                if (holder.mImageView != null) {
                    // Both callbacks are empty, so a finished or failed load has no effect beyond
                    // loadImage itself.
                    IContentManager.IContentListener<ByteContent> byteContentListener = new IContentManager.IContentListener<ByteContent>() {
                        @Override
                        public void deliverContent(ByteContent byteContent) {

                        }

                        @Override
                        public void failed(ContentException contentException) {

                        }
                    };
                    // Defaults for items that are not pages: the item's id goes in the edition
                    // GUID slot and page 1 is requested. For example, an item with id "X" gives an
                    // image URL for page "1" of "X".
                    int pageNum = 1;
                    String editionGuid = content.getId();
                    if (content instanceof BaseReaderPage) {
                        BaseReaderPage page = (BaseReaderPage) content;
                        pageNum = page.getPageNum();
                        editionGuid = page.getEditionGuid();
                    }
                    String imageUrl = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(editionGuid, String.valueOf(pageNum), "400", 0).toString();
                    // Records on the ImageView which URL it was last bound to, since holders are
                    // recycled across items.
                    holder.mImageView.setTag(R.id.tag_imageUrl, imageUrl);
                    ReaderManagerInstance.getInstance().getImageManager().loadImage(holder.mImageView, imageUrl, mOptions, byteContentListener);
                }
                // The row view keeps its bound position and item for later lookup.
                holder.itemView.setTag(R.id.tag_metaPosition, position);
                holder.itemView.setTag(R.id.tag_metaItem, content);
            }
            // This runs for each row, including skipped items, so a recycled row is always reset
            // to either the selection colour or transparent.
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
        BookmarkVH holder = new BookmarkVH(view, mItemClickListener);
        try {
            // Zero is treated as no colour set, so the layout's own text colour stays.
            if (mTextColour != 0) {
                holder.mTitle.setTextColor(mTextColour);
            }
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
