/*
 * String keys for arguments passed between reader components, grouped under a source-only
 * annotation that restricts annotated String parameters to these values. A descriptor object holds
 * a single such argument string.
 */
package com.sollario.reader_sdk.component.object.descriptor;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArgDescriptor {
	//Arguments
	public static final String ARG_EDITION = "arg_edition";
	public static final String ARG_USE_JSON = "arg_use_json";
	public static final String ARG_LASTMODIFIED = "arg_last_modified";
	public static final String ARG_PAGENUM = "arg_pagenum";

	public static final String ARG_PAGE_ID = "arg_pageId";
	public static final String ARG_PAGE_TYPE = "arg_page_type";
	public static final String ARG_CONTENT_ID = "arg_contentId";
	public static final String ARG_PARENT_PAGE = "arg_parent_page";
	public static final String ARG_LAYOUTID = "arg_viewId";
	public static final String ARG_DUALPAGESPREAD = "arg_double_page_spread";
	public static final String ARG_LOADED_FROM_READER = "arg_loadedFromReader";
	public static final String ARG_COURIER_ID = "arg_courier_id";
	public static final String ARG_EDITION_ID = "arg_edition_id";
	public static final String ARG_FRAGMENT_TYPE = "arg_fragment_type";
	public static final String ARG_URL = "arg_url";
	public static final String ARG_USE_PAGES = "arg_use_pages";
	public static final String ARG_ERROR = "arg_error";
	public static final String ARG_AUTOPLAY = "arg_autoplay";
	public static final String ARG_READER_FRAG = "arg_reader_fragment";
	public static final String ARG_FIT_TO_WIDTH = "arg_fit_to_width";
	public static final String ARG_MANUAL_LOAD = "arg_manual_load";
	public static final String ARG_POPUP = "arg_popup";
  	/**
  	 * ARG_POPUP and ARG_POPUPS are separate keys with distinct values, so a single popup and a
  	 * popup list never overwrite each other.
  	 */
  	public static final String ARG_POPUPS = "arg_popups";
	public static final String ARG_CONTENT = "arg_content";
	public static final String ARG_CONTENT_OPTIONS = "arg_content_options";

	/**
	 * These page-browser keys have no "arg_" prefix but are still listed as allowed values in
	 * ArgDef.
	 */
	public static final String PAGEBROWSER_SECTIONS = "pageBrowserSections";
	public static final String PAGEBROWSER_PAGES = "pageBrowserPages";
	public static final String PAGEBROWSER_START_PAGE = "pageBrowserStartPage";
	public static final String PAGEBROWSER_SELECTED_PAGE = "pageBrowserSelectedPage";
	
	@StringDef({ARG_EDITION, ARG_CONTENT, ARG_CONTENT_ID, ARG_CONTENT_OPTIONS, ARG_PAGE_ID, ARG_PAGE_TYPE, ARG_PARENT_PAGE, ARG_LAYOUTID, ARG_DUALPAGESPREAD,
			ARG_LOADED_FROM_READER, ARG_COURIER_ID, ARG_EDITION_ID, ARG_FRAGMENT_TYPE, ARG_URL, ARG_USE_PAGES, ARG_PAGENUM, ARG_ERROR, ARG_USE_JSON,
			ARG_AUTOPLAY, ARG_LASTMODIFIED, ARG_FIT_TO_WIDTH, ARG_READER_FRAG, ARG_MANUAL_LOAD, PAGEBROWSER_SECTIONS,PAGEBROWSER_PAGES, ARG_POPUP, ARG_POPUPS, PAGEBROWSER_START_PAGE, PAGEBROWSER_SELECTED_PAGE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ArgDef{}

	private final String arg;
	
	/**
	 * The parameter is stored unchanged as the descriptor's argument.
	 */
	public ArgDescriptor(String page){
		arg = page;
	}

}
