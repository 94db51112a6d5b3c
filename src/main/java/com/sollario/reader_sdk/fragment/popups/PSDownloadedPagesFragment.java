/*
 * Lists the pages saved for offline reading in one tab of a downloaded-content popup, and lets the
 * user delete them. loadContent asks the content manager for downloaded pages from the local
 * database, converts them with convertPageToIContent, and pushes them into the inherited list
 * through setContents followed by updateItems. Deletion goes through the bookmark manager in two
 * ways: actOnSelection removes the chosen items, and handleAction clears the whole tab when a
 * remove-all action carries this tab's number, which onCreate sets. Each step catches Throwable
 * and reports it as a ContentException rather than letting it escape the fragment.
 */
package com.sollario.reader_sdk.fragment.popups;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.adapter.bookmarks.PSDownloadsListAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.viewholders.BookmarkVH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSDownloadedPagesFragment extends PSDownloadedFragment<IContent,BookmarkVH> {
    private static final String TAG = "PS_" + PSDownloadedPagesFragment.class.getSimpleName();

    /**
     * Stores the publication in the arguments bundle under "arg_content". The cast throws
     * ClassCastException if the IContent implementation passed in is not Parcelable.
     */
    public static PSDownloadedFragment newInstance(IContent publication) {
        Bundle args = new Bundle();
        args.putParcelable("arg_content", (Parcelable) publication);
        PSDownloadedFragment fragment = new PSDownloadedPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call builds a new adapter wired to the inherited click and long-click listeners.
     */
    protected BaseRecyclerViewAdapter<IContent, BookmarkVH> getAdapter() {
        return new PSDownloadsListAdapter(mItemClickListener, mItemLongClickListener);
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);

        // The empty-view text is replaced only when mNoneAvailable is a TextView; any other kind
        // of view keeps what the superclass gave it.
        try {
            //Force text of the empty view
            if(mNoneAvailable instanceof TextView) {
                String deleteMsg = getString(R.string.no_saved_content);
                ((TextView) mNoneAvailable).setText(deleteMsg);
            }
        }catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // tabVariable is set after super.onCreate. handleAction compares it with the TAB_NUM
        // parameter, so 1 is the number a remove-all request must carry to reach this tab.
        super.onCreate(savedInstanceState);

        //Setup Custom Tab Number
        tabVariable = 1;
    }

    @Override
    public void loadContent(){
        try {
            // Results arrive asynchronously through this listener, not as a return value of the
            // request below.
            IContentManager.IContentListListener<List<? extends BaseReaderPage>> listener = new  IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {

                @Override
                public void deliverContent(final List<? extends BaseReaderPage> content) {
                    try {
                        // The whole list is replaced with the converted pages before updateItems
                        // refreshes the view, so every delivery overwrites earlier contents.
                        setContents(convertPageToIContent(content));
                        updateItems();
                    }catch(Throwable t){
                        ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t);
                        ReaderManager.reportError(ce);
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    // A failure is only logged, so the list keeps whatever it showed before.
                    Log.e(TAG, "failed: ", ex);
                }
            };

            ContentOptions contentOptions = new ContentOptions();
            contentOptions.downloaded = true;
            // ContentOptions.downloaded is set before the query, which restricts the database
            // request to saved pages.
            ReaderManagerInstance.getInstance().getContentManager().getPageListFromDb("",contentOptions,listener);
        }catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public boolean handleAction(Action action) {
        if(action != null) {
            try {
                Action.ActionName name = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                switch (name) {
                    case REMOVE_ALL_BOOKMARKS_FOR_EDITION:
                    case REMOVE_ALL_BOOKMARKS:
                        // Both remove-all action names are handled the same way. A missing or
                        // non-Integer TAB_NUM skips the clearing, as does a number other than
                        // tabVariable.
                        Object variable = params.get(Action.ActionParam.TAB_NUM);
                        //Only act on request if our tab is passed
                        if (variable instanceof Integer && (Integer) variable == tabVariable) {
                            setContents(new ArrayList<IContent>());
                            updateItems();
                            //Now send request bookmarkManager
                            ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmarks(mAdapter.getItems(), null, false, null);
                            if(mAdapter != null){mAdapter.cancelSelections();}
                        }
                        Log.d(TAG, "Action: " + name);
                        // Returns true for both remove-all actions even when another tab's number
                        // was passed, so super.handleAction is not reached for them.
                        return true;
                }
            }catch(Throwable t){
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }
        }
        // Reached for a null action, for any other action name, and after a caught exception.
        return super.handleAction(action);
    }

    @Override
    public void actOnSelection(List<IContent> selection) {
        super.actOnSelection(selection);
        if(selection != null) {
            try {
                // Selected items are removed in place from the adapter's own list, using each
                // IContent's equals, and that same list is then handed back to setContents.
                List<IContent> items = mAdapter.getList();

                //Delete selection
                ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmarks(selection, null, false, null);
                //Remove selection from screen
                for (IContent s : selection) {
                    items.remove(s);
                }

                //Refresh the list
                setContents(items);
                updateItems();
                if(mAdapter != null){mAdapter.cancelSelections();}
            }catch(Throwable t){
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }
        }
    }

    @Override
    public boolean decrypt(){
        // Always reports that decryption is wanted for this tab, whatever the content.
        return true;
    }
}
