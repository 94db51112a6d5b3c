/*
 * Searches the names of the edition's normal and popup pages as the user types. Two fetches, one
 * per page type, append their pages to mPages on the UI thread in whatever order they arrive and
 * rerun the current query, so results fill in as data comes. mResults holds the matches in the
 * same order as the rows shown, which is how a tapped row finds its page; a tap sends a go-to-page
 * action to the action manager and closes the screen.
 */
package com.sollario.psreadersdk.activity.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search of the edition's pages and articles by their names; picking a result goes to its page in
 * the reader.
 */
public class PSSearchActivity extends BaseActivity {
    private static final String TAG = "PS_PSSearchActivity";

    /**
     * Every page fetched so far, normal and popup; only changed on the UI thread.
     */
    private final List<BaseReaderPage> mPages = new ArrayList<>();
    /**
     * Parallel to the adapter's rows: index i here is row i.
     */
    private final List<BaseReaderPage> mResults = new ArrayList<>();

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        setContentView(R.layout.activity_ps_list);
        EditText query = findViewById(R.id.search_query);
        query.setVisibility(View.VISIBLE);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        ListView list = findViewById(R.id.ps_list);
        list.setEmptyView(findViewById(R.id.none_available));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Action action = new Action(Action.ActionName.GOTOPAGE, TAG);
            BaseReaderPage page = mResults.get(position);
            // For a popup the action carries its parent page's number instead of its own.
            action.addParam(Action.ActionParam.PAGE_NUM, "popup".equalsIgnoreCase(page.getPageType()) ? page.getParentPage() : page.getPageNum());
            action.addParam(Action.ActionParam.EDITION_GUID, page.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
            finish();
        });
        String editionGuid = getIntent().getStringExtra(ArgDescriptor.ARG_EDITION_ID);
        for (String pageType : new String[]{"normal", "popup"}) {
            ReaderManagerInstance.getInstance().getContentManager().getEdition(editionGuid, pageType, new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(PageCollection content) {
                    if (!(content instanceof ReaderEdition) || ((ReaderEdition) content).getPageGroups() == null) return;
                    List<BaseReaderPage> pages = ((ReaderEdition) content).getPageGroups().getPageList();
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        mPages.addAll(pages);
                        // Rerunning the current query lets pages that arrive after the user typed
                        // show up without further typing.
                        search(query.getText().toString());
                    });
                }

                @Override
                public void failed(ContentException e) {
                    ReaderManager.reportError(e);
                }
            });
        }
    }

    private void search(String query) {
        if (isFinishing()) return;
        // Trimmed and lowercased with Locale.ROOT so matching does not vary with the device
        // locale; e.g. "  Sport " finds "Sports Today".
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        mResults.clear();
        List<String> names = new ArrayList<>();
        for (BaseReaderPage page : mPages) {
            // The display name wins over the name; a page with neither is skipped.
            String name = page.getDisplayName() == null ? page.getName() : page.getDisplayName();
            // An empty or blank query matches nothing, so the list starts empty and shows the
            // empty view.
            if (!wanted.isEmpty() && name != null && name.toLowerCase(Locale.ROOT).contains(wanted)) {
                mResults.add(page);
                names.add(name);
            }
        }
        ListView list = findViewById(R.id.ps_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.view_simple_text, R.id.bookmark_title, names));
    }
}
