/*
 * Hosts the downloaded-pages fragment for the edition passed as an extra, adding it only when the
 * container is empty so a restored fragment is not replaced.
 */
package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.fragment.popups.PSDownloadedPagesFragment;

/**
 * The downloaded pages; a tap opens one, a long press removes it.
 */
public class PSDownloadsContainerActivity extends BaseActivity {

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        setContentView(R.layout.activity_ps_container);
        if (getSupportFragmentManager().findFragmentById(R.id.ps_container) == null) {
            // The edition goes to the fragment as given; a missing extra passes null.
            ReaderEdition edition = getIntent().getParcelableExtra(ArgDescriptor.ARG_EDITION);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ps_container, PSDownloadedPagesFragment.newInstance(edition)).commitNow();
        }
    }
}
