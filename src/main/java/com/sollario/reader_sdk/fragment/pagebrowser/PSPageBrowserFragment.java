/*
 * Lists the edition's sections and a horizontal row of page entries, built from values the setters
 * store before the view is made. setupViews reads those values once. pages() picks, in page-string
 * order, the edition's pages, or its articles in popup mode, whose ids the page strings name.
 * Every pick goes through pick. It notifies the action manager of the chosen action with the page
 * number, and of the edition guid when an edition is set. It then closes the browser, through a
 * TOGGLE_PAGEBROWSER action when loaded manually, otherwise by finishing the activity.
 */
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The page browser: the edition's sections and a thumbnail per page. Picking a page goes to it
 * (GOTOPAGE), picking a section goes to its first page (SECTION_SELECTED); either closes the
 * browser.
 */
public class PSPageBrowserFragment extends BaseFragment {
    private static final String TAG = "PS_PSPageBrowserFragment";

    /**
     * Compared with equals to mark the current row and to choose the starting scroll position.
     */
    private PageGroup mCurrentPageGroup;
    /**
     * Page ids whose order sets the list order; empty leaves the list empty.
     */
    private ArrayList<String> mPageStrings = new ArrayList<>();
    /**
     * Popup mode lists articles, titles them by display name and loads no thumbnails.
     */
    private boolean mIsPopup;
    /**
     * Passed to the image loader as checkForDownloaded for thumbnails.
     */
    private boolean mIsZipped;
    /**
     * Shows the first and last buttons.
     */
    private boolean mEnableSkipBtns;
    private ReaderEdition mReaderEdition;
    /**
     * Empty by default, which gives no section rows.
     */
    private ArrayList<ReaderSection> mSections = new ArrayList<>();
    private boolean mManualLoad;

    /**
     * The setters only store values; setupViews and the adapter read them, so they must be set
     * before the view is built.
     */
    public void setCurrentPageGroup(PageGroup currentPageGroup) {
        mCurrentPageGroup = currentPageGroup;
    }

    public void setPageStrings(ArrayList<String> pageStrings) {
        mPageStrings = pageStrings;
    }

    public void setIsPopup(boolean isPopup) {
        mIsPopup = isPopup;
    }

    public void setIsZipped(boolean isZipped) {
        mIsZipped = isZipped;
    }

    public void setEnableSkipBtns(boolean enableSkipBtns) {
        mEnableSkipBtns = enableSkipBtns;
    }

    public void setReaderEdition(ReaderEdition readerEdition) {
        mReaderEdition = readerEdition;
    }

    public void setSections(ArrayList<ReaderSection> sections) {
        mSections = sections;
    }

    /** Shown inside a reader (arg_manual_load), it closes through the reader; else its screen closes. */
    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        // Missing arguments mean not manual, so picking finishes the activity.
        mManualLoad = args != null && args.getBoolean(ArgDescriptor.ARG_MANUAL_LOAD);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_ps_page_browser;
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        int background = ReaderManagerInstance.getInstance().getConfigManager().getPageBrowserBackgroundColor();
        // A configured colour of 0 leaves the layout's own background.
        if (background != 0) v.setBackgroundColor(background);
        LinearLayout sections = v.findViewById(R.id.page_browser_sections);
        for (final ReaderSection section : mSections) {
            // Inflated against the container for its layout params but not attached; it is added
            // after its click is set.
            TextView sectionView = (TextView) LayoutInflater.from(v.getContext()).inflate(R.layout.view_simple_text, sections, false);
            sectionView.setText(section.name);
            // A section pick sends its start page as the page number.
            sectionView.setOnClickListener(view -> pick(Action.ActionName.SECTION_SELECTED, section.startPage));
            sections.addView(sectionView);
        }
        View first = v.findViewById(R.id.page_browser_first);
        View last = v.findViewById(R.id.page_browser_last);
        // Without skip buttons enabled, both are hidden, though their listeners are still set
        // below.
        first.setVisibility(mEnableSkipBtns ? View.VISIBLE : View.GONE);
        last.setVisibility(mEnableSkipBtns ? View.VISIBLE : View.GONE);
        final List<BaseReaderPage> pages = pages();
        // With no pages the skip buttons get no listeners and do nothing.
        if (!pages.isEmpty()) {
            first.setOnClickListener(view -> pick(Action.ActionName.GOTOPAGE, pages.get(0).getPageNum()));
            // Last in page-string order, not necessarily the highest page number.
            last.setOnClickListener(view -> pick(Action.ActionName.GOTOPAGE, pages.get(pages.size() - 1).getPageNum()));
        }
        RecyclerView list = v.findViewById(R.id.page_browser_pages);
        list.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new PagesAdapter(pages));
        if (mCurrentPageGroup != null) {
            // indexOf returns -1 when the current page is not listed; max turns that into 0, so
            // the list starts at its first entry.
            list.scrollToPosition(Math.max(pages.indexOf(mCurrentPageGroup.getPage()), 0));
        }
    }

    /** The edition's pages in the order of the page strings the reader gave. */
    private List<BaseReaderPage> pages() {
        List<BaseReaderPage> pages = new ArrayList<>();
        if (mReaderEdition == null) return pages;
        // Popup mode browses the articles rather than the page groups.
        List<BaseReaderPage> all = mIsPopup ? mReaderEdition.getArticles().getPageList() : mReaderEdition.getPageGroups().getPageList();
        // The page-string loop is outside, so the result follows the strings' order; ids with no
        // match add nothing, and an id listed twice adds its page twice.
        for (String id : mPageStrings) {
            for (BaseReaderPage page : all) {
                if (id.equals(page.getId())) pages.add(page);
            }
        }
        return pages;
    }

    private void pick(Action.ActionName name, int pageNum) {
        Action action = new Action(name, TAG);
        action.addParam(Action.ActionParam.PAGE_NUM, pageNum);
        if (mReaderEdition != null) action.addParam(Action.ActionParam.EDITION_GUID, mReaderEdition.getEditionGuid());
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
        // Inside a reader the browser closes by toggling it; otherwise its activity is finished,
        // if still attached.
        if (mManualLoad) {
            ReaderManagerInstance.getInstance().getActionManager().notify(new Action(Action.ActionName.TOGGLE_PAGEBROWSER, TAG));
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<BaseReaderPage> mPages;

        PagesAdapter(List<BaseReaderPage> pages) {
            mPages = pages;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmarks_normal_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BaseReaderPage page = mPages.get(position);
            TextView title = holder.itemView.findViewById(R.id.bookmark_title);
            // Articles show their display name, pages their page number.
            title.setText(mIsPopup ? page.getDisplayName() : String.valueOf(page.getPageNum()));
            // Marks the row of the current page group's left page.
            holder.itemView.setSelected(mCurrentPageGroup != null && page.equals(mCurrentPageGroup.getPage()));
            holder.itemView.setOnClickListener(view -> pick(Action.ActionName.GOTOPAGE, page.getPageNum()));
            ImageView thumbnail = holder.itemView.findViewById(R.id.bookmark_image);
            // Only edition pages get thumbnails; in popup mode the image view is left untouched.
            if (!mIsPopup && mReaderEdition != null) {
                ImageOptions options = new ImageOptions();
                options.placeholderResource = R.drawable.cover_placeholder;
                options.checkForDownloaded = mIsZipped;
                // The image URL is built from the edition guid, the page number, a size of "200"
                // and the edition's last-modified value.
                String url = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(mReaderEdition.getEditionGuid(),
                        String.valueOf(page.getPageNum()), "200", mReaderEdition.getLastModified()).toString();
                // The URL is also stored on the image view under tag_imageUrl before loading.
                thumbnail.setTag(R.id.tag_imageUrl, url);
                ReaderManagerInstance.getInstance().getImageManager().loadImage(thumbnail, url, options);
            }
        }

        @Override
        public int getItemCount() {
            return mPages.size();
        }
    }
}
