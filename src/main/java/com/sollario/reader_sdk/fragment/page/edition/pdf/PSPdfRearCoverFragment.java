package com.sollario.reader_sdk.fragment.page.edition.pdf;

/**
 * The edition's rear cover, alone in its slot of a double page spread.
 */
public class PSPdfRearCoverFragment extends PSPdfPageFragment {
}
