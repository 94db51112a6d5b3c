/*
 * Opens the page group's left and right pages as PDF files in the layout's two PDF views, hiding a
 * view whose page is absent. Tapping either view notifies the reader's action manager of
 * PDF_TAPPED. After both PDFs are handled, showPage loads the media overlays and marks the load as
 * completed.
 */
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import android.net.Uri;
import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.reader.pdf.PSPdfViewCtrl;
import com.sollario.reader_sdk.fragment.page.edition.EditionPageFragment;

import java.io.File;

/**
 * An edition page shown from its PDF file; a tap on it is the reader's PDF_TAPPED action.
 */
public class PSPdfPageFragment extends EditionPageFragment {
    private static final String TAG = "PS_PSPdfPageFragment";

    @Override
    public int getLayout() {
        return R.layout.fragment_pdf_page;
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        // A layout may have only one of the two views; lookups that return null are skipped.
        for (int id : new int[]{R.id.pdf_view_left, R.id.pdf_view_right}) {
            View page = v.findViewById(id);
            if (page != null) {
                page.setOnClickListener(view -> ReaderManagerInstance.getInstance().getActionManager()
                        .notify(new Action(Action.ActionName.PDF_TAPPED, TAG)));
            }
        }
    }

    @Override
    protected void showPage(PageGroup pageGroup) {
        // With a single page, getRight() is null and the right view is hidden.
        showPdf(R.id.pdf_view_left, pageGroup.getPage());
        showPdf(R.id.pdf_view_right, pageGroup.getRight());
        // Overlays and completion follow both showPdf calls; loadCompleted runs even if a page
        // reported NOT_FOUND.
        loadOverlays();
        loadCompleted();
    }

    private void showPdf(int viewId, BaseReaderPage page) {
        // No root view, or no such view in this layout, leaves nothing to show.
        PSPdfViewCtrl view = mRootView == null ? null : mRootView.findViewById(viewId);
        if (view == null) return;
        view.setVisibility(page == null ? View.GONE : View.VISIBLE);
        if (page == null) return;
        // Only a page whose content is present is opened, from its full path as a file URI;
        // otherwise the fragment gets a NOT_FOUND ContentException.
        if (page.hasContent()) {
            view.openPDFUri(Uri.fromFile(new File(page.getFullPath())), null);
        } else {
            onContentException(new ContentException(ContentException.Reason.NOT_FOUND, TAG));
        }
    }
}
