/*
 * Fetches the edition named by the edition-id extra with its normal pages, then on the UI thread
 * builds a page browser fragment from the edition's page groups, page ids and sections and shows
 * it in the container. The page-number extra picks the group selected at start.
 */
package com.sollario.psreadersdk.activity.pagebrowser;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import java.util.ArrayList;

/**
 * The page browser as a screen of its own: picking a page goes to it in the reader and closes
 * the browser.
 */
public class PSPageBrowserActivity extends BaseActivity {

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        setContentView(R.layout.activity_ps_container);
        String editionGuid = getIntent().getStringExtra(ArgDescriptor.ARG_EDITION_ID);
        ReaderManagerInstance.getInstance().getContentManager().getEdition(editionGuid, "normal", new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                // Any other collection type is ignored and leaves the screen empty, as does a
                // failed fetch, which is only reported.
                if (content instanceof ReaderEdition) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> showBrowser((ReaderEdition) content));
                }
            }

            @Override
            public void failed(ContentException e) {
                ReaderManager.reportError(e);
            }
        });
    }

    private void showBrowser(ReaderEdition edition) {
        // Stops when the activity is closing or the edition has no page groups, since the fragment
        // is given a group to select.
        if (isFinishing() || edition.getPageGroups() == null || edition.getPageGroups().isEmpty()) return;
        ArrayList<String> pageIds = new ArrayList<>();
        for (BaseReaderPage page : edition.getPageGroups().getPageList()) pageIds.add(page.getId());
        // Without the extra the page number is 1; any negative index from getIndexForPnum, e.g.
        // -1, becomes 0, so the first group is selected instead of an out-of-range one.
        int current = Math.max(edition.getPageGroups().getIndexForPnum(getIntent().getIntExtra(ArgDescriptor.ARG_PAGENUM, 1)), 0);
        PSPageBrowserFragment fragment = new PSPageBrowserFragment();
        fragment.setReaderEdition(edition);
        fragment.setPageStrings(pageIds);
        fragment.setCurrentPageGroup(edition.getPageGroups().get(current));
        fragment.setSections(new ArrayList<>(edition.getSections()));
        fragment.setEnableSkipBtns(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.ps_container, fragment).commitNow();
    }
}
