/*
 * Maps each reader SDK Action for an open edition onto toolbar and navigation-bar changes, advert
 * callbacks and named events sent through ReaderPluginLauncher.sendEvent. handleAction switches on
 * the action name, lets the inherited ReaderActionHelper handlers work out toolbar states, and
 * pushes any returned ActionStateHolder into onStateChanged. onPageChanged turns a PAGE_NUM
 * parameter into the string map that most page events carry. As a side effect it updates
 * pageSection and runs the user metering checks, which can finish the activity. Two fields carry
 * state between calls: whether a popup article was opened, and the page of the last PAGE_CHANGED
 * action, both read when an edition finishes loading.
 */
package com.sollario.feedapp.views.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.views.CustomToolbar;
import com.sollario.feedapp.views.NavigationFooterView;
import com.sollario.feedapp.webview;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.reader.IReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader action handler for edition pages; adverts and edition-loaded notices go out through the
 * two optional callback interfaces declared at the end.
 */
public class EditionPageActionHelper extends ReaderActionHelper {


    /**
     * May be null, and every use below is null-checked. On EDITION_LOADED and PAGE_CHANGED it gets
     * resetAdCount followed by fetchAd, and tap toggles drive showAdvert.
     */
    protected IAdvertHandler iAdvertHandlerCallback;
    /**
     * Optional; it is told once per EDITION_LOADED action, before the holder from
     * handleEditionLoaded is applied.
     */
    protected IEditionStatusHandler iEditionStatusHandler;

    /**
     * Section of the page most recently passed through onPageChanged, overwritten on each call
     * that has an Integer PAGE_NUM and loaded page groups.
     */
    public String pageSection;
    /**
     * Set by OPEN_POPUP and cleared at the end of EDITION_LOADED handling, so it makes the next
     * load send pageChanged whatever the page.
     */
    private boolean hasPopOverArticleOpen = false;
    /**
     * Page number from the last PAGE_CHANGED action whose PAGE_NUM was an Integer; it starts at 0,
     * so a first load at page 1 differs from it and still sends pageChanged.
     */
    private int lastPageChangeEventTrackPageNo = 0;

    /**
     * Hands the shared views, reader objects and flags to ReaderActionHelper and keeps the two
     * callbacks, either of which may be null.
     */
    public EditionPageActionHelper(AppCompatActivity activity, Map<String, ReaderActions> toolbarActions,
                   FontAdjusterView fontAdjusterView,
                   NavigationFooterView navigationFooterView,
                   CustomToolbar toolbar,
                   IReader readerFragmentHost,
                   ReaderManager manager,
                   ReaderEdition edition, LinkedList<Action> actionsTaken, boolean isPopupPage,
                                   boolean hasFixNavBars,PSTextToSpeechView ttsDialogLayout,IAdvertHandler iAdvertHandlerCallback,IEditionStatusHandler iEditionStatusHandler) {
        super(activity, toolbarActions, fontAdjusterView, navigationFooterView, toolbar, readerFragmentHost, manager, edition, actionsTaken,isPopupPage,hasFixNavBars,ttsDialogLayout);
        this.iAdvertHandlerCallback = iAdvertHandlerCallback;
        this.iEditionStatusHandler = iEditionStatusHandler;
    }

    /**
     * Reports every action as handled: each return, including the one after a caught Throwable,
     * yields true. An exception inside a case, such as a failed cast or a null lookup, is printed
     * and ends handling of that action without reaching the later steps of the case.
     */
    @Override
    public boolean handleAction(Action action) {
        try {
            // A null action is accepted and ignored.
            if (action == null) {
                return true;
            }

            Action.ActionName name = action.getName();
            HashMap<Action.ActionParam, Object> params = action.getParams();
            // Payload for the cases that merge page data with extra keys; other cases send it
            // empty or not at all.
            HashMap<String,Object> eventParams = new HashMap<String,Object> ();
            /*Add args object while PDF is open(case PDF_TAPPED is clicked) as params will be null*/
            if(action.getName() == Action.ActionName.PDF_TAPPED && params == null) {
                params = new HashMap<>();
            }
            // TOGGLE_PAGEBROWSER also gets an empty map, so the no-parameters return below does
            // not drop it.
            if(action.getName() == Action.ActionName.TOGGLE_PAGEBROWSER && params == null){
                params = new HashMap<>();
            }
            // A non-null map counts as a button click. Its STATE entry, if it holds an ITEM_STATE,
            // replaces the DEFAULT state later handed to handleSingleAction and to the
            // fit-to-width case.
            boolean buttonClick = params != null;
            PSConfigItemState.ITEM_STATE state = PSConfigItemState.ITEM_STATE.DEFAULT;
            if (buttonClick) {
                Object value = params.get(Action.ActionParam.STATE);
                if (value instanceof PSConfigItemState.ITEM_STATE) {
                    state = (PSConfigItemState.ITEM_STATE) value;
                }


            }
            // Apart from PDF_TAPPED and TOGGLE_PAGEBROWSER, actions that arrive without parameters
            // stop here.
            if (params == null) {
                return true;
            }

            // Stays 1 unless EDITION_LOADED reads PAGE_NUM from a non-null holder; it is then
            // compared with lastPageChangeEventTrackPageNo.
            int pageNumber = 1;
            switch (name) {

                case EDITION_LOADED: {
                    // The inherited handler works out the toolbar states for the load. A null
                    // holder skips the state update, the page number read and the page browser
                    // check.
                    ActionStateHolder holder = handleEditionLoaded(action, params);
                    if (iEditionStatusHandler != null) {
                        iEditionStatusHandler.editionLoaded();
                    }
                    if (holder != null) {
                        onStateChanged(holder.mActions, holder.mStates);
                        // The unboxing cast throws if PAGE_NUM is absent or not an Integer, and
                        // the outer catch then ends this case before any event is sent.
                        pageNumber = (int) params.get(Action.ActionParam.PAGE_NUM);

                        Object editionGuid = params.get(Action.ActionParam.EDITION_GUID);
                        if(editionGuid instanceof String){
                            String editionGuidStr = (String) editionGuid;
                            // The "edition_opened" preferences hold one boolean per edition GUID.
                            // When the settings ask for the page browser on launch, the flag is
                            // written before the browser is shown, so each edition opens it this
                            // way once: a second load of the same GUID finds true and skips it.
                            SharedPreferences pageBrowserPrefs = ReaderPreferences.getPrefs("edition_opened");
                            boolean editionOpenedAlreadyShown= pageBrowserPrefs.getBoolean(editionGuidStr, false);

                            if(mReaderManager.getConfigManager().getReaderSettings().pageBrowserOnLaunch&& !editionOpenedAlreadyShown) {
                                ReaderPreferences.addPref(pageBrowserPrefs, editionGuidStr,true);
                                mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                            }
                        }
                        Log.d("FlutterReaderActivity", "Action: " + name + " to " + pageNumber);

                    }
                    // The page map supplies page number, section, page total and GUID, and the
                    // editionLoaded event adds the edition name on top. Building it also runs the
                    // metering check.
                    HashMap<String, String> hashMap = onPageChanged(params);
                    eventParams.putAll(hashMap);
                    eventParams.put("editionName",mCurrentEdition.getName());
                    ReaderPluginLauncher.sendEvent("editionLoaded", eventParams);
                    // A pageChanged event is sent here only when a popup article was open or the
                    // page differs from the last one a pageChanged event was sent for.
                    if (hasPopOverArticleOpen || lastPageChangeEventTrackPageNo != pageNumber) {
                        // For example, after PAGE_CHANGED reaches page 5, a reload at page 5 with
                        // no popup sends nothing here. A reload at page 6, or at page 5 after
                        // OPEN_POPUP, sends pageChanged. This second onPageChanged call runs the
                        // metering check again.
                        ReaderPluginLauncher.sendEvent("pageChanged", onPageChanged(params));
                    }
                    // Cleared whether or not the event went out, so only a later OPEN_POPUP sets
                    // it again.
                    hasPopOverArticleOpen = false;
                    if (iAdvertHandlerCallback != null) {
                        // The advert count is reset before a new advert is requested, on each
                        // load.
                        iAdvertHandlerCallback.resetAdCount();
                        iAdvertHandlerCallback.fetchAd();
                    }
                    // Nav bars start hidden on load for a normal page unless the launcher fixes
                    // them, and for a popup page unless hiding on article scroll is disabled.
                    // mNavBarsAreVisible is set false first, so the next PDF_TAPPED toggle shows
                    // them.
                    if ((!isPopupPage && !ReaderPluginLauncher.hasFixNavBars) || (isPopupPage && !ReaderPluginLauncher.isDisableHideNavbarOnScrollArticleScreen)) {
                        mNavBarsAreVisible = false;
                        hideNavBar(true, true);
                        navigationFooterView.hide(true, true, mDuration);


                    }

                    break;
                }

                case OPEN_POPUP: {
                    // Only recorded here; the next EDITION_LOADED reads and clears it.
                    hasPopOverArticleOpen = true;
                    break;
                }

                case PAGEBROWSER_VISBILITY_CHANGED: {
                    ActionStateHolder holder = handlePageBrowserVisibilityChange(action, params);
                    if (holder != null) {
                        onStateChanged(holder.mActions, holder.mStates);
                    }
                    // VISIBILITY holds an Android view visibility, where 0 is View.VISIBLE. It is
                    // parsed from its string form, so an Integer or a numeric String both work,
                    // and pageBrowserOpen is sent with an empty payload only when the browser
                    // became visible. A non-numeric value throws into the outer catch.
                    Object visibility = params.get(Action.ActionParam.VISIBILITY);
                    if (visibility != null && Integer.parseInt(visibility.toString()) == 0) {
                        ReaderPluginLauncher.sendEvent("pageBrowserOpen", eventParams);
                    }
                    break;
                }
                case FONT_ADJUSTER_VISIBILITY_CHANGED: {
                    ActionStateHolder holder = handleFontAdjusterDialogVisibilityChange(action, params);
                    if (holder != null) {
                        onStateChanged(holder.mActions, holder.mStates);
                    }
                    break;
                }

                case TTS_REMOVED: {
                    // Copied into a local the lambda can capture, since params is reassigned
                    // earlier and so is not effectively final.
                    HashMap<Action.ActionParam, Object> ttsParams = params;
                    // On the UI thread the TTSData is serialized with Gson and sent as one JSON
                    // string under "ttsData"; any other value type sends nothing.
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        Object psttsData = ttsParams.get(Action.ActionParam.TTS_DATA);
                        if (psttsData instanceof TTSData) {
                            TTSData ttsData = (TTSData) psttsData;
                            String jsonData = new Gson().toJson(ttsData);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ttsData", jsonData);
                            ReaderPluginLauncher.sendEvent("removeTTS", map);
                        }
                    });
                    break;
                }
                case TTS_SAVED: {
                    // Same path as TTS_REMOVED, sending saveTTS instead of removeTTS.
                    HashMap<Action.ActionParam, Object> ttsParams = params;
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        Object psttsData = ttsParams.get(Action.ActionParam.TTS_DATA);
                        if (psttsData instanceof TTSData) {
                            TTSData ttsData = (TTSData) psttsData;
                            String jsonData = new Gson().toJson(ttsData);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ttsData", jsonData);
                            ReaderPluginLauncher.sendEvent("saveTTS", map);
                        }
                    });
                    break;
                }
                case TTS_DIALOG_VISIBILITY_CHANGED: {
                    ActionStateHolder holder = handleTTSDialogVisibilityChange(action, params);
                    if (holder != null) {
                        onStateChanged(holder.mActions, holder.mStates);
                    }
                    break;
                }
                // Each navigation click sends the page map for the page carried in its params,
                // under its own event name.
                case OPEN_NEXT_PAGE: {
                    ReaderPluginLauncher.sendEvent("nextPageClicked", onPageChanged(params));
                    break;
                }

                case SECTION_SELECTED: {
                    ReaderPluginLauncher.sendEvent("sectionClicked", onPageChanged(params));
                    break;
                }
                case OPEN_PREVIOUS_PAGE: {
                    ReaderPluginLauncher.sendEvent("previousPageClicked", onPageChanged(params));
                    break;
                }

                // Each of these actions only updates its own toolbar item through
                // handleSingleAction, using the state read from STATE, or DEFAULT when none was
                // given.
                case DOWNLOAD_EDITION_STARTED:
                case DOWNLOAD_EDITION_FINISHED:
                case DOWNLOAD_EDITION_FAILED:
                case DELETED_EDITION:
                case BOOKMARK_ADDED:
                case BOOKMARK_REMOVED:

                case PAGE_SAVED:
                case PAGE_DELETED:

                case ORIENTATION_CHANGED: {
                    handleSingleAction(action, state);
                    break;
                }

                case PRINT_PAGE: {
                    onActionClicked("print", params);
                    break;
                }

                case SHARE_PAGE: {
                    // With native sharing disabled, the share becomes a "share" event carrying
                    // page data and the publication name. Otherwise the inherited onActionClicked
                    // handles it, as it does for print.
                    if (ReaderPluginLauncher.disableNativeShare) {
                        onSharePage("share", params);
                    } else {
                        onActionClicked("share", params);
                    }
                    break;
                }
                case REMOVE_BOOKMARK: {
                    // Both bookmark actions send a "save" event; bookmarkState is the string
                    // "false" here and "true" for ADD_BOOKMARK.
                    HashMap<String, String> hashMap = onPageChanged(params);
                    eventParams.putAll(hashMap);
                    eventParams.put("navigationName","save");
                    eventParams.put("bookmarkState","false");
                    ReaderPluginLauncher.sendEvent("save", eventParams);
                    break;
                }
                case ADD_BOOKMARK: {
                    HashMap<String, String> hashMap = onPageChanged(params);
                    eventParams.putAll(hashMap);
                    eventParams.put("navigationName","save");
                    eventParams.put("bookmarkState","true");
                    ReaderPluginLauncher.sendEvent("save", eventParams);
                    break;
                }


                case TOGGLE_PAGEBROWSER: {
                    // The toolbar map needs a "PageBrowser" entry; without one, reading its state
                    // below throws and the outer catch absorbs it.
                    ReaderActions pageBrowserAction = toolbarActions.get("PageBrowser");

                    ReaderActionState state1;
                    // isPageBrowserVisible comes from the base class. When it is true the item
                    // returns to its default state and, if the nav bars are hidden, the footer is
                    // hidden again; otherwise the item shows its active state.
                    if (isPageBrowserVisible) {
                        state1 = pageBrowserAction.defaultState;
                        if (!mNavBarsAreVisible) {
                            navigationFooterView.hide(true, true, mDuration);
                        }
                    } else {
                        state1 = pageBrowserAction.activeState;
                    }
                    List<String> actionNames = new ArrayList<>();
                    List<ReaderActionState> states = new ArrayList<>();
                    actionNames.add("PageBrowser");
                    states.add(state1);
                    // Only the PageBrowser item is redrawn.
                    mToolbar.updateActionView(actionNames, states, true);
                    break;
                }
                case PAGE_CHANGED: {
                    ActionStateHolder holder = handlePageChanged(action, params);
                    if (holder != null) {
                        onStateChanged(holder.mActions, holder.mStates);
                    }
                    // The event goes out on each page change. The page is then stored so that a
                    // later EDITION_LOADED for the same page, with no popup opened, sends no
                    // second pageChanged.
                    ReaderPluginLauncher.sendEvent("pageChanged", onPageChanged(params));
                    if (params.get(Action.ActionParam.PAGE_NUM) instanceof Integer) {
                        lastPageChangeEventTrackPageNo = (int) params.get(Action.ActionParam.PAGE_NUM);
                    }

                    // As on load, the advert count is reset and a new advert requested on each
                    // page change.
                    if (iAdvertHandlerCallback != null) {
                        iAdvertHandlerCallback.resetAdCount();
                        iAdvertHandlerCallback.fetchAd();
                    }
                    break;
                }
                case UPDATED_FIT_TO_WIDTH: {
                    if (buttonClick) {
                        //fit-to-width on shows the active state, otherwise the requested one
                        Object o = params.get(Action.ActionParam.FIT_TO_WIDTH);
                        // A missing or non-Boolean value counts as off, so the state from STATE is
                        // used, or DEFAULT when it has none.
                        boolean fitToWidth = o instanceof Boolean && (boolean) o;
                        handleSingleAction(action, fitToWidth ? PSConfigItemState.ITEM_STATE.ACTIVE : state);
                    }
                    break;
                }
                case FONT_ADJUSTER: {
                    handleFontAdjuster(name, params);
                    break;
                }

                case OPEN_CUSTOM_VIEW: {
                    Object customView = params.get(Action.ActionParam.CUSTOM_VIEW);
                    // The custom view name is matched without regard to case. Both browser names
                    // open the webview activity with the URI under "url", and they differ only in
                    // the customNavBar extra: true for puzzleWebBrowser, false for WebBrowser.
                    if (customView instanceof String && "puzzleWebBrowser".equalsIgnoreCase((String) customView)) {
                        Object o = params.get(Action.ActionParam.URI);
                        if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                            String url = (String) o;
                            Intent newIntent = new Intent(mActivity, webview.class);
                            newIntent.putExtra("url", url);
                            newIntent.putExtra("customNavBar", true);
                            newIntent.putExtra("webBrowser", true);
                            mActivity.startActivity(newIntent);
                            // Returning here skips the fall-through into PDF_TAPPED, so opening a
                            // browser leaves the nav bars as they are.
                            return true;
                        }
                    } else if (customView instanceof String && "WebBrowser".equalsIgnoreCase((String) customView)) {
                        Object o = params.get(Action.ActionParam.URI);
                        if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                            String url = (String) o;
                            Intent newIntent = new Intent(mActivity, webview.class);
                            newIntent.putExtra("url", url);
                            newIntent.putExtra("customNavBar", false);
                            newIntent.putExtra("webBrowser", true);
                            mActivity.startActivity(newIntent);
                            return true;
                        }
                    }
                    // nothing opened: toggle the nav bars like a tap on the page
                }
                case PDF_TAPPED: {
                    // Taps change nothing on popup pages or when the launcher fixes the nav bars.
                    // Otherwise the stored flag is flipped and the header, footer and advert
                    // follow it together: hidden bars become visible with the advert shown, and
                    // visible bars are hidden with the advert hidden.
                    if (!isPopupPage && !ReaderPluginLauncher.hasFixNavBars) {
                        mNavBarsAreVisible = !mNavBarsAreVisible;
                        if (mNavBarsAreVisible) {
                            showNavBar();

                            if (navigationFooterView != null) {

                                navigationFooterView.show(mDuration);
                            }
                            if (iAdvertHandlerCallback != null) {
                                iAdvertHandlerCallback.showAdvert(true);
                            }
                        } else {
                            hideNavBar(true, true);
                            if (navigationFooterView != null) {
                                navigationFooterView.hide(true, true, mDuration);
                            }
                            if (iAdvertHandlerCallback != null) {
                                iAdvertHandlerCallback.showAdvert(false);
                            }
                        }
                    }

                    break;
                }
                case TOGGLE_NAVBAR_VISIBILITY: {
                    if (buttonClick) {
                        Object visibility = params.get(Action.ActionParam.VISIBILITY);
                        if (visibility instanceof Integer) {
                            // As elsewhere, 0 means visible. A value of 0 shows the header and
                            // footer, any other Integer hides both, and a non-Integer value is
                            // ignored. mNavBarsAreVisible is not changed in this case.
                            boolean isTapped = ((Integer) visibility == 0);

                            Log.e("Niv"," showNavBars " +isTapped);

                            if (isTapped) {
                                showNavBar();
                                showFooterNavBar();
                            } else {
                                hideNavBar(true, true);
                                hideFooterNavBar(true, true);
                            }
                        }
                    }

                    break;
                }

                case PDF_PINCH_TO_ZOOM: {
                    if (buttonClick) {
                        Object visibility = params.get(Action.ActionParam.VISIBILITY);
                        if (visibility instanceof Integer) {
                            boolean isPinchToZoom = ((Integer) visibility == 0);
                            // The result is stored even when the launcher setting leaves the bars
                            // alone, so the next PDF_TAPPED toggles from the pinch result.
                            mNavBarsAreVisible = isPinchToZoom;
                            if (ReaderPluginLauncher.hideNavbarOnPinchToZoom) {
                                if (isPinchToZoom) {
                                    showNavBar();
                                    showFooterNavBar();
                                } else {
                                    hideNavBar(true, true);
                                    hideFooterNavBar(true, true);
                                }
                            }
                        }
                    }
                    break;
                }

                case TOGGLE_TTS_DIALOG:
                    handleTextToSpeech(name, params);
                    break;


                case TTS_TOGGLE_VISIBILITY:
                    // The TTS notifications read their value from the action itself on the UI
                    // thread and forward it as one typed entry. Here VISIBILITY 0 becomes
                    // isVisible true and any other Integer false; a value of the wrong type sends
                    // nothing.
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        Object psttsData = action.getParam(Action.ActionParam.VISIBILITY);
                        if (psttsData instanceof Integer) {
                            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                            int v = (Integer) psttsData;
                            map.put("isVisible", (v == 0));
                            ReaderPluginLauncher.sendEvent("toggleTTSDialog", map);

                        }
                    });
                    break;
                case TTS_TOGGLE_PLAY:

                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        // FLAG must be a Boolean; it is forwarded as isPlaying.
                        Object psttsData = action.getParam(Action.ActionParam.FLAG);
                        if (psttsData instanceof Boolean) {
                            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                            boolean v = (Boolean) psttsData;
                            map.put("isPlaying", v);
                            ReaderPluginLauncher.sendEvent("ttsTogglePlay", map);

                        }
                    });
                    break;
                case TTS_PLAY_COMPLETES:

                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        // Same pattern as the play toggle, with FLAG forwarded as isCompleted.
                        Object psttsData = action.getParam(Action.ActionParam.FLAG);
                        if (psttsData instanceof Boolean) {
                            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                            boolean v = (Boolean) psttsData;
                            map.put("isCompleted", v);
                            ReaderPluginLauncher.sendEvent("ttsPlayCompleted", map);

                        }
                    });
                    break;
                case TTS_SEEKBAR_CHANGED:

                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        // The seek value must be an Integer and is forwarded unchanged as
                        // seekBarIndex.
                        Object psttsData = action.getParam(Action.ActionParam.TTS_SEEK_VALUE);
                        if (psttsData instanceof Integer) {
                            HashMap<String, Integer> map = new HashMap<String, Integer>();
                            int v = (Integer) psttsData;
                            map.put("seekBarIndex", v);
                            ReaderPluginLauncher.sendEvent("ttsReaderSeekBarChanged", map);

                        }
                    });
                    break;
                case NOT_SUPPORTED:
                    // Unsupported actions go to the reader manager's action manager together with
                    // the activity, when a manager exists.
                    if (mReaderManager != null) {
                        mReaderManager.getActionManager().handleNotSupported(mActivity, action);
                    }
                    break;

            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the string map for page events from an Integer PAGE_NUM. Without one, or without a
     * reader fragment and its page groups, it returns an empty map and skips metering. A Throwable
     * outside the inner try blocks makes it return null, and callers that merge the result with
     * putAll then throw into their own catch.
     */
    @Override
    protected HashMap<String, String> onPageChanged(HashMap<Action.ActionParam, Object> params) {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            Object o = params.get(Action.ActionParam.PAGE_NUM);
            if (o instanceof Integer && mReaderFragment != null && mReaderFragment.getPageGroups() != null) {
                JSONObject dataObj = new JSONObject();
                int pageNumInt = (int) o;//Page number
                // The page number is first mapped to its index in the page group list. That index
                // gives the printed label, which may differ from the number or cover a two-page
                // spread.
                int pageIndex = mReaderFragment.getPageGroups().getIndexForPnum(pageNumInt); //index in list
                String pageNumText = mReaderFragment.getPageNumberString(pageIndex); //page number text
                pageSection = getSectionByPageNumber(pageNumInt);

                hashMap.put("editionDate", mCurrentEdition.getName());
                // Numbers are sent as decimal strings, so page 7 of 32 gives "7" and "32".
                hashMap.put("pageNumber", "" + pageNumInt);
                hashMap.put("totalPageCount", "" + mCurrentEdition.getPageCount());
                hashMap.put("pageSection", pageSection);
                hashMap.put("editionguid", mCurrentEdition.getEditionGuid());
                // The url entry is added only when the launcher has a urlmask; it joins that host
                // with the edition id and this page number as query parameters.
                if (ReaderPluginLauncher.urlmask != null) {
                    hashMap.put("url", "http://" + ReaderPluginLauncher.urlmask + "/html5/reader/production/default.aspx?edid=" + mCurrentEdition.getId() + "&pnum=" + pageNumInt);
                }


                // With an empty label dataObj stays empty, and the metering check below still runs
                // with it.
                if (!TextUtils.isEmpty(pageNumText)) {

                    JSONArray arr = new JSONArray();
                    // A spread's page label joins two numbers with "&". For example, "2 & 3"
                    // becomes the JSON array [2,3] and "5" becomes [5]. A label that is not
                    // numeric leaves the array without that label, and the map and the metering
                    // check still go ahead.
                    try {
                        if (pageNumText.contains("&")) {
                            String[] splitNums = pageNumText.replace(" ", "").split("&");
                            for (String pageNum : splitNums) {
                                arr.put(Integer.parseInt(pageNum));
                            }
                        } else {
                            arr.put(Integer.parseInt(pageNumText));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    try {
                        dataObj.put("editionguid", mCurrentEdition.getEditionGuid());
                        dataObj.put("pagesViewed", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                try {
                    Log.d("MyActivity",String.valueOf(UserMetering.hasMetering));
                    Log.d("MyActivity",String.valueOf(MeteringSingleton.getInstance().getMapLength()));
                    // Metering runs on each call that has an Integer page number. With a nonzero
                    // maxPageCount and metering not enabled, exceedsMaxPageCount judges the limit
                    // against this page number, and a true result sets hasExceded and finishes the
                    // activity. Otherwise, with hasMetering set and metering not enabled,
                    // checkAccess gets the pagesViewed data built above. Failures here are printed
                    // and the map is still returned.
                    if ((UserMetering.maxPageCount != 0) && (!UserMetering.meteringEnabled)) {
                        if (UserMetering.exceedsMaxPageCount(UserMetering.maxPageCount, pageNumInt)) {
                            UserMetering.hasExceded = true;
                            mActivity.finish();
                        }
                    } else if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                        UserMetering.checkAccess(dataObj,mActivity);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            return hashMap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Sends an event named after navigationName, with the current page map plus navigationName and
     * the publication name. SHARE_PAGE calls it with "share" when native sharing is disabled, and
     * because the map comes from onPageChanged the metering check runs here too. A null page map
     * makes putAll throw, and the catch ends the call without an event.
     */
    void onSharePage(String navigationName, HashMap<Action.ActionParam, Object> params) {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            HashMap<String, String> hMap = onPageChanged(params);
            hashMap.putAll(hMap);
            hashMap.put("navigationName", navigationName);
            hashMap.put("publicationName", mCurrentEdition.getPublicationName());
            ReaderPluginLauncher.sendEvent(navigationName, hashMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host to manage adverts around page changes and nav bar toggles.
     */
    public interface IAdvertHandler {

        /**
         * Called with true when a tap shows the nav bars and false when it hides them.
         */
        void showAdvert(boolean show);
        void fetchAd();
        void resetAdCount();
    }

    /**
     * Notified each time an EDITION_LOADED action is handled.
     */
    public interface IEditionStatusHandler {
        void editionLoaded();
    }


}
