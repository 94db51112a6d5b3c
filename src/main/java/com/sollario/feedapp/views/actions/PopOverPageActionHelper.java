/*
 * Routes reader SDK actions for a popover page reader. handleAction switches on the action name
 * and updates the toolbar, nav bar, footer and page-browser state held in fields inherited from
 * ReaderActionHelper. Most user events go on to ReaderPluginLauncher.sendEvent as string maps.
 * onPageChanged and onSharePage turn a 1-based page number into analytics parameters from the
 * current edition's article list, and both run the same user-metering check, which may finish the
 * activity. Sharing first asks the content manager for a share link asynchronously, then calls
 * sentAnalytics to send the event.
 */
package com.sollario.feedapp.views.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.webview;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.views.CustomToolbar;
import com.sollario.feedapp.views.NavigationFooterView;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.action.Action.ActionParam;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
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

public class PopOverPageActionHelper extends ReaderActionHelper
{
    /**
     * Passes every dependency straight to ReaderActionHelper; this class declares no fields of its
     * own, so all state it touches lives in the superclass.
     */
    public PopOverPageActionHelper(AppCompatActivity activity,
                                   Map<String, ReaderActions> toolbarActions,
                                   FontAdjusterView fontAdjusterView,
                                   NavigationFooterView navigationFooterView,
                                   CustomToolbar toolbar,
                                   IReader readerFragment,
                                   ReaderManager readerManager,
                                   ReaderEdition currentEdition,
                                   LinkedList<Action> currentActions,
                                   boolean isPopup,
                                   boolean isNavBarVisible,
                                   PSTextToSpeechView TTSDialog)
    {
        super(activity,
                toolbarActions,
                fontAdjusterView,
                navigationFooterView,
                toolbar,
                readerFragment,
                readerManager,
                currentEdition,
                currentActions,
                isPopup,
                isNavBarVisible,
                TTSDialog);
    }

    /**
     * Returns true in every path: for a null action, for every case, for actions skipped because
     * they carry no params, and after any Throwable. Callers cannot use the result to tell whether
     * an action was recognised.
     */
    @Override
    public boolean handleAction(Action action)
    {

        if(null == action)
        {
            return true;
        }

        try
        {

            ActionName actionName = action.getName();
            HashMap<ActionParam, Object> actionParams = action.getParams();
            HashMap<String, String> paramsToSend = new HashMap<>();

            // Only PDF_TAPPED and TOGGLE_PAGEBROWSER get an empty map when they arrive without
            // params, so they still reach the switch. Every other action with null params skips
            // the switch entirely and is dropped.
            if (action.getName() == ActionName.PDF_TAPPED && actionParams == null)
            {
                actionParams = new HashMap<>();
            }
            if (action.getName() == ActionName.TOGGLE_PAGEBROWSER && actionParams == null)
            {
                actionParams = new HashMap<>();
            }
            // Any action carrying params is treated as coming from the toolbar
            boolean isFromToolbar = false;
            if (actionParams != null)
            {
                actionParams.containsKey(ActionParam.BUTTON_CALL);
                isFromToolbar = true;
            }
            // Toolbar calls may carry their button state under STATE; a missing value or anything
            // that is not an ITEM_STATE leaves DEFAULT, which the handleSingleAction cases pass
            // on.
            ITEM_STATE currentState = ITEM_STATE.DEFAULT;
            if (isFromToolbar)
            {
                Object state = actionParams.get(ActionParam.STATE);
                if (state instanceof ITEM_STATE)
                {
                    currentState = (ITEM_STATE) state;
                }
            }

            if (actionParams != null)
            {
                // actionParams may be reassigned above, so it is not effectively final; the TTS
                // lambdas below need this final copy to read the params.
                final HashMap<ActionParam, Object> finalActionParams = actionParams;
                switch (actionName)
                {

                    case EDITION_LOADED:
                    {
                        // A null holder means there is nothing to update, and the page-browser
                        // launch check below is then skipped as well.
                        ActionStateHolder stateHolder = handleEditionLoaded(action, actionParams);
                        if(null != stateHolder)
                        {
                            onStateChanged(stateHolder.mActions, stateHolder.mStates);
                            // PAGE_NUM must be an Integer here; otherwise the cast throws after
                            // the toolbar state has changed, and the outer catch ends handling
                            // before the page-browser check.
                            int start = (int) actionParams.get(ActionParam.PAGE_NUM);
                            Object id = actionParams.get(ActionParam.EDITION_GUID);
                            if (id instanceof String)
                            {
                                String uid = (String) id;
                                // The edition_opened preferences remember, per edition GUID,
                                // whether the page browser has been shown. The flag is written
                                // before the browser opens, so with pageBrowserOnLaunch on, the
                                // browser opens automatically only on the first load of each
                                // edition.
                                SharedPreferences browsers = ReaderPreferences.getPrefs("edition_opened");
                                if (mReaderManager.getConfigManager().getReaderSettings().pageBrowserOnLaunch && !browsers.getBoolean(uid, false))
                                {
                                    ReaderPreferences.addPref(browsers, uid, true);
                                    mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                                }
                            }
                            Log.d("FlutterReaderActivity", "Action: " + actionName + " to " + start);
                        }
                        return true;
                    }

                    case EDITION_CLOSED:
                    {
                        onClose();
                        return true;
                    }

                    case PAGE_CHANGED:
                    {
                        notifyPageChangedEvent(action, actionParams, actionName, "editionArticlePageChanged");
                        return true;
                    }

                    case OPEN_NEXT_PAGE:
                        // onPageChanged fills the params only for popup pages and returns an empty
                        // map for other pages, so the event can go out with no page details.
                        ReaderPluginLauncher.sendEvent("editionArticleNextPageClicked", onPageChanged(actionParams));
                        return true;
                    case OPEN_PREVIOUS_PAGE:
                        ReaderPluginLauncher.sendEvent("editionArticlePreviousPageClicked", onPageChanged(actionParams));
                        return true;
                    case SHARE_PAGE:
                        // Sharing is asynchronous: the sharePopover event is sent later, from the
                        // content callback inside onSharePage, not before this return.
                        onSharePage("sharePopover", actionParams);
                        return true;
                    // Add and remove send the same savePopover event and differ only in
                    // bookmarkState. If onPageChanged returns null after an internal error, putAll
                    // throws and the outer catch drops the event.
                    case REMOVE_BOOKMARK:
                    {
                        paramsToSend.putAll(onPageChanged(actionParams));
                        paramsToSend.put("navigationName", "savePopover");
                        paramsToSend.put("bookmarkState", "false");
                        ReaderPluginLauncher.sendEvent("savePopover", paramsToSend);
                        return true;
                    }
                    case ADD_BOOKMARK:
                    {
                        paramsToSend.putAll(onPageChanged(actionParams));
                        paramsToSend.put("navigationName", "savePopover");
                        paramsToSend.put("bookmarkState", "true");
                        ReaderPluginLauncher.sendEvent("savePopover", paramsToSend);
                        return true;
                    }
                    case PRINT_PAGE:
                        // Print reuses the inherited onActionClicked with navigation name
                        // printPopover.
                        onActionClicked("printPopover", actionParams);
                        return true;
                    case PAGEBROWSER_VISBILITY_CHANGED:
                    {
                        // The toolbar state is updated before the event check, and it is updated
                        // for both opening and closing.
                        ActionStateHolder stateHolder = handlePageBrowserVisibilityChange(action, actionParams);
                        if(null != stateHolder)
                        {
                            onStateChanged(stateHolder.mActions, stateHolder.mStates);
                        }

                        Object visibility = actionParams.get(ActionParam.VISIBILITY);
                        if (visibility != null)
                        {
                            // VISIBILITY is parsed from its string form, so both Integer and
                            // numeric String values work. The open event goes out with an empty
                            // map and only for View.VISIBLE, never on close.
                            int currentVisibility = Integer.parseInt(visibility.toString());
                            if (currentVisibility == View.VISIBLE)
                            {
                                ReaderPluginLauncher.sendEvent("editionArticlePageBrowserOpen", paramsToSend);
                            }
                        }
                        return true;
                    }
                    // These events need no extra work here; handleSingleAction gets the state read
                    // from STATE, or DEFAULT when none was given.
                    case DOWNLOAD_EDITION_STARTED:
                    case DOWNLOAD_EDITION_FINISHED:
                    case DOWNLOAD_EDITION_FAILED:
                    case DELETED_EDITION:
                    case BOOKMARK_ADDED:
                    case BOOKMARK_REMOVED:
                    case PAGE_SAVED:
                    case PAGE_DELETED:
                    case ORIENTATION_CHANGED:
                    {
                        handleSingleAction(action, currentState);
                        return true;
                    }

                    case TOGGLE_PAGEBROWSER:
                    {
                        // toolbarActions must hold a PageBrowser entry; without it the state
                        // lookup below throws, and the outer catch ends handling with no toolbar
                        // update.
                        ReaderActions tempAction = toolbarActions.get("PageBrowser");
                        ReaderActionState state;
                        // isPageBrowserVisible is kept by the inherited helper. An open browser is
                        // closed through the activity's back press, and the footer is hidden again
                        // if the nav bars were hidden before.
                        if (isPageBrowserVisible)
                        {
                            state = tempAction.defaultState;
                            mActivity.onBackPressed();
                            if (!mNavBarsAreVisible)
                            {

                                navigationFooterView.hide(true, true, mDuration);
                            }


                        } else
                        {
                            state = tempAction.activeState;
                            mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                        }

                        // The PageBrowser button shows activeState while the browser opens and
                        // defaultState while it closes.
                        List<String> actionNames = new ArrayList<>();
                        List<ReaderActionState> actionStates = new ArrayList<>();
                        actionNames.add("PageBrowser");
                        actionStates.add(state);
                        mToolbar.updateActionView(actionNames, actionStates, true);
                        return true;
                    }
                    case SECTION_SELECTED:
                    {
                        ReaderPluginLauncher.sendEvent("editionArticleSectionClicked", onPageChanged(actionParams));
                        return true;
                    }
                    case OPEN_CUSTOM_VIEW:
                    {
                        // Only puzzleWebBrowser and WebBrowser open the in-app webview activity
                        // with the URI as url, and they differ only in customNavBar, which is true
                        // for puzzles. Any other view type, or a missing or empty URI, leaves this
                        // block without returning and falls into PDF_TAPPED.
                        Object viewType = actionParams.get(ActionParam.CUSTOM_VIEW);
                        if (viewType instanceof String &&
                                "puzzleWebBrowser".equalsIgnoreCase((String) viewType))
                        {
                            Object url = actionParams.get(ActionParam.URI);
                            if (url instanceof String)
                            {
                                String link = (String) url;
                                if (!TextUtils.isEmpty(link))
                                {
                                    Intent puzzleIntent = new Intent(mActivity,
                                            webview.class);
                                    puzzleIntent.putExtra("url",
                                            link);
                                    puzzleIntent.putExtra("customNavBar",
                                            true);
                                    puzzleIntent.putExtra("webBrowser",
                                            true);
                                    mActivity.startActivity(puzzleIntent);
                                    return true;
                                }
                            }
                        } else if (viewType instanceof String &&
                                "WebBrowser".equalsIgnoreCase((String) viewType))
                        {
                            Object url = actionParams.get(ActionParam.URI);
                            if (url instanceof String)
                            {
                                String link = (String) url;
                                if (!TextUtils.isEmpty(link))
                                {
                                    Intent puzzleIntent = new Intent(mActivity,
                                            webview.class);
                                    puzzleIntent.putExtra("url",
                                            link);
                                    puzzleIntent.putExtra("customNavBar",
                                            false);
                                    puzzleIntent.putExtra("webBrowser",
                                            true);
                                    mActivity.startActivity(puzzleIntent);
                                    return true;
                                }
                            }
                        }

                    }
                    // falls through: an unhandled custom view toggles the nav bars like a tap
                    case PDF_TAPPED:
                    {
                        // A tap toggles the nav bars and footer together unless this is a popup
                        // page or the launcher fixes the nav bars. For example, with
                        // mNavBarsAreVisible false, a tap sets it true and shows both bars with
                        // mDuration.
                        if (!isPopupPage && !ReaderPluginLauncher.hasFixNavBars)
                        {
                            mNavBarsAreVisible = !mNavBarsAreVisible ? true : false;
                            if (mNavBarsAreVisible)
                            {
                                showNavBar();
                                navigationFooterView.show(mDuration);

                            } else
                            {
                                hideNavBar(true, true);
                                navigationFooterView.hide(true, true, mDuration);
                            }
                        }
                        return true;
                    }
                    case UPDATED_FIT_TO_WIDTH:
                    {
                        // Fit-to-width is marked ACTIVE only when FIT_TO_WIDTH is Boolean true;
                        // otherwise the STATE-derived value is passed on.
                        if(isFromToolbar)
                        {
                            Object value = actionParams.get(ActionParam.FIT_TO_WIDTH);
                            boolean isEnabled = value instanceof Boolean && (Boolean) value;
                            handleSingleAction(action, isEnabled ? ITEM_STATE.ACTIVE : currentState);
                        }
                        return true;
                    }
                    case FONT_ADJUSTER:
                    {
                        handleFontAdjuster(actionName, actionParams);
                        return true;
                    }
                    case TOGGLE_TTS_DIALOG:
                    {
                        handleTextToSpeech(actionName, actionParams);
                        return true;
                    }
                    case TTS_SAVED:
                    {
                        // The TTS payload is serialised with Gson and sent as one JSON string
                        // under ttsData; a value that is not TTSData sends nothing. The work is
                        // submitted through PSThreadManager to the UI thread.
                        PSThreadManager.getInstance().submitOnUiThread(() ->
                        {
                            Object TTSData = finalActionParams.get(ActionParam.TTS_DATA);
                                if(TTSData instanceof TTSData)
                            {
                                TTSData data = (TTSData) TTSData;
                                String data1 = new Gson().toJson(data);
                                HashMap<String, String> sendParams = new HashMap<>();
                                sendParams.put("ttsData", data1);
                                ReaderPluginLauncher.sendEvent("saveTTS", sendParams);
                                return;
                            }
                        });
                        return true;
                    }
                    case TTS_REMOVED:
                    {
                        // Same as TTS_SAVED, but the event name is removeTTS.
                        PSThreadManager.getInstance().submitOnUiThread(() ->
                        {
                            Object TTSData = finalActionParams.get(ActionParam.TTS_DATA);
                                if(TTSData instanceof TTSData)
                                {
                                    TTSData data = (TTSData) TTSData;
                                    String data1 = new Gson().toJson(data);
                                    HashMap<String, String> sendParams = new HashMap<>();
                                    sendParams.put("ttsData", data1);
                                    ReaderPluginLauncher.sendEvent("removeTTS", sendParams);
                                    return;
                                }
                        });
                        return true;
                    }
                    case TTS_DIALOG_VISIBILITY_CHANGED:
                    {
                        ActionStateHolder stateHolder = handleTTSDialogVisibilityChange(action, actionParams);
                        if(null != stateHolder)
                        {
                            onStateChanged(stateHolder.mActions, stateHolder.mStates);
                        }
                        return true;
                    }
                    case TTS_TOGGLE_VISIBILITY:
                    {
                        // The integer VISIBILITY becomes an isVisible boolean for the
                        // toggleTTSDialog event; non-Integer values send nothing.
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            Object visibility = action.getParam(ActionParam.VISIBILITY);
                            if (visibility instanceof Integer) {
                                boolean isVisible = ((Integer) visibility == View.VISIBLE);
                                HashMap<String, Boolean> paramIsVisible = new HashMap<>();
                                paramIsVisible.put("isVisible", isVisible);
                                ReaderPluginLauncher.sendEvent("toggleTTSDialog", paramIsVisible);
                            }
                        });
                        return true;
                    }
                    case TTS_TOGGLE_PLAY:
                    {
                        // FLAG carries the playing state here and the completion state in
                        // TTS_PLAY_COMPLETES; only Boolean values are forwarded.
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            Object isPlaying = action.getParam(ActionParam.FLAG);
                            if (isPlaying instanceof Boolean) {
                                boolean _isTTsPlaying = (Boolean) isPlaying;
                                HashMap<String, Boolean> paramIsPlaying = new HashMap<>();
                                paramIsPlaying.put("isPlaying", _isTTsPlaying);
                                ReaderPluginLauncher.sendEvent("ttsTogglePlay", paramIsPlaying);
                            }
                        });
                        return true;
                    }
                    case TTS_SEEKBAR_CHANGED:
                    {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            // The seek index must be an Integer and is sent unchanged as
                            // seekBarIndex.
                            Object index = action.getParam(ActionParam.TTS_SEEK_VALUE);
                            if (index instanceof Integer) {
                                int seekIndex = (Integer) index;
                                HashMap<String, Integer> paramIsPlaying = new HashMap<>();
                                paramIsPlaying.put("seekBarIndex", seekIndex);
                                ReaderPluginLauncher.sendEvent("ttsReaderSeekBarChanged", paramIsPlaying);
                            }
                        });
                        return true;
                    }
                    case TTS_PLAY_COMPLETES:
                    {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            Object isCompleted = action.getParam(ActionParam.FLAG);
                            if (isCompleted instanceof Boolean) {
                                boolean isPlayCompleted = (Boolean) isCompleted;
                                HashMap<String, Boolean> paramIsCompleted = new HashMap<>();
                                paramIsCompleted.put("isCompleted", isPlayCompleted);
                                ReaderPluginLauncher.sendEvent("ttsPlayCompleted", paramIsCompleted);
                            }
                        });
                        return true;
                    }
                    case FONT_ADJUSTER_VISIBILITY_CHANGED:
                    {
                        ActionStateHolder stateHolder = handleFontAdjusterDialogVisibilityChange(action, actionParams);
                        if(null != stateHolder)
                        {
                            onStateChanged(stateHolder.mActions, stateHolder.mStates);
                        }
                        return true;
                    }

                    case PDF_PINCH_TO_ZOOM:
                    {
                        if(isFromToolbar)
                        {
                            Object visibility = actionParams.get(ActionParam.VISIBILITY);
                            if(visibility instanceof Integer)
                            {
                                boolean isVisible = ((Integer)visibility) == View.VISIBLE;
                                {
                                    // Nothing happens unless hideNavbarOnPinchToZoom is set. Each
                                    // pinch event flips mNavBarsAreVisible, and the bars show only
                                    // when the flip lands on true and VISIBILITY is VISIBLE. For
                                    // example, bars hidden plus VISIBLE flips to true and shows
                                    // them; bars shown flips to false and hides them; bars hidden
                                    // plus a non-VISIBLE value flips to true yet still hides them.
                                    if(ReaderPluginLauncher.hideNavbarOnPinchToZoom)
                                    {
                                        mNavBarsAreVisible = !mNavBarsAreVisible ? true : false;
                                        if(mNavBarsAreVisible && isVisible)
                                        {
                                            showNavBar();
                                            showFooterNavBar();
                                        } else
                                        {
                                            // Inside this branch hideNavbarOnPinchToZoom is true,
                                            // so both hide calls receive true for their second
                                            // argument.
                                            hideNavBar(true, ReaderPluginLauncher.hideNavbarOnPinchToZoom);
                                            hideFooterNavBar(true,ReaderPluginLauncher.hideNavbarOnPinchToZoom);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                    case TOGGLE_NAVBAR_VISIBILITY:
                    {
                        // Sets both bars straight from VISIBILITY; unlike the tap and pinch cases,
                        // this case does not flip mNavBarsAreVisible itself.
                        if(isFromToolbar)
                        {
                            Object visibility = actionParams.get(ActionParam.VISIBILITY);
                            if(visibility instanceof Integer)
                            {
                                boolean isVisible = ((Integer)visibility) == View.VISIBLE;
                                Log.e("Niv", " showNavBars " + isVisible);
                                if (isVisible)
                                {
                                    showNavBar();
                                    showFooterNavBar();
                                } else
                                {
                                    hideNavBar(true, true);
                                    hideFooterNavBar(true, true);
                                }
                            }
                        }
                        return true;
                    }
                    case NOT_SUPPORTED:
                    {
                        // Unsupported actions are passed to the SDK action manager, and only when
                        // a reader manager is set.
                        if (mReaderManager != null)
                        {
                            mReaderManager.getActionManager().handleNotSupported(mActivity, action);
                        }
                        return true;
                    }
                    case CLOSE_VIEW:
                    {
                        // Closing the view goes through the activity's back press, as the
                        // page-browser toggle does.
                        if (mActivity != null)
                        {
                            mActivity.onBackPressed();
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }

        }catch (Throwable e) {
            // Any error above, such as a failed cast or a missing map entry, is printed and
            // swallowed, and the method still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds analytics params for a popup page and runs the metering check. PAGE_NUM is 1-based
     * into the edition's article list, so page 3 reads index 2. Returns an empty map when PAGE_NUM
     * is not an Integer, the fragment or its page groups are missing, or the page is not a
     * PopupPage; returns null only when something throws.
     */
    @Override
    protected HashMap<String,String> onPageChanged(HashMap<ActionParam, Object> actionParams)
    {

        try
        {

            Object id = actionParams.get(ActionParam.PAGE_NUM);
            HashMap<String, String> paramsToSend = new HashMap<>();
            List<PageGroup> pages = mCurrentEdition.getArticles();
            if (id instanceof Integer && mReaderFragment != null)
            {

                int pageNum = (int) id;
                if (mReaderFragment.getPageGroups() != null)
                {
                    // The null check on page groups guards the parent lookup, but the page itself
                    // comes from the edition's articles; an out-of-range number throws and this
                    // method returns null.
                    PageGroup pageGroup = pages.get(pageNum - 1);
                    if (pageGroup != null && pageGroup.getPage() instanceof PopupPage)
                    {
                        PopupPage currentPopUpPage = (PopupPage) pageGroup.getPage();
                        // The section and printed page number come from the popup's parent page:
                        // getPageNumberString takes the parent index itself, while
                        // getSectionByPageNumber is given that index plus one.
                        int parentPageIndex = mReaderFragment.getPageGroups().getIndexForPnum(currentPopUpPage.getParentPage());
                        String pageNumberString = mReaderFragment.getPageNumberString(parentPageIndex);
                        paramsToSend.put("editionDate", mCurrentEdition.getName());
                        paramsToSend.put("pageNumber", pageNum + "");
                        paramsToSend.put("totalPageCount", pages.size() + "");
                        paramsToSend.put("pageSection", getSectionByPageNumber(parentPageIndex + 1));
                        paramsToSend.put("editionguid", mCurrentEdition.getEditionGuid());
                        paramsToSend.put("headline", currentPopUpPage.getDisplayName());
                        paramsToSend.put("url", currentPopUpPage.getUrl());
                        paramsToSend.put("articleId", currentPopUpPage.getPageId());
                        paramsToSend.put("author", currentPopUpPage.getAuthor());


                        // obj feeds only the metering access check. A printed page number such as
                        // "4 & 5" loses its spaces and splits on & into [4,5], and "7" becomes
                        // [7]. A part that is not an integer throws NumberFormatException, which
                        // the inner catch does not take, so the outer catch returns null.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("editionguid", mCurrentEdition.getEditionGuid());

                            if (!TextUtils.isEmpty(pageNumberString)) {
                                JSONArray arr = new JSONArray();

                                if (pageNumberString.contains("&")) {
                                    pageNumberString = pageNumberString.replace(" ", "");
                                    String[] numArr = pageNumberString.split("&");
                                    for (String s : numArr) {
                                        arr.put(Integer.parseInt(s));
                                    }
                                } else {
                                    arr.put(Integer.parseInt(pageNumberString));
                                }
                                obj.put("pagesViewed", arr);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
                        Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));
                        // A nonzero maxPageCount takes priority: when this page number exceeds it,
                        // hasExceded is set and the activity is finished. checkAccess runs only
                        // when maxPageCount is 0 and hasMetering is set, and both paths are
                        // skipped once meteringEnabled is true.
                        if (UserMetering.maxPageCount != 0 && !UserMetering.meteringEnabled) {
                            if (UserMetering.exceedsMaxPageCount(UserMetering.maxPageCount, pageNum)) {
                                UserMetering.hasExceded = true;
                                mActivity.finish();
                            }
                        }else{
                            if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                                UserMetering.checkAccess(obj, mActivity);
                            }
                        }
                    }
                }
            }
            return paramsToSend;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the page as onPageChanged does, but accepts any ReaderPage and adds coverImageUrl.
     * Nothing is sent when PAGE_NUM is not an Integer, the fragment or page groups are missing, or
     * the page is not a ReaderPage.
     */
    void onSharePage(String navigationName, HashMap<ActionParam, Object> actionParams)
    {
        Object id = actionParams.get(ActionParam.PAGE_NUM);
        HashMap<String, String> paramsToSend = new HashMap<>();
        List<PageGroup> pages = mCurrentEdition.getArticles();
        if (id instanceof Integer && mReaderFragment != null)
        {
            int pageNum = (int) id;
            String pageNumberString="";
            if (mReaderFragment.getPageGroups() != null)
            {
                // This method has no catch of its own, so an out-of-range page number throws into
                // handleAction's catch and no share event is sent.
                PageGroup pageGroup = pages.get(pageNum - 1);
                if (pageGroup != null && pageGroup.getPage() instanceof ReaderPage)
                {
                    ReaderPage currentPopUpPage = (ReaderPage) pageGroup.getPage();
                    int parentPageIndex = mReaderFragment.getPageGroups().getIndexForPnum(currentPopUpPage.getParentPage());
                    pageNumberString = mReaderFragment.getPageNumberString(parentPageIndex);
                    paramsToSend.put("editionDate", mCurrentEdition.getName());
                    paramsToSend.put("pageNumber", pageNum + "");
                    paramsToSend.put("totalPageCount", pages.size() + "");
                    paramsToSend.put("pageSection", getSectionByPageNumber(parentPageIndex + 1));
                    paramsToSend.put("editionguid", mCurrentEdition.getEditionGuid());
                    paramsToSend.put("headline", currentPopUpPage.getDisplayName());
                    paramsToSend.put("url", currentPopUpPage.getUrl());
                    paramsToSend.put("coverImageUrl", currentPopUpPage.getThumbnailUrl());
                    // pageNumberString is reassigned above, so the anonymous listener captures
                    // these final copies instead.
                    String finalPageNumberString = pageNumberString;
                    int finalPageNum = pageNum;
                    // The share link arrives through a callback. deliverContent and failed both
                    // call sentAnalytics, so the event is sent either way, carrying shareLink only
                    // when content arrives.
                    mReaderManager.getContentManager().getPopupContentObject(currentPopUpPage, new IContentManager.IContentListener<PopupContentObject>() {
                        @Override
                        public void deliverContent(PopupContentObject object) {
                            if (object != null) {
                                paramsToSend.put("shareLink", object.getShareLink());

                            }
                            sentAnalytics(navigationName, paramsToSend, finalPageNumberString, finalPageNum);
                        }

                        @Override
                        public void failed(ContentException e) {
                            Log.e("ContentException", e.getMessage());
                            sentAnalytics(navigationName, paramsToSend, finalPageNumberString, finalPageNum);
                        }
                    });

                }
            }
        }
    }

    /**
     * Builds the pagesViewed JSON and runs the same metering check as onPageChanged. It then adds
     * navigationName to the params and sends an event of that name. Here NumberFormatException is
     * caught too, so a non-numeric page label only drops pagesViewed, and the event still goes
     * out.
     */
    void sentAnalytics(String navigationName, HashMap<String, String> paramsToSend, String pageNumberString, int pageNum) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("editionguid", mCurrentEdition.getEditionGuid());

            if (!TextUtils.isEmpty(pageNumberString)) {
                JSONArray arr = new JSONArray();

                if (pageNumberString.contains("&")) {
                    pageNumberString = pageNumberString.replace(" ", "");

                    String[] numArr = pageNumberString.split("&");
                    for (String s : numArr) {
                        arr.put(Integer.parseInt(s));
                    }
                } else {
                    arr.put(Integer.parseInt(pageNumberString));
                }
                obj.put("pagesViewed", arr);
            }


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d("MyActivity", String.valueOf(UserMetering.hasMetering));
        Log.d("MyActivity", String.valueOf(MeteringSingleton.getInstance().getMapLength()));
        // finish() does not return from this method, so the event below is sent even when the page
        // limit is exceeded.
        if (UserMetering.maxPageCount != 0 && !UserMetering.meteringEnabled) {
            if (UserMetering.exceedsMaxPageCount(UserMetering.maxPageCount, pageNum)) {
                UserMetering.hasExceded = true;
                mActivity.finish();
            }
        }else{
            if (UserMetering.hasMetering && !UserMetering.meteringEnabled) {
                UserMetering.checkAccess(obj, mActivity);
            }
        }
        paramsToSend.put("navigationName", navigationName);
        ReaderPluginLauncher.sendEvent(navigationName, paramsToSend);
    }
}
