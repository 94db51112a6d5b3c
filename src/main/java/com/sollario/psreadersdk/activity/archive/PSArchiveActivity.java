/*
 * Lists the editions of the publication that the launching edition belongs to and reopens the
 * reader on the one picked. The edition extra gives the publication id, the content manager
 * fetches the publication, and its editions are shown on the UI thread as name-and-date rows. A
 * failed fetch is reported and shown as an empty list, so the empty view appears.
 */
package com.sollario.psreadersdk.activity.archive;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The edition archive: the editions of the publication of the edition it was opened from. Picking
 * one opens it in the same reader.
 */
public class PSArchiveActivity extends BaseActivity {

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        setContentView(R.layout.activity_ps_list);
        ReaderEdition edition = getIntent().getParcelableExtra(ArgDescriptor.ARG_EDITION);
        // Without the edition extra the layout stays empty and no fetch is made.
        if (edition == null) return;
        ContentOptions options = new ContentOptions();
        options.uniqueId = edition.getPublicationId();
        ReaderManagerInstance.getInstance().getContentManager().getPublication(options, new IContentManager.IContentListener<ReaderPublication>() {
            @Override
            public void deliverContent(ReaderPublication publication) {
                PSThreadManager.getInstance().submitOnUiThread(() -> showEditions(publication.getEditions()));
            }

            @Override
            public void failed(ContentException e) {
                ReaderManager.reportError(e);
                PSThreadManager.getInstance().submitOnUiThread(() -> showEditions(new ArrayList<>()));
            }
        });
    }

    private void showEditions(final List<ReaderEdition> editions) {
        // The fetch may finish while the screen is closing; returning then leaves the views of a
        // finishing activity alone.
        if (isFinishing()) return;
        List<String> names = new ArrayList<>();
        for (ReaderEdition edition : editions) names.add(edition.getName() + " " + edition.getDate());
        ListView list = findViewById(R.id.ps_list);
        list.setEmptyView(findViewById(R.id.none_available));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.view_simple_text, R.id.bookmark_title, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ContentOptions options = getIntent().getParcelableExtra(ArgDescriptor.ARG_CONTENT_OPTIONS);
            // Copies the launching reader's options, or starts from fresh ones, then clears the
            // page number and page id so the previous edition's page is not carried over to the
            // chosen one.
            options = options == null ? new ContentOptions() : new ContentOptions(options);
            options.pageNum = 0;
            options.pageId = null;
            ReaderManagerInstance.getInstance().loadReader(this, editions.get(position).getEditionGuid(), options, null);
            // The archive closes as soon as the new reader has been requested.
            finish();
        });
    }
}
