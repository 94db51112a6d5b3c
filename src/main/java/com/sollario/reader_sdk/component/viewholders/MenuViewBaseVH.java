/*
 * The base of config-menu rows. It stores the menu settings and reads the two fonts once, when the
 * row is built. It puts the clicked item and its position on the row view as tags, so one shared
 * click listener can tell which row was tapped.
 */
package com.sollario.reader_sdk.component.viewholders;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;

/**
 * A row of a config menu; the row keeps its item and position as tags for the click listener.
 */
public abstract class MenuViewBaseVH extends RecyclerView.ViewHolder {
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;
    protected PSConfigMenuSettings mSettings;

    public MenuViewBaseVH(View itemView, View.OnClickListener onMenuItemClicked, PSConfigMenuSettings menuSettings) {
        super(itemView);
        mSettings = menuSettings;
        itemView.setOnClickListener(onMenuItemClicked);
        // The fonts are read only here, so a font loaded after this row was created stays null for
        // it, as it does when no reader manager exists.
        if (ReaderManagerInstance.getInstance() != null) {
            mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
            mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();
        }
    }

    public void bindDataToViewHolder(Object data, int position) {
        // The tags are replaced on every bind, so a recycled row reports its current item and
        // position, not the ones it was created for.
        itemView.setTag(R.id.tag_metaItem, data);
        itemView.setTag(R.id.tag_metaPosition, position);
    }

    public abstract void recycleViewHolder();
}
