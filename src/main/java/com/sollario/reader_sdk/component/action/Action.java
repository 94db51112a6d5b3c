/*
 * A plain mutable value: a name, an origin string and a map from ActionParam to untyped values
 * that receivers must type-check, as ReaderContainerActivity does for URI. The params map can be
 * replaced or set to null with setParams; getParam treats a null map as empty, and addParam
 * creates a new map in that case. Nothing here checks which params belong to which name.
 */
package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

/**
 * Something that happened in, or is asked of, the reader: a name, where it came from and its
 * params. The action manager hands it to its observers.
 */
public class Action {

    public enum ActionName {
        ADD_BOOKMARK, BOOKMARK_ADDED, BOOKMARK_REMOVED, CLOSE_VIEW, DELETED_EDITION, DOWNLOAD_EDITION_FAILED,
        DOWNLOAD_EDITION_FINISHED, DOWNLOAD_EDITION_STARTED, DOWNLOAD_PAGE, EDITION_CLOSED, EDITION_LOADED,
        FONT_ADJUSTER, FONT_ADJUSTER_VISIBILITY_CHANGED, GOTOPAGE, NOT_SUPPORTED, OPEN_CUSTOM_VIEW, OPEN_EMAIL,
        OPEN_GALLERY, OPEN_MEDIA_OBJ, OPEN_NEXT_PAGE, OPEN_OVIDEO, OPEN_PAGEBROWSER, OPEN_POPUP, OPEN_PREVIOUS_PAGE,
        OPEN_SAVED_POPUPS, OPEN_URI, OPEN_VIDEO, ORIENTATION_CHANGED, PAGEBROWSER_VISBILITY_CHANGED, PAGE_CHANGED,
        PAGE_DELETED, PAGE_SAVED, PDF_PINCH_TO_ZOOM, PDF_TAPPED, PRINT_PAGE, REMOVE_ALL_BOOKMARKS,
        REMOVE_ALL_BOOKMARKS_FOR_EDITION, REMOVE_BOOKMARK, SECTION_SELECTED, SHARE_PAGE, TOGGLE_FIT_TO_WIDTH,
        TOGGLE_NAVBAR_VISIBILITY, TOGGLE_PAGEBROWSER, TOGGLE_TTS_DIALOG, TTS_DIALOG_VISIBILITY_CHANGED,
        TTS_PLAY_COMPLETES, TTS_REMOVED, TTS_SAVED, TTS_SEEKBAR_CHANGED, TTS_TOGGLE_PLAY, TTS_TOGGLE_VISIBILITY,
        UPDATED_FIT_TO_WIDTH
    }

    public enum ActionParam {
        BUTTON_CALL, CUSTOM_VIEW, EDITION_GUID, EMAIL, FIT_TO_WIDTH, FLAG, IS_BOOKMARKED, IS_BOOKMARKED_STATE,
        IS_DOWNLOADED, IS_DOWNLOADED_STATE, IS_FIRSTPAGE, IS_FIRSTPAGE_STATE, IS_LASTPAGE, IS_LASTPAGE_STATE,
        MEDIA_OBJECT, MIME_TYPE, ORIENTATION, PAGE_NUM, POPUP_ID, PUBLICATION_NAME, STATE, TAB_NUM, TTS_DATA,
        TTS_SEEK_VALUE, URI, VISIBILITY
    }

    private ActionName mName;
    private String mOrigin;
    /**
     * Values are Objects of any type; a param can also hold null.
     */
    private HashMap<ActionParam, Object> mParams = new HashMap<>();

    public Action() {
    }

    public Action(ActionName name, String origin) {
        mName = name;
        mOrigin = origin;
    }

    public ActionName getName() {
        return mName;
    }

    public void setName(ActionName name) {
        mName = name;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    /**
     * Returns the live map, which is null after setParams(null).
     */
    public HashMap<ActionParam, Object> getParams() {
        return mParams;
    }

    public void setParams(HashMap<ActionParam, Object> params) {
        mParams = params;
    }

    public Object getParam(ActionParam param) {
        // A missing param, a stored null and a null map all return null.
        return mParams == null ? null : mParams.get(param);
    }

    public void addParam(ActionParam param, Object value) {
        if (mParams == null) mParams = new HashMap<>();
        mParams.put(param, value);
    }

    @Override
    public String toString() {
        // For example, new Action(CLOSE_VIEW, "menu") prints "CLOSE_VIEW from menu {}", and a null
        // name prints as "null".
        return mName + " from " + mOrigin + " " + mParams;
    }
}
