/*
 * Binds one menu configuration item to a list row, setting its title text and styling, an optional
 * remote icon, and the bottom divider colour. The constructor looks up the three child views once.
 * bindDataToViewHolder applies an item's values to those views and recycleViewHolder clears the
 * title and icon before reuse. Any failure in these steps is caught and reported as a
 * ContentException tagged with TAG instead of being thrown to the list.
 */
package com.sollario.reader_sdk.component.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.styling.PSStylingManager;

/**
 * Viewholder for the menu item
 */
public class MenuViewSimpleVH extends MenuViewBaseVH {
    private static final String TAG = "MenuViewSimpleVH";
    private TextView          mTitleTV;
    private ImageView         mIconIV;
    private View              mDividerBottomV;

    public MenuViewSimpleVH(View itemView, View.OnClickListener onMenuItemClicked, PSConfigMenuSettings menuSettings){
        super(itemView, onMenuItemClicked, menuSettings);
        // findViewById returns null when the layout lacks an id, so any of the three fields may be
        // null; bind and recycle check each one before use.
        try {
            mTitleTV = (TextView) itemView.findViewById(R.id.menu_title_tv);
            mIconIV = (ImageView) itemView.findViewById(R.id.menu_icon_iv);
            mDividerBottomV = (View) itemView.findViewById(R.id.menu_divider_bottom);
        }catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void bindDataToViewHolder(Object data, int position){
        super.bindDataToViewHolder(data, position);
        try {
            // Data of any other type leaves the row's views as the base binding left them.
            if (data instanceof PSConfigItemState) {
                PSConfigItemState configItemState = (PSConfigItemState) data;
                if (mTitleTV != null) {
                    String title = configItemState.label;
                    mTitleTV.setText(title);
                    int textColor = configItemState.textColor;
                    // Zero means "not set", so the row keeps its current colour; that colour may
                    // be the previous item's, because recycleViewHolder does not reset it. Fully
                    // transparent black (also 0) can never be applied.
                    if(textColor != 0){
                        mTitleTV.setTextColor(textColor);
                    }
                    int textSize = configItemState.fontSize;
                    // The int size goes to TextView.setTextSize(float), which uses sp units, so 16
                    // gives 16sp; zero or negative sizes keep the current size.
                    if(textSize > 0){
                        mTitleTV.setTextSize(textSize);
                    }
                    String customTitleFontName = configItemState.font;
                    int customTitleFontStyle = configItemState.fontStyle;
                    // The secondary typeface is used only when the item's font name matches the
                    // secondary font name, ignoring case. An empty name or any other name falls
                    // back to the primary typeface, and the item's style is applied in every case.
                    if(!TextUtils.isEmpty(customTitleFontName)){
                        String secondaryFontName = PSStylingManager.FONT_NAME.SECONDARY.getFontName();
                        if(secondaryFontName.equalsIgnoreCase(customTitleFontName)) {
                            mTitleTV.setTypeface(mSecondaryFont, customTitleFontStyle);
                        } else {
                            mTitleTV.setTypeface(mPrimaryFont, customTitleFontStyle);
                        }
                    } else {
                        mTitleTV.setTypeface(mPrimaryFont, customTitleFontStyle);
                    }

                    // Alignment works by moving the title's horizontal bias within its
                    // ConstraintLayout constraints. This assumes the title's parent is a
                    // ConstraintLayout; otherwise the cast throws and the catch below reports it.
                    if (!TextUtils.isEmpty(configItemState.mTextAlignment)) {
                        ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) mTitleTV.getLayoutParams();
                        // Matching is case-sensitive, so "Start" or "left" fall to the default
                        // branch and the title is centered.
                        switch (configItemState.mTextAlignment) {
                            case "start": {
                                textParams.horizontalBias = 0;
                                break;
                            }
                            case "end": {
                                textParams.horizontalBias = 1;
                                break;
                            }
                            case "center":
                            default: {
                                textParams.horizontalBias = 0.5f; // centered is the default
                                break;
                            }
                        }
                        mTitleTV.setLayoutParams(textParams);
                    }
                }
                String iconUrl = configItemState.url;
                // The icon is only made visible here, never hidden. A reused row bound to an item
                // with no url keeps whatever visibility it had before.
                if (mIconIV != null && !TextUtils.isEmpty(iconUrl)) {
                    mIconIV.setVisibility(View.VISIBLE);
                    IContentManager.IContentListener<ByteContent> listener = new IContentManager.IContentListener<ByteContent>() {
                        @Override
                        public void deliverContent(ByteContent content) {

                        }

                        @Override
                        public void failed(ContentException ce) {
                        }
                    };
                    // Stores on the view the url it was asked to show, before the load starts.
                    mIconIV.setTag(R.id.tag_imageUrl, iconUrl);
                    ReaderManagerInstance.getInstance().getImageManager().loadImage(mIconIV, iconUrl, listener);
                }
                // The divider colour comes from the shared menu settings, not the item, so every
                // row gets the same colour.
                if (mDividerBottomV != null && mSettings != null){
                    mDividerBottomV.setBackgroundColor(mSettings.dividerColor);
                }
            }
        }catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * recycle the viewholder, clearing its title and icon.
     */
    @Override
    public void recycleViewHolder(){
        // Only the text and drawable are cleared; setting image resource 0 removes the drawable.
        // Colour, size, typeface, bias and icon visibility stay until the next bind overwrites
        // them.
        try {
            if (mTitleTV != null) {
                mTitleTV.setText("");
            }
            if (mIconIV != null) {
                mIconIV.setImageResource(0);
            }
        }catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }
}
