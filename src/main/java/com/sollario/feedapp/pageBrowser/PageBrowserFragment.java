/*
 * A bottom-sheet dialog that shows a horizontal strip of page thumbnails, grouped into named
 * sections. A section's tabs jump the strip to that section's first item. The static getInstance
 * methods set the pages, the selected index, the corner style and a click callback through
 * setters. onCreateView then builds the background, header, list and tabs in that order.
 * setupRecyclerView creates the layout manager and smooth scroller that the tab listener later
 * uses. Tapping a page dismisses the sheet and passes the item to the callback.
 */
package com.sollario.feedapp.pageBrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.sollario.feedapp.R;
import com.sollario.feedapp.models.RadiusStyle;
import com.sollario.feedapp.models.Size;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import java.util.ArrayList;
import java.util.List;

public class PageBrowserFragment  extends BottomSheetDialogFragment {

    /**
     * Sections in display order; their items are concatenated into the single list that the strip
     * shows.
     */
    private List<PagePickerSection> pages;
    /**
     * An index into the concatenated list of all items, not into one section; getInstance clamps
     * it to zero or more.
     */
    private int selectedIndex;
    private PageBrowserCallback pageBrowserCallback;
    private String title;
    private Context context;
    private View rootView;
    /**
     * Both are created in setupRecyclerView and read by the tab listener, so the list must be set
     * up before tabs can scroll it.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    private boolean useVariableItemWidth = false;
    private RadiusStyle radiusStyle;

    /**
     * Same as the full overload with useVariableItemWidth false, so every item gets the minimum
     * width.
     */
    public static PageBrowserFragment getInstance(String title,
                                                  List<PagePickerSection> pages,
                                                  int selectedIndex,
                                                  RadiusStyle radiusStyle,
                                                  PageBrowserCallback pageBrowserCallback) {
        return getInstance(title, pages, selectedIndex, false, radiusStyle, pageBrowserCallback);
    }


    /**
     * A negative selectedIndex is raised to 0, for example -1 becomes 0. An index past the end is
     * not clamped here.
     */
    public static PageBrowserFragment getInstance(String title,
                                                  List<PagePickerSection> pages,
                                                  int selectedIndex,
                                                  boolean useVariableItemWidth,
                                                  RadiusStyle radiusStyle,
                                                  PageBrowserCallback pageBrowserCallback) {
        PageBrowserFragment pageBrowserFragment = new PageBrowserFragment();
        try {
            pageBrowserFragment.setPages(pages);
            pageBrowserFragment.setSelectedIndex(Math.max(selectedIndex, 0));
            pageBrowserFragment.setPageBrowserCallback(pageBrowserCallback);
            pageBrowserFragment.setUseVariableItemWidth(useVariableItemWidth);
            pageBrowserFragment.setTitle(title);
            pageBrowserFragment.setRadiusStyle(radiusStyle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pageBrowserFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the setup methods, which build drawables, the scroller and the layout manager
        // from it.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_browser_fragment, container);

        // A single try covers all four steps, so a failure in an earlier step skips the later
        // ones. setupRecyclerView must also run before setupTabs, because tab selection uses the
        // scroller it creates.
        try {
            setupBackground();
            setupHeader();
            setupRecyclerView();
            setupTabs();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Runs only when a corner style was given. Both gradient layers of the bar drawable get the
     * same radii, and the layer drawable is then set as the background of the top of rootView's
     * view hierarchy.
     */
    private void setupBackground() {
        if (radiusStyle != null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bottombar);
            if (drawable == null) return;
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;

            GradientDrawable gDroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradient_drawable_item);
            GradientDrawable gBudgeDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradient_drawable_shape_item);

            // GradientDrawable reads pairs of x and y radii in the order top-left, top-right,
            // bottom-right, bottom-left. For example, topLeft 16 makes the first two entries 16,
            // 16. The values are used directly as pixels, with no dp conversion.
            float[] radii = new float[]{
                    radiusStyle.topLeft, radiusStyle.topLeft, // top-left corner
                    radiusStyle.topRight, radiusStyle.topRight, // top-right corner
                    radiusStyle.bottomRight, radiusStyle.bottomRight, // bottom-right corner
                    radiusStyle.bottomLeft, radiusStyle.bottomLeft, // bottom-left corner
            };

            gDroundDrawable.setCornerRadii(radii);
            gBudgeDrawable.setCornerRadii(radii);
            rootView.getRootView().setBackground(layerDrawable);
        }
    }

    /**
     * The title from the fields is set first, and then a non-empty translated title, if present,
     * replaces it. The close label works the same way, and tapping it dismisses the sheet.
     */
    private void setupHeader() {
        try {
            TextView title = rootView.findViewById(R.id.page_browser_title);
            title.setText(this.title);
            TextView close = rootView.findViewById(R.id.page_browser_close);
            close.setOnClickListener(view -> {
                dismiss();
            });
            PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
            if (psLanguageTranslations != null) {
                if (!TextUtils.isEmpty(psLanguageTranslations.pageBrowser)) {
                    title.setText(psLanguageTranslations.pageBrowser);
                }

                if (!TextUtils.isEmpty(psLanguageTranslations.close)) {
                    close.setText(psLanguageTranslations.close);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With zero or one section the tabs and both dividers are hidden and no tabs are added. With
     * two or more, each section gets a tab whose text and tag are both the section name.
     */
    private void setupTabs() {
        try {
            TabLayout tabLayout = rootView.findViewById(R.id.page_browser_tabs);
            View divider1 = rootView.findViewById(R.id.page_browser_divider1);
            View divider2 = rootView.findViewById(R.id.page_browser_divider2);
            boolean isVisible = this.pages.size() > 1;
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visibility);
            divider1.setVisibility(visibility);
            divider2.setVisibility(visibility);
            if (!isVisible) return;
            for (PagePickerSection pagePickerSection : this.pages)
                tabLayout.addTab(tabLayout.newTab()
                        .setText(pagePickerSection.section)
                        .setTag(pagePickerSection.section));
            // The listener is attached after the tabs are added, so the automatic selection of the
            // first tab does not scroll away from selectedIndex.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        String section = (String) tab.getTag();
                        // Uses the first item's own index field as the adapter position. This only
                        // lands correctly when each item's index equals its position in the
                        // concatenated list.
                        int index = getFirstIndexOfSection(section);
                        if (index >= 0) {
                            smoothScroller.setTargetPosition(index);
                            layoutManager.startSmoothScroll(smoothScroller);
                        }
                    }  catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens all sections into one list in section order, sets the adapter and a horizontal
     * layout manager, and then jumps straight to selectedIndex without animation.
     */
    private void setupRecyclerView() {
        try {
            RecyclerView pageBrowserRecyclerView = rootView.findViewById(R.id.page_browser_recycler_view);
            // SNAP_TO_START brings a tab's target item to the leading edge of the strip instead of
            // just into view.
            smoothScroller = new LinearSmoothScroller(context) {
                @Override
                protected int getHorizontalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            List<PagePickerData> pagePickerDataList = new ArrayList<>();
            for (PagePickerSection pagePickerSection : pages) {
                pagePickerDataList.addAll(pagePickerSection.items);
            }

            // Flat design needs a style whose corners are all zero. A null style gives the rounded
            // item layout even though no background radii are applied.
            boolean isFlatDesign = radiusStyle != null && radiusStyle.isZero();
            pageBrowserRecyclerView.setAdapter(new PageBrowserRecyclerAdapter(pagePickerDataList,
                    this.useVariableItemWidth, isFlatDesign,
                    (index, data) -> {
                        try {
                            // The sheet is dismissed before the callback runs. The index passed on
                            // is the adapter position, not the item's index field.
                            dismiss();
                             pageBrowserCallback.onItemClicked(index, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
            }));
            layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            pageBrowserRecyclerView.setLayoutManager(layoutManager);
            pageBrowserRecyclerView.scrollToPosition(selectedIndex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPages(List<PagePickerSection> pages) {
        this.pages = pages;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPageBrowserCallback(PageBrowserCallback pageBrowserCallback) {
        this.pageBrowserCallback = pageBrowserCallback;
    }

    /**
     * Returns the index field of the first item in the first section whose name equals the given
     * one, so a duplicated name always resolves to the earlier section. A section with no items,
     * or a null section name, throws inside the try, and the method then returns -1, as it does
     * when no section matches.
     */
    private int getFirstIndexOfSection(String section) {
        try {
            for (PagePickerSection pagePickerSection : pages) {
                if (pagePickerSection.section.equals(section)) {
                    return pagePickerSection.items.get(0).index;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void setUseVariableItemWidth(boolean useVariableItemWidth) {
        this.useVariableItemWidth = useVariableItemWidth;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRadiusStyle(RadiusStyle radiusStyle) {
        this.radiusStyle = radiusStyle;
    }

    /**
     * Sets the dialog style the sheet is shown with.
     */
    @Override
    public int getTheme() {
        return R.style.RoundedBottomSheetTheme;
    }

    /**
     * Receives the tapped item's adapter position and its data.
     */
    public interface PageBrowserCallback {
        void onItemClicked(int index, PagePickerData pagePickerData);
    }

    /**
     * A named group of page items; the name is both the tab label and the tab tag.
     */
    public static class PagePickerSection {
        public String section;
        public List<PagePickerData> items;

        public PagePickerSection(String section, List<PagePickerData> items) {
            this.section = section;
            this.items = items;
        }
    }

    /**
     * The constructor leaves size null, and the adapter then gives the item the minimum width.
     */
    public static class PagePickerData {
        public int index;
        public String imageUrl;
        public String title;
        public String description;
        public Size size;

        public PagePickerData(int index, String imageUrl, String title, String description) {
            this.index = index;
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
        }
    }
}
