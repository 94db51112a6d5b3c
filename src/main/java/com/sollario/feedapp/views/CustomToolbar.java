/*
 * Builds a toolbar whose left, middle and right slots are filled from a ToolbarModel: applyConfig
 * recolors a curved background layer, then empties the three containers and adds one view per
 * item. Items with an icon become image views on header bars only, and items without an icon
 * become text views on any bar. Each added view is stored under the item's name in
 * toolbarHeaderActionsMap, which updateActionView and clearView later read to show, hide or swap
 * icons by action name. Icon paths containing "assets" are resolved through the Flutter asset
 * lookup, and other paths through the reader SDK's image manager. Clicks are forwarded to the
 * listener given to setItemClickListener, and most methods catch Throwable and only print the
 * stack trace.
 */
package com.sollario.feedapp.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.sollario.feedapp.R;
import com.sollario.feedapp.models.toolbar.ToolbarItemModel;
import com.sollario.feedapp.models.toolbar.ToolbarModel;
import com.sollario.feedapp.utils.Utils;
import com.sollario.feedapp.views.actions.ReaderActionState;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.pdftron.pdf.utils.StateListDrawableBuilder;

import io.flutter.FlutterInjector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomToolbar extends Toolbar {

    protected ConstraintLayout mMainContainer;
    protected LinearLayout mLeftContainer;
    protected LinearLayout mRightContainer;
    protected LinearLayout mMiddleContainer;
    protected CustomToolbar mRootView;
    protected ToolbarItemClickListener mItemClickListener;
    protected Context mContext;
    /**
     * Shared by image and text views, so readers check the view type before using an entry. It is
     * created in initViews, so it stays null when init returns before inflating. Entries are
     * written per item name and are not removed by populate, so a view cleared from its container
     * stays in the map until another item with the same name replaces it.
     */
    protected Map<String, View> toolbarHeaderActionsMap;

    public CustomToolbar(Context context) {
        super(context);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns before inflating in the layout editor preview. Inflating with attachToRoot true
     * returns this toolbar itself, which is why the result can be cast to CustomToolbar and kept
     * as mRootView.
     */
    protected void init(Context context) {
        try {
            mContext = context;
            if (isInEditMode()) return;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;

            mRootView = (CustomToolbar) inflater.inflate(R.layout.view_toolbar, this, true);
            initViews(mRootView);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The map is created before the null checks, so it exists even when the containers cannot be
     * found.
     */
    protected void initViews(View root) {
        try {
            toolbarHeaderActionsMap = new HashMap<>();

            if (root == null) return;

            mMainContainer = root.findViewById(R.id.view_toolbar_container);
            if (mMainContainer == null) return;

            mLeftContainer = mMainContainer.findViewById(R.id.view_toolbar_left);
            mRightContainer = mMainContainer.findViewById(R.id.view_toolbar_right);
            mMiddleContainer = mMainContainer.findViewById(R.id.view_toolbar_middle);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Style is applied before the items are rebuilt, and a failure in either step is caught here.
     */
    public void applyConfig(ToolbarModel config, boolean isHeaderBar) {
        try {
            applyStyle(config, isHeaderBar);
            populate(config, isHeaderBar);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An entry named "BackButton", in any letter case, is skipped and stays visible. On non-header
     * bars nothing is cleared. Cleared image views keep their map entries, so updateActionView can
     * show them again by name.
     */
    public void clearView(boolean isHeaderBar) {
        try {
            if (toolbarHeaderActionsMap.size() > 0) {
                Set<String> toolbarHeaderKeySetArray = toolbarHeaderActionsMap.keySet();
                for (String toolbar : toolbarHeaderKeySetArray) {
                    if (!toolbar.equalsIgnoreCase("BackButton")) {
                        if (isHeaderBar) {
                            // Text views share the map, so only ImageView entries are cleared
                            // here.
                            View headerActionView = toolbarHeaderActionsMap.get(toolbar);
                            ImageView headerActionIcon = headerActionView instanceof ImageView ? (ImageView) headerActionView : null;
                            if (headerActionIcon !=null) {
                                headerActionIcon.setImageResource(0);
                                headerActionIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void applyStyle(ToolbarModel config, boolean isHeaderBar) {
        if (config == null) {
            return;
        }
        try {
            // The layer with id toolbarCurveDrawable is taken out of the layer list and becomes
            // the root background on its own, without the list's other layers.
            setViewGradientShape(R.id.toolbarCurveDrawable, mRootView, config.backgroundColor, R.drawable.toolbar_curve_background);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An empty color returns without touching the background. The resource must be a LayerDrawable
     * and the looked-up layer a GradientDrawable; a failed cast or a missing layer throws, is
     * caught, and leaves the background unchanged.
     */
    protected void setViewGradientShape(int drawableId, View view, String color, int drawable) {
        try {
            if (mContext == null || TextUtils.isEmpty(color)) {
                return;
            }

            LayerDrawable toolbarContainerGradient = (LayerDrawable) ContextCompat.getDrawable(mContext, drawable);
            if (toolbarContainerGradient == null) {
                return;
            }
            final GradientDrawable gradientDrawable = (GradientDrawable) toolbarContainerGradient.findDrawableByLayerId(drawableId);
            gradientDrawable.setColor(Utils.getColorFromHexString(color));
            view.setBackground(gradientDrawable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Expects a hex string without a leading '#', because one is prepended: "FF0000" becomes
     * "#FF0000". An unparsable string makes Color.parseColor throw, which is caught and leaves the
     * tint unchanged.
     */
    protected void setDrawableTint(String tintColor, ImageView view) {
        try {
            if (!TextUtils.isEmpty(tintColor)) {
                ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.parseColor("#" + tintColor)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Containers are emptied first, so calling applyConfig again replaces the items instead of
     * appending to them.
     */
    public void populate(ToolbarModel config, boolean isHeaderBar) {
        if (config == null) {
            return;
        }
        try {
            if (mLeftContainer != null) {
                mLeftContainer.removeAllViews();
            }
            if (mRightContainer != null) {
                mRightContainer.removeAllViews();
            }
            if (mMiddleContainer != null) {
                mMiddleContainer.removeAllViews();
            }

            populate(mLeftContainer, config.leftItems, isHeaderBar);
            populate(mRightContainer, config.rightItems, isHeaderBar);
            populate(mMiddleContainer, config.middleItems, isHeaderBar);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An exception while adding one item stops the rest of that list but not the other containers.
     */
    protected void populate(ViewGroup container, List<ToolbarItemModel> items, boolean isHeaderBar) {
        if (container == null || items == null) return;
        try {
            for (ToolbarItemModel item : items) {
                if (!TextUtils.isEmpty(item.icon)) {
                    if (isHeaderBar) {
                        addHeaderImageView(container, item);
                    }
                } else {
                    addTextView(container, item);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The two lists are paired by index, so the i-th action name receives the i-th state. The loop
     * runs over toolbarActionsList, so readerActionStateList must be at least as long; otherwise
     * get throws, is caught, and the remaining actions are left as they were.
     */
    public void updateActionView(List<String> toolbarActionsList, List<ReaderActionState> readerActionStateList, boolean isHeaderBar) {
        try {
            if (toolbarActionsList == null || readerActionStateList == null || toolbarHeaderActionsMap == null) return;
            int toolbarActionsListLength = toolbarActionsList.size();

            if (toolbarHeaderActionsMap.size() > 0 && toolbarActionsListLength > 0 && readerActionStateList.size() > 0) {
                for (int i = 0 ; i < toolbarActionsListLength ; i++) {
                    ReaderActionState readerActionState = readerActionStateList.get(i);
                    String actionName = toolbarActionsList.get(i);
                    String readerActionStateIcon = readerActionState.icon;
                    if (isHeaderBar) {
                        View headerActionView = toolbarHeaderActionsMap.get(actionName);
                        ImageView imageView = headerActionView instanceof ImageView ? (ImageView) headerActionView : null;
                        if (imageView != null) {
                            // A null icon hides the image view, and a non-null one shows it with a
                            // freshly loaded drawable.
                            if (readerActionStateIcon != null) {
                                imageView.setVisibility(View.VISIBLE);
                                Drawable imageViewDrawable;
                                imageViewDrawable = readerActionStateIcon.contains("assets") ? getDrawableFromAssets(readerActionStateIcon) : ReaderManagerInstance.getInstance().getImageManager().getDrawable(getContext(), readerActionStateIcon);
                                imageView.setImageDrawable(imageViewDrawable);

                            } else {
                                imageView.setVisibility(View.GONE);

                            }
                            imageView.setContentDescription(readerActionState.label);
                        }
                    } else {
                        // For text items the state's icon only decides visibility, and the text
                        // itself is not changed.
                        View textView = toolbarHeaderActionsMap.get(actionName);
                        if (textView instanceof TextView) {
                            if (readerActionStateIcon != null) {
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The drawable is resolved first. If it is null, no view is added and no map entry is made, so
     * later calls to updateActionView cannot show that action.
     */
    protected void addHeaderImageView(ViewGroup container, ToolbarItemModel item) {

        Drawable drawable = item.icon.contains("assets") ? getDrawableFromAssets(item.icon) : ReaderManagerInstance.getInstance().getImageManager().getDrawable(getContext(), item.icon);
        if (drawable == null) {
            return;
        }

        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;

            // The view is inflated without attaching it, so it can be added to the chosen
            // container below.
            ImageView imageView = (ImageView) inflater.inflate(R.layout.view_toolbar_image, mRootView, false);
            if (item.iconColor != null) {
                setDrawableTint(item.iconColor, imageView);
            }
            imageView.setImageDrawable(drawable);
            imageView.setContentDescription(item.label);
            imageView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onToolbarItemClicked(v, item);
                }
            });

            container.addView(imageView);
            // Items that share a name keep only the last view in the map, although every view
            // stays in its container.
            toolbarHeaderActionsMap.put(item.name, imageView);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The view is built in a posted runnable, so it appears after populate returns. Within one
     * container the text views therefore follow the image views added in the same pass, whatever
     * the list order, and their map entries are missing until the runnable runs.
     */
    protected void addTextView(ViewGroup container, ToolbarItemModel item) {
        post(() -> {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;

            TextView textView = (TextView) inflater.inflate(R.layout.view_toolbar_text, mRootView, false);
            // Text color is fixed to black and ignores any color in the model.
            textView.setTextColor(Color.BLACK);
            textView.setText(item.toolbarText);
            textView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onToolbarItemClicked(v, item);
                }
            });
            container.addView(textView);
            toolbarHeaderActionsMap.put(item.name, textView);

        } catch (Throwable t) {
            t.printStackTrace();
        }
        });
    }

    /**
     * Converts the Flutter asset path to the app's asset key, decodes the file into a bitmap and
     * wraps it in a state list drawable that has only a normal state. An asset that cannot be
     * opened throws IOException, which is caught, and the method returns null.
     */
    protected Drawable getDrawableFromAssets(String iconPath) {
        try {
            AssetManager assetManager = getContext().getAssets();
            final String assetKey = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(iconPath);
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetKey);
            InputStream inputStream = assetFileDescriptor.createInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

            return new StateListDrawableBuilder().setNormalDrawable(bitmapDrawable).build();
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The listener field is read at click time, so a listener set after the items are built still
     * receives their clicks.
     */
    public void setItemClickListener(ToolbarItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ToolbarItemClickListener {
        void onToolbarItemClicked(View v, ToolbarItemModel item);
    }
}
