/*
 * Reads a PDF-style edition (ReaderEdition) page by page and adds popup overlays on top of its
 * pages. When a collection is observed, the reader attaches the loaded page zero to it; for the
 * "normal" page type it also fetches the edition's popup articles into mPageCollection and then
 * pushes the overlay loader factory into every EditionPageFragment the pages adapter holds. If the
 * adapter does not exist yet, mRequestOverlayRefresh records the request, and updateAdapter
 * replays it once the adapter has been rebuilt. The class also opens a popup reader over the
 * articles, shows the page browser in a given container, and adds the publication name to every
 * action's default parameters.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.reader.overlays.IOverlayLoaderFactory;
import com.sollario.reader_sdk.fragment.page.edition.EditionPageFragment;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import java.util.ArrayList;
import java.util.List;

public class PSPdfReader extends PSReader<ReaderEdition> {
    private static final String TAG = "PS_" + PSPdfReader.class.getSimpleName();

    /**
     * Handed to each EditionPageFragment just before that fragment loads its overlays in
     * refreshOverlays.
     */
    protected IOverlayLoaderFactory mOverlayLoaderFactory;
    private View mPagerBlocker;
    /**
     * Set when refreshOverlays runs before the pages adapter exists, and cleared once it runs with
     * an adapter. updateAdapter checks it after rebuilding the adapter so the deferred refresh is
     * not lost.
     */
    private boolean mRequestOverlayRefresh;

    private boolean mRequirePDFTron = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCollectionObserved(final ReaderEdition edition){
        try {
            // Page zero is copied onto the incoming edition before super.onCollectionObserved sees
            // it. If either the edition or page zero is null, this step is skipped.
            if(edition != null && mPageZero != null){
                edition.setPageZero(mPageZero);
            }

            //Prepare overlays
            if(mPageType.equalsIgnoreCase("normal")) {
                // A null mPageType throws on the comparison above. The catch reports it, which
                // skips overlay preparation but still lets super run.
                prepareOverlays(edition);
            }
        }catch(Throwable t){
            onContentException(new ContentException(ContentException.Reason.EXCEPTION,TAG,t));
        }
        // Called outside the try, so the superclass still observes the collection when page-zero
        // or overlay setup fails.
        super.onCollectionObserved(edition);
    }

    @Override
    protected void pageZeroLoaded() {
        super.pageZeroLoaded();
        // Covers the opposite order, where page zero finishes loading after the collection is
        // already set.
        if(mPageCollection != null && mPageZero != null){
            mPageCollection.setPageZero(mPageZero);
        }
    }

    public void prepareOverlays(final ReaderEdition edition){
        try {
            //Now download popups directly into same object
            ContentOptions contentOptions = new ContentOptions(mContentOptions);
            contentOptions.pageType = "popup";
            // These values come from mPageCollection, not from the edition argument. A null
            // collection throws here and is reported through the catch below.
            contentOptions.additionalUrl = mPageCollection.getPopupListUrl();
            contentOptions.lastModified = mPageCollection.getLastModified();
            contentOptions.requestedPath = mPageCollection.getContentDir();

            ReaderManagerInstance.getInstance().getContentManager().getEditionArticlesOnly(
                    edition,
                    contentOptions,
                    new IContentManager.IContentListener<PageCollection>() {
                        @Override
                        public void deliverContent(final PageCollection content) {
                            try {
                                // Only a ReaderEdition result is used, and only while the reader
                                // still holds a collection. The articles are stored on
                                // mPageCollection, not on the edition that was passed in.
                                if(content instanceof ReaderEdition && mPageCollection != null) {
                                    mPageCollection.setArticles(((ReaderEdition) content).getArticles());
                                    refreshOverlays();
                                }
                            }catch(Throwable t){
                                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION,TAG,t));
                            }
                        }

                        @Override
                        public void failed(final ContentException ex) {
                            // A download failure is only logged, so existing overlays and articles
                            // stay as they were.
                            Log.e(TAG,"Article Download Failure: "+ ex);
                        }
                    }
            );
        }catch(Exception e){
            onContentException(new ContentException(ContentException.Reason.EXCEPTION,TAG,e));
        }
    }

    public void refreshOverlays(){
        try {
            if(mPagesAdapter != null) {
                // The flag is cleared before the loop, so an exception while loading overlays does
                // not cause another retry on the next updateAdapter.
                mRequestOverlayRefresh = false;
                // Only fragments the adapter currently holds are refreshed. The loop walks them by
                // position with valueAt, not by key.
                SparseArray<Fragment> fragments = mPagesAdapter.getFragments();
                Fragment frn;
                for (int i = 0; i < fragments.size(); i++) {
                    frn = fragments.valueAt(i);
                    if (frn instanceof EditionPageFragment) {
                        EditionPageFragment epf = (EditionPageFragment) frn;
                        epf.setOverlayLoaderFactory(mOverlayLoaderFactory);
                        epf.loadOverlays();
                    }
                }
            }else{
                //Request update
                mRequestOverlayRefresh = true;
            }
        }catch(Throwable t){
            onContentException(new ContentException(ContentException.Reason.EXCEPTION,TAG,t));
        }
    }

    @Override
    public boolean handleAction(Action action) {
        if(action != null) {
            try {
                Action.ActionName name = action.getName();
                action.getParams();

                switch (name) {
                    default:
                        break;
                }
            }catch(Throwable t){
                ContentException ce =  new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t); ReaderManager.reportError(ce);
            }
        }
        // Every action, whatever its name, ends up in super.handleAction.
        return super.handleAction(action);
    }

    @Override
    public void openPopupsList(final BaseReaderPage page) {
        try {
            // Nothing opens when the fragment is not usable.
            if
    (usable()) {
                ContentOptions contentOptions = new ContentOptions();
                // The popup options are built fresh rather than from mContentOptions. Only
                // layoutId is carried over, and only when the host reader has its own activity
                // class.
                contentOptions.pageId = page.getId();
                contentOptions.pageNum = page.getPageNum();
                contentOptions.pageType = "popup";
                contentOptions.activityClass = ReaderManagerInstance.getInstance().getClassManager().getPopupActivityClass();
                contentOptions.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().getPopupsClass();

                contentOptions.wasLoadedFromReader = true;

                //Load popup view
                AppCompatActivity activity = null;
                //IF our popup does not define an activity, pass the current container as parent
                if(contentOptions.activityClass == null){ activity = (AppCompatActivity) getActivity(); }
                //IF Our content has an activity responsible for loading it, use that as our parent (embeded reader)
                if(mContentOptions != null && mContentOptions.activityClass != null){ contentOptions.layoutId = mContentOptions.layoutId; }

                // The popup reader receives an edition built from mPageCollection whose page
                // groups are set to its articles, so it pages through articles rather than PDF
                // pages.
                ReaderEdition edition = new ReaderEdition(mPageCollection);
                edition.setPageGroups(edition.getArticles());
                // activity stays null when the popup class defines its own activity. Otherwise the
                // current activity is passed as the parent container.
                ReaderManagerInstance.getInstance().loadReader(getActivity(),activity, getPopupFragmentManager(), edition,contentOptions, mLoadListener);
            }
        }catch(Throwable t){
            onContentException(new ContentException(ContentException.Reason.EXCEPTION,TAG,t));
        }
    }

    @Override
    protected PageGroups getPopups(){
        // Popups for this reader are the articles of the current collection.
        return getPageCollection().getArticles();
    }

    @Override
    public void loadContent(boolean force) {
        try {
            // Without content, nothing loads and the load listener receives an INVALID_EDITION
            // failure instead. With no listener set, the call does nothing.
            if(hasContent()) { super.loadContent(force); }else{ if(mLoadListener != null){ mLoadListener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));}}
        }catch(Throwable t){
            ContentException ce =  new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t); ReaderManager.reportError(ce);
        }
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
    }

    @Override
    public void addDefaultParams(Action action) {
        super.addDefaultParams(action);
        try{
            if(mPageCollection != null) {
                // Runs after the superclass has added its defaults, so every action built through
                // this method also carries the publication name.
                action.addParam(Action.ActionParam.PUBLICATION_NAME, ((ReaderEdition) mPageCollection).getPublicationName());
            }
        }catch(Throwable t){
            ContentException ce =  new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t); ReaderManager.reportError(ce);
        }
    }

    @Override
    public void updateAdapter(final boolean scrollToStored){
        // The superclass rebuilds the adapter first, so a deferred overlay refresh finds an
        // adapter to work with.
        super.updateAdapter(scrollToStored);
        try {
            //Update overlays if requested
            if (mRequestOverlayRefresh) {
                refreshOverlays();
            }
        }catch(Throwable t){
            ContentException ce =  new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t); ReaderManager.reportError(ce);
        }
    }


    @Override
    public void showPageBrowser(final int position) {
        try {
            PageGroups collection = getPageGroups();
            if (collection != null) {
                ArrayList<String> pageNums = new ArrayList<>();
                // A null sections list throws when it is copied below, and the catch at the end
                // reports it.
                final List<ReaderSection> sections = ((ReaderEdition) getPageCollection()).getSections();
                final ReaderEdition edition = getPageCollection();

                for (BaseReaderPage page : collection.getPageList()) {
                    pageNums.add(page.getId());
                }

                // isZipped is true only when the edition exists and is marked downloaded.
                boolean isZipped = (edition != null && edition.isDownloaded());

                Bundle args = new Bundle();
                args.putBoolean("arg_manual_load", true);

                final PSPageBrowserFragment fragment = new PSPageBrowserFragment();
                fragment.setArguments(args);
                // getCurrentPageIndex is used as an index into the page groups, so it must be a
                // valid group index for this collection.
                fragment.setCurrentPageGroup(collection.get(getCurrentPageIndex()));
                fragment.setPageStrings(pageNums);
                fragment.setIsPopup(false);
                fragment.setIsZipped(isZipped);
                fragment.setEnableSkipBtns(true);
                fragment.setReaderEdition(edition);
                // The browser receives its own copy of the sections list, so changes it makes to
                // the list do not touch the edition's list.
                final ArrayList<ReaderSection> newSections = new ArrayList<ReaderSection>(sections.size());
                newSections.addAll(sections);
                fragment.setSections(newSections
                );

                FragmentManager fragMgr = getParentFragmentManager();
                // position serves as a container view id, both for the lookup here and for the
                // replace below. Any fragment already in that container is removed, and the back
                // stack is popped immediately, so reopening the browser does not stack entries.
                Fragment oldFrg = fragMgr.findFragmentById(position);
                FragmentTransaction ft = fragMgr.beginTransaction();
                if (oldFrg != null) {
                    ft.remove(oldFrg).commit();
                    fragMgr.popBackStackImmediate();
                }

                // The same fade is used when entering and when leaving through back.
                // addToBackStack(null) lets the back button close the browser.
                fragMgr.beginTransaction()
                        .setCustomAnimations(
                                android.R.anim.fade_in,  // enter
                                android.R.anim.fade_out,  // exit
                                android.R.anim.fade_in,   // popEnter
                                android.R.anim.fade_out  // popExit
                        )
                        .replace(position, fragment)
                        .addToBackStack(null)
                        .commit();

                //Tell actionManager the page browser became visible
                Action action = new Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, TAG);
                // Listeners get the VISIBLE state plus the current page's parameters and the
                // default parameters, which include the publication name.
                action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE);
                addPageParams(action, mCurrentPage);
                addDefaultParams(action);
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }
        }catch(Throwable t){
            ContentException ce =  new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t); ReaderManager.reportError(ce);
        }
    }

    @Override
    protected boolean savePSConfig() {
        // Always reports true, whatever the edition.
        return true;
    }
}
