package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.reader_sdk.R;

/**
 * Both pages of a spread, side by side.
 */
public class PSPdfDPSPageFragment extends PSPdfPageFragment {
    @Override
    public int getLayout() {
        // Holds both the left and right PDF views that showPage fills.
        return R.layout.fragment_pdf_dps_page;
    }
}
