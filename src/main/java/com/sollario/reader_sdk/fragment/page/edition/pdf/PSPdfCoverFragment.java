package com.sollario.reader_sdk.fragment.page.edition.pdf;

/**
 * The edition's cover, alone in its slot of a double page spread.
 */
public class PSPdfCoverFragment extends PSPdfPageFragment {
}
