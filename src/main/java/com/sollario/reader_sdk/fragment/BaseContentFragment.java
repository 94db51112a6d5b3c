/*
 * Base for fragments that show one content item, holding the content object, its id and a page
 * type. BaseFragment's doPostOnCreate passes the creation arguments to setupArguments, which
 * adopts new content or a new id and, when either changes, marks the fragment as a first load
 * again. loadCompleted later clears the arguments, hides the progress bar and ends the first-load
 * state. Only the id and page type are saved and restored, and only for the same concrete class.
 * The content object itself is dropped when the view is destroyed.
 */
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.fragment.content.IContentFragment;

public abstract class BaseContentFragment<T extends IContent> extends BaseFragment implements IContentFragment<T> {
    private static final String TAG = "PS_BaseContentFragment";
    /**
     * The id can outlive mContent, which onDestroyView clears, so it is the fallback that
     * identifies the item.
     */
    protected String mContentId;
    protected String mPageType;
    protected T mContent;
    protected ProgressBar mProgressBar;

    public BaseContentFragment(){}

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        if(v != null) {
            try {
                // The progress bar is optional in the layout. It is shown as soon as views are set
                // up and hidden by loadCompleted.
                mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
                if (mProgressBar != null) {
                    showHideView(mProgressBar, View.VISIBLE);
                }
            } catch (Exception e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            }
        }
    }

    /**
     * Called when the load of the fragment is completed.
     */
    public void loadCompleted() {
        //clear the arguments, including the contentId
        if(usable()) {
            // Done only while usable(), which excludes a saved state, when setArguments would
            // throw. Once cleared, a later setupArguments(getArguments()) receives null and
            // changes nothing.
            setArguments(null);
            showHideView(mProgressBar, View.GONE);
        }
        // First load ends even when the fragment was not usable and the arguments were kept.
        if(mIsFirstLoad){
            mIsFirstLoad = false;
        }
    }

    /**
     * Called when the fragment is first loaded with its parameters.
     * @param args - The arguments passed to create the class
     */
    @Override
    public void setupArguments(Bundle args){
        // Null arguments change nothing, not even the page type.
        if (args != null ) {
            boolean requiresReload = false;
            try{
                // A parcelable that is not an IContent makes the cast throw, and the catch reports
                // it.
                IContent content = (IContent) args.getParcelable("arg_content");
                // Content counts as new only when it differs by equals(). The content's own id, when
                // it has one, replaces the held id; an explicit id below still overrides it.
                if (content != null && !content.equals(mContent)) {
                    mContent = (T)content;
                    if(!TextUtils.isEmpty(mContent.getId())) {
                        mContentId = mContent.getId();
                    }
                    requiresReload = true;
                }

                String contentId = args.getString("arg_contentId");
                // The comparison ignores case: held "ABC" and passed "abc" count as the same id,
                // so no reload is triggered.
                if(!TextUtils.isEmpty(contentId) && (TextUtils.isEmpty(mContentId) || !contentId.equalsIgnoreCase(mContentId))){
                    mContentId = contentId;
                    requiresReload = true;
                }

                // A fragment that is already on its first load is left as it is.
                if(requiresReload && !isFirstLoad()){
                    resetFirstLoad();
                }

                // Every non-null bundle resets the page type, to "normal" when none is passed.
                String passedPageType = args.getString("arg_page_type");
                if(!TextUtils.isEmpty(passedPageType)){
                    mPageType = passedPageType;
                } else{
                    mPageType = "normal";
                }
            }catch (Throwable t){
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The class name is saved so that only an instance of the same concrete class restores
            // these values.
            outState.putString("arg_fragment_type", getClass().getCanonicalName());
            outState.putString("arg_contentId", mContentId);
            outState.putString("arg_page_type", mPageType);
        }catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }

    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            try{
                String fragmentType = savedInstanceState.getString("arg_fragment_type");
                if(getClass().getCanonicalName().equals(fragmentType)) {
                    // Either value may come back null if it was null when saved.
                    mContentId = savedInstanceState.getString("arg_contentId");
                    mPageType = savedInstanceState.getString("arg_page_type");
                }
            }catch (Throwable t){
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }
        }
    }

    public IContent getContent() {
        return mContent;
    }

    public String getContentId(){
        return mContentId;
    }

    public String getPageType(){
        return mPageType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContent = null;
    }

    public boolean update(final T data) {
        // Null data throws a NullPointerException here, because the call is not inside a try.
        boolean diffData = !data.equals(mContent);
        if(diffData){
            mContent = data;
            // mContent is now non-null, so the id always becomes data.getId(), even when that is
            // null or empty. setupArguments instead keeps the old id in that case.
            mContentId = getItemId();
            resetFirstLoad();
        }
        return diffData;
    }

    /**
     * Lookup order: the content's own id, then the held id, then null with an error log.
     */
    protected String getItemId(){
        if(mContent != null){
            return mContent.getId();
        }
        if(mContentId != null){
            return mContentId;
        }
        Log.e(TAG,"missing itemId");
        return null;
    }

    public abstract boolean decrypt();

    @Override
    public void loadContent(){

    }
}
