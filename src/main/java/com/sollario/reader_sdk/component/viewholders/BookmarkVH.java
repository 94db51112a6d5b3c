package com.sollario.reader_sdk.component.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;

/**
 * A row of the bookmarks and downloads lists: a title and, where the row has one, a thumbnail.
 */
public class BookmarkVH extends RecyclerView.ViewHolder {
    public TextView mTitle;
    public ImageView mImageView;

    public BookmarkVH(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.bookmark_title);
        // Null for row layouts that have no bookmark_image view.
        mImageView = itemView.findViewById(R.id.bookmark_image);
        // All rows share one listener, which tells them apart by the clicked view.
        itemView.setOnClickListener(onClickListener);
    }
}
