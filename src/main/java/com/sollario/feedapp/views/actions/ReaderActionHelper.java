/*
 * Connects the reader SDK to this app's toolbar and navigation footer. It turns reader actions
 * into toolbar item states, fades the toolbar and footer in and out, and runs the text-to-speech
 * panel, the font adjuster and audio focus for text-to-speech playback. Page and panel events
 * enter through the handle* methods, which build an ActionStateHolder of parallel action and state
 * lists. onStateChanged then maps each action's params to toolbar keys, looks up the matching
 * ReaderActionState in toolbarActions and passes the result to the toolbar. Panel visibility goes
 * out as action-manager notifications, and the visibility-change handlers record it in flags that
 * onStateChanged reads later. Text-to-speech data is parsed on demand and cached per popup page,
 * and a subclass supplies the event parameters for each page through onPageChanged.
 */
package com.sollario.feedapp.views.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.views.CustomToolbar;
import com.sollario.feedapp.views.NavigationFooterView;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base that is the callback target for three interfaces. The constructor registers it on
 * both the text-to-speech view and the player, so the overridden methods near the end of the class
 * are called from those objects. A subclass must implement onPageChanged, which builds the string
 * parameters sent with page and click events.
 */
public abstract class ReaderActionHelper implements IActionListener, PSTextToSpeechView.ITextToSpeechCallback, TTSPlayer.TTSPlayerCallback {

    /**
     * Used as the log tag. It is also the origin string of every action this helper creates
     * itself, such as the TOGGLE_FIT_TO_WIDTH and TTS_* notifications.
     */
    protected static final String TAG = "FlutterReaderActivity";

    protected AppCompatActivity mActivity;
    /**
     * Maps toolbar keys ("TextSize", "Bookmark", "TextToSpeech", "FitWidth", "DoublePage") to
     * their pair of active and default states. Lookups do not check for a missing key: an absent
     * key throws inside the caller's catch, and that whole toolbar update is dropped.
     */
    protected Map<String, ReaderActions> toolbarActions;

    protected IReader mReaderFragment;
    protected ReaderManager mReaderManager;
    protected ReaderEdition mCurrentEdition;
    /**
     * Shared with the owner rather than built here. notifyPageChangedEvent scans it from newest to
     * oldest to decide whether a page change came from page navigation.
     */
    protected LinkedList<Action> mActionStack;
    protected FontAdjusterView mFontAdjuster;
    protected NavigationFooterView navigationFooterView;
    protected CustomToolbar mToolbar;
    /**
     * Cleared when a non-navigation page change collapses the bars. When the page browser closes,
     * the footer is shown again only if this is still true.
     */
    protected boolean mNavBarsAreVisible;
    /**
     * Together with isTTSDialogVisible, this is written only by the visibility-change handlers.
     * onStateChanged reads both to pick the TextSize and TextToSpeech toolbar states, so a handler
     * must run before the matching state refresh.
     */
    protected boolean isFontAdjusterDialogVisible;
    protected boolean isTTSDialogVisible;
    protected PSTextToSpeechView mTextToSpeechView;
    /**
     * Platform long-animation duration, shared by every fade in this class and by the footer's own
     * hide and show calls.
     */
    protected int mDuration;
    /**
     * Chooses which ReaderPluginLauncher flag can pin the nav bars in notifyPageChangedEvent.
     */
    protected boolean isPopupPage;
    /**
     * Cache of parsed text-to-speech data. Keys are the cache filename that BufferedDiskBasedCache
     * derives from a popup's share link. A null value can be stored when parsing yields nothing,
     * and such an entry counts as absent on the next lookup.
     */
    protected Map<String, TTSData> ttsDataMap;
    /**
     * Created once per helper. Its paragraph and completion callbacks come back to
     * onParagraphChange and onPageReadComplete.
     */
    protected TTSPlayer ttsPlayer;
    /**
     * audioManager is fetched in the constructor. audioAttributes and audioFocusChangeListener are
     * replaced on each requestAudioFocus call. While the listener is null, releaseAudioFocus does
     * nothing.
     */
    private AudioManager audioManager = null;
    private AudioAttributes audioAttributes = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
    /**
     * Set true or false by handlePageBrowserVisibilityChange as the page browser opens or closes.
     */
    protected boolean isPageBrowserVisible;

    /**
     * Stores the collaborators supplied by the owner and wires this object in as the callback for
     * the text-to-speech view (when one is given) and for a new player. activity must be non-null,
     * because the constructor reads resources and a system service from it.
     */
    public ReaderActionHelper(AppCompatActivity activity, Map<String, ReaderActions> toolbarActions, FontAdjusterView fontAdjuster, NavigationFooterView navigationFooterView,
                              CustomToolbar toolbar, IReader readerFragment, ReaderManager readerManager,
                              ReaderEdition currentEdition, LinkedList<Action> actionStack,
                              boolean navBarsAreVisible, boolean isPopupPage, PSTextToSpeechView textToSpeechView) {
        this.mActivity = activity;
        this.toolbarActions = toolbarActions;
        this.mFontAdjuster = fontAdjuster;
        this.navigationFooterView = navigationFooterView;
        this.mToolbar = toolbar;
        this.mReaderFragment = readerFragment;
        this.mReaderManager = readerManager;
        this.mCurrentEdition = currentEdition;
        this.mActionStack = actionStack;
        this.mNavBarsAreVisible = navBarsAreVisible;
        this.isPopupPage = isPopupPage;
        this.mTextToSpeechView = textToSpeechView;
        if (mTextToSpeechView != null) {
            mTextToSpeechView.setTextToSpeechCallback(this);
        }
        // Read once here. A change in the platform value does not reach later animations.
        this.mDuration = activity.getResources().getInteger(android.R.integer.config_longAnimTime);
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ttsDataMap = new HashMap<>();
        ttsPlayer = new TTSPlayer(mActivity);
        ttsPlayer.setTtsPlayerCallback(this);
    }

    /**
     * Lets the owner replace the reader fragment after construction. Every method reads
     * mReaderFragment at call time, so the next call already uses the new fragment.
     */
    public void setReaderFragment(IReader mReaderFragment) {
        this.mReaderFragment = mReaderFragment;
    }


    /**
     * Acts only when the footer is currently VISIBLE, so repeated calls are no-ops. isOverlayMode
     * picks GONE, which releases the footer's layout space, over INVISIBLE, which keeps it.
     */
    protected void hideFooterNavBar(boolean animate, final boolean isOverlayMode) {
        try {
            if (navigationFooterView != null && navigationFooterView.getVisibility() == View.VISIBLE) {
                if (animate) {
                    navigationFooterView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                // Visibility changes only when the fade ends, so the footer stays
                                // drawn while its alpha falls to zero.
                                final int visibility = isOverlayMode ? View.GONE : View.INVISIBLE;
                                navigationFooterView.setVisibility(visibility);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }).setDuration(mDuration).start();
                } else {
                    // The immediate path changes visibility but leaves alpha untouched. A footer
                    // hidden this way comes back at its previous alpha.
                    final int visibility = isOverlayMode ? View.GONE : View.INVISIBLE;
                    navigationFooterView.setVisibility(visibility);
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Always animated, and runs only when the footer is not already VISIBLE. Alpha returns to 1,
     * which also undoes an earlier faded hide.
     */
    protected void showFooterNavBar() {
        try {
            if (navigationFooterView != null && navigationFooterView.getVisibility() != View.VISIBLE) {
                navigationFooterView.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        try {
                            // Made visible when the animation starts rather than when it ends,
                            // otherwise the fade-in would happen on a view that is not shown.
                            navigationFooterView.setVisibility(View.VISIBLE);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }).setDuration(mDuration).start();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }


    /**
     * Returns null when params is null or empty, or when there is no reader fragment. Otherwise it
     * starts from the page entries built by handlePageChanged and appends a fit-to-width entry
     * when the action carries a Boolean FIT_TO_WIDTH. Example: PAGE_NUM 3 with FIT_TO_WIDTH true
     * gives bookmark, download, any step entries, then TOGGLE_FIT_TO_WIDTH with state ACTIVE. If
     * PAGE_NUM is not an Integer, only the fit entry remains.
     */
    protected ActionStateHolder handleEditionLoaded(Action action, HashMap<Action.ActionParam, Object> params) {
        try {
            if (params != null && params.size() > 0 && mReaderFragment != null) {
                ArrayList<Action> actions = new ArrayList<>();
                ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();
                ActionStateHolder holder = handlePageChanged(action, params);
                if (holder != null) {
                    actions = holder.mActions;
                    states = holder.mStates;
                }
                // FIT_TO_WIDTH is read from the action's own params, not from the params argument.
                if (action.getParam(Action.ActionParam.FIT_TO_WIDTH) != null) {
                    Object fitToWidthObj = action.getParam(Action.ActionParam.FIT_TO_WIDTH);
                    if (fitToWidthObj instanceof Boolean) {
                        final boolean isFitToWidth = (Boolean) fitToWidthObj;
                        Action fitToWidthAction = new Action(Action.ActionName.TOGGLE_FIT_TO_WIDTH, TAG);
                        // Copying the flag onto the new action is what lets onStateChanged map
                        // this entry to the FitWidth or DoublePage toolbar key.
                        fitToWidthAction.addParam(Action.ActionParam.FIT_TO_WIDTH, isFitToWidth);
                        actions.add(fitToWidthAction);
                        states.add((isFitToWidth ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT));
                    }
                }
                ActionStateHolder actionStateHolder = new ActionStateHolder();
                actionStateHolder.mActions = actions;
                actionStateHolder.mStates = states;
                return actionStateHolder;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Toggles the font adjuster. Opening it first hides the text-to-speech panel, so the two
     * panels are not shown together. Each change is announced with
     * FONT_ADJUSTER_VISIBILITY_CHANGED, which carries the visibility value for the handlers that
     * update the visibility flags.
     */
    protected void handleFontAdjuster(Action.ActionName name, HashMap<Action.ActionParam, Object> params) {
        try {
            if (mFontAdjuster != null) {
                if(mFontAdjuster.isHidden()){
                    //hide tts
                    hideTTSView();
                    mFontAdjuster.showFontAdjuster();
                    handleFontAdjusterDialogAction(View.VISIBLE);
                }else {
                    mFontAdjuster.hideFontAdjuster();
                    handleFontAdjusterDialogAction(View.GONE);
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Wraps one action and its state into the list form onStateChanged expects. refreshToolbar
     * runs first, so the bookmark item is set from the current page before the action's own params
     * are applied. A failure is routed to onContentException, which shows it only in debug builds.
     */
    protected void handleSingleAction(Action action, PSConfigItemState.ITEM_STATE state) {
        try {
            ArrayList<Action> actions = new ArrayList<>();
            ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();
            actions.add(action);
            states.add(state);
            refreshToolbar(action, state);
            onStateChanged(actions, states);
            Log.d(TAG, "Action: " + action);
        } catch (final Throwable t) {
            t.printStackTrace();
            final ContentException contentException = new ContentException(
                    ContentException.Reason.EXCEPTION, TAG, t);
            onContentException(contentException);
        }
    }

    /**
     * Same fade-in as showFooterNavBar, but for the toolbar. The toolbar is null-checked again
     * inside the listener because that code runs later, when the animation starts.
     */
    protected void showNavBar() {
        try {
            if (mToolbar != null && mToolbar.getVisibility() != View.VISIBLE) {
                mToolbar.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        try {
                            if (mToolbar != null) {
                                mToolbar.setVisibility(View.VISIBLE);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }).setDuration(mDuration).start();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }


    /**
     * Toolbar twin of hideFooterNavBar. It has the same VISIBLE precondition and the same GONE or
     * INVISIBLE choice, and it also leaves alpha unchanged on the immediate path.
     */
    protected void hideNavBar(boolean animate, final boolean isOverlayMode) {
        try {
            if (mToolbar != null && mToolbar.getVisibility() == View.VISIBLE) {
                if (animate) {
                    mToolbar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                final int visibility = isOverlayMode ? View.GONE : View.INVISIBLE;
                                mToolbar.setVisibility(visibility);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }).setDuration(mDuration).start();
                } else {
                    final int visibility = isOverlayMode ? View.GONE : View.INVISIBLE;
                    mToolbar.setVisibility(visibility);
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Despite the parameter's name, true selects activeState and false selects defaultState.
     * Example: getActionState("Bookmark", true) gives the Bookmark item's active state.
     */
    private ReaderActionState getActionState(String key, boolean defaultState) {
        ReaderActions action = toolbarActions.get(key);
        return defaultState ? action.activeState : action.defaultState;
    }

    /**
     * Same lookup as getActionState. Callers pass the negated fit flag, so fit-to-width on (false
     * after negation) yields defaultState and off yields activeState.
     */
    private ReaderActionState getFitToWidthActionState(String key, boolean defaultState) {
        ReaderActions action = toolbarActions.get(key);
        return defaultState ? action.activeState : action.defaultState;
    }

    /**
     * Closes the text-to-speech and font panels first, which stops playback, pauses page audio and
     * drops audio focus, and only then refreshes the toolbar. Unlike most methods here it has no
     * catch, so exceptions reach the caller. Nothing after the toolbar refresh happens when
     * handlePageChanged returns null.
     */
    protected void notifyPageChangedEvent(Action action, HashMap<Action.ActionParam, Object> params, Action.ActionName actionName, String navActionName) {
        onClose();
        ActionStateHolder holder = handlePageChanged(action, params);
        if (holder != null) {
            onStateChanged(holder.mActions, holder.mStates);
            // Evaluated as (!isPopupPage && hasFixNavBars) || (isPopupPage &&
            // isDisableHideNavbarOnScrollArticleScreen). When it is true, the bars are left
            // exactly as they are.
            if (!isPopupPage && (ReaderPluginLauncher.hasFixNavBars) || (isPopupPage && ReaderPluginLauncher.isDisableHideNavbarOnScrollArticleScreen)) {
                //Non Intractable mode
            } else {
                boolean fromPageEvent = false;
                // The whole stack is searched, not just its top. A navigation action anywhere in
                // it counts. Example: for a stack of [GOTOPAGE, PAGE_CHANGED] the bars stay, while
                // a stack with a single entry is never searched and the bars collapse.
                if (mActionStack.size() > 1) {
                    for (int index = mActionStack.size() - 1; index >= 0; index--) {
                        Action lastAction = mActionStack.get(index);
                        if (lastAction != null) {
                            Action.ActionName stackActionName = lastAction.getName();
                            switch (stackActionName) {
                                case OPEN_NEXT_PAGE:
                                case OPEN_PREVIOUS_PAGE:
                                case GOTOPAGE:
                                    fromPageEvent = true;
                                    break;
                                default:
                                    break;
                            }
                            if (fromPageEvent) {
                                break;
                            }
                        }
                    }
                }
                if (!fromPageEvent) {
                    //Collapse the navbar if the page change does not relate to a Page change by the reader
                    mNavBarsAreVisible = false;
                    hideNavBar(true, true);
                    navigationFooterView.hide(true, true, mDuration);
                }
            }
            // handlePageChanged returns a holder only when PAGE_NUM is an Integer, so this
            // unboxing cannot fail at this point.
            int pageNum = (int) (params.get(Action.ActionParam.PAGE_NUM));
            Log.d(TAG, "Action: " + actionName + " to " + pageNum);
            // The subclass builds the event parameters, and navActionName becomes the event name
            // sent through the launcher.
            HashMap<String, String> paramMap = onPageChanged(params);
            ReaderPluginLauncher.sendEvent(navActionName, paramMap);
        }
    }

    /**
     * Returns null when params is null, when PAGE_NUM is not an Integer, or on any error.
     * Otherwise it builds a bookmark entry and a download entry, plus a previous-page entry and a
     * next-page entry only when the action carries IS_FIRSTPAGE_STATE or IS_LASTPAGE_STATE.
     * Example: first-page state present and last-page state absent gives three entries. As a side
     * effect it moves the footer to the page.
     */
    protected ActionStateHolder handlePageChanged(Action action, HashMap<Action.ActionParam, Object> params) {
        if (params != null) {
            try {
                Object pageNumObj = params.get(Action.ActionParam.PAGE_NUM);
                if (pageNumObj instanceof Integer) {
                    final int pageNum = (Integer) pageNumObj;
                    ArrayList<Action> actions = new ArrayList<>();
                    ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();

                    //Add bookmark
                    Action bookmarkAction = new Action(Action.ActionName.ADD_BOOKMARK, action.getOrigin());
                    // Each new action gets the source action's params, so onStateChanged can later
                    // read any IS_BOOKMARKED, FIT_TO_WIDTH or IS_FIRSTPAGE value from it.
                    bookmarkAction.setParams(action.getParams());
                    // The states are cast from params the caller has already computed. A missing
                    // param adds a null state, and a value of another type throws, so the method
                    // returns null.
                    PSConfigItemState.ITEM_STATE isBookmarked = (PSConfigItemState.ITEM_STATE) action.getParam(Action.ActionParam.IS_BOOKMARKED_STATE);
                    actions.add(bookmarkAction);
                    states.add(isBookmarked);

                    //Add Download
                    Action downloadAction = new Action(Action.ActionName.DOWNLOAD_PAGE, action.getOrigin());
                    downloadAction.setParams(action.getParams());
                    PSConfigItemState.ITEM_STATE isDownloaded = (PSConfigItemState.ITEM_STATE) action.getParam(Action.ActionParam.IS_DOWNLOADED_STATE);
                    actions.add(downloadAction);
                    states.add(isDownloaded);

                    //Add Page Step Forward/Back
                    if (action.getParam(Action.ActionParam.IS_FIRSTPAGE_STATE) != null) {
                        Action stepBackAction = new Action(Action.ActionName.OPEN_PREVIOUS_PAGE, action.getOrigin());
                        stepBackAction.setParams(action.getParams());
                        PSConfigItemState.ITEM_STATE isFirstPage = (PSConfigItemState.ITEM_STATE) action.getParam(Action.ActionParam.IS_FIRSTPAGE_STATE);
                        actions.add(stepBackAction);
                        states.add(isFirstPage);
                    }
                    if (action.getParam(Action.ActionParam.IS_LASTPAGE_STATE) != null) {
                        Action stepForwardAction = new Action(Action.ActionName.OPEN_NEXT_PAGE, action.getOrigin());
                        stepForwardAction.setParams(action.getParams());
                        PSConfigItemState.ITEM_STATE isLastPage = (PSConfigItemState.ITEM_STATE) action.getParam(Action.ActionParam.IS_LASTPAGE_STATE);
                        actions.add(stepForwardAction);
                        states.add(isLastPage);
                    }

                    ActionStateHolder actionStateHolder = new ActionStateHolder();
                    actionStateHolder.mActions = actions;
                    actionStateHolder.mStates = states;
                    //Update navigation footer
                    updateFooterView(params);
                    return actionStateHolder;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null unless params carries an Integer VISIBILITY. Opening the browser hides the
     * footer and marks the item ACTIVE. Closing it marks the item DEFAULT, shows the footer only
     * while the nav bars count as visible, and rebuilds the page entries from the current page.
     * TOGGLE_PAGEBROWSER is always appended last.
     */
    protected ActionStateHolder handlePageBrowserVisibilityChange(Action action, HashMap<Action.ActionParam, Object> params) {
        try {
            if (params != null && params.size() > 0) {
                Object visibilityObj = params.get(Action.ActionParam.VISIBILITY);
                if (visibilityObj instanceof Integer) {
                    final int visibility = (Integer) visibilityObj;
                    ArrayList<Action> actions = new ArrayList<>();
                    ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();
                    PSConfigItemState.ITEM_STATE itemState;
                    if(visibility==View.VISIBLE){
                        isPageBrowserVisible = true;
                        navigationFooterView.hide(true, false, mDuration);
                        itemState = PSConfigItemState.ITEM_STATE.ACTIVE;
                    }else{
                        isPageBrowserVisible = false;
                        if(mNavBarsAreVisible){
                            navigationFooterView.show(mDuration);
                        }
                        itemState = PSConfigItemState.ITEM_STATE.DEFAULT;
                        //Closed
                        BaseReaderPage currentPage = mReaderFragment.getCurrentPage();
                        // instanceof is also false for null, so this guards against having no
                        // current page.
                        if(currentPage instanceof BaseReaderPage){
                            BaseReaderPage readerPage = (BaseReaderPage) currentPage;
                            // A synthetic PAGE_CHANGED action lets the existing handlePageChanged
                            // logic rebuild the bookmark, download and step entries for the page
                            // shown after the browser closes.
                            Action readerAction = new Action(Action.ActionName.PAGE_CHANGED, TAG);
                            readerAction.setParams(action.getParams());
                            readerAction.addParam(Action.ActionParam.PAGE_NUM,  currentPage.getPageNum());
                            // Bookmark and download status are read from the page at the moment
                            // the browser closes.
                            boolean isBookmarked = currentPage.isBookmarked();
                            readerAction.addParam(Action.ActionParam.IS_BOOKMARKED, isBookmarked);
                            PSConfigItemState.ITEM_STATE isBookmarkedState = isBookmarked ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT;
                            action.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, isBookmarkedState);
                            boolean isDownloaded = currentPage.isDownloaded();
                            action.addParam(Action.ActionParam.IS_DOWNLOADED, isDownloaded);
                            PSConfigItemState.ITEM_STATE isDownloadedState = isDownloaded ? PSConfigItemState.ITEM_STATE.ACTIVE: PSConfigItemState.ITEM_STATE.DEFAULT;
                            action.addParam(Action.ActionParam.IS_DOWNLOADED_STATE, isDownloadedState);
                            // If this returns null, only the page-browser entry is sent.
                            ActionStateHolder pageChangeActionStateHolder = handlePageChanged(readerAction, readerAction.getParams());
                            if (pageChangeActionStateHolder != null) {
                                actions = pageChangeActionStateHolder.mActions;
                                states = pageChangeActionStateHolder.mStates;
                            }
                        }

                    }
                    Action fontAdjusterAction = new Action(Action.ActionName.TOGGLE_PAGEBROWSER, action.getOrigin());
                    actions.add(fontAdjusterAction);
                    states.add(itemState);
                    ActionStateHolder actionStateHolder = new ActionStateHolder();
                    actionStateHolder.mActions = actions;
                    actionStateHolder.mStates = states;
                    return actionStateHolder;
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the param is absent or not a Boolean, so a missing first-page or
     * last-page flag leaves that footer button in its false state.
     */
    private boolean getBooleanActionValue(Action action, Action.ActionParam actionParam) {
        boolean value = false;
        if (action.getParam(actionParam) != null) {
            Object firstPageObj = action.getParam(actionParam);
            if (firstPageObj instanceof Boolean) {
                value = (Boolean) firstPageObj;
            }
        }
        return value;
    }

    /**
     * Only acts in debug builds. The reason comes from Reason.valueOf on the error's user message.
     * A string that matches no constant throws, is caught, and nothing is shown.
     */
    public void onContentException(final ContentException exception) {
        final Throwable internalException = exception.getInternalException();
        try {
            if (PSUtils.isDebug()) {
                final ContentException.Reason reason = ContentException.Reason.valueOf(exception.getError().getUserMsg(mActivity));
                String message;

                // For the EXCEPTION reason the wrapped exception's message is shown. Otherwise the
                // exception's own message is used, falling back to the reason's name.
                if (reason == ContentException.Reason.EXCEPTION && internalException != null) {
                    message = internalException.getMessage();
                } else {
                    message = exception.getMessage();
                    if (message == null) {
                        message = reason.name();
                    }
                }

                // Prefixes the source line, for example "Source: FlutterReaderActivity" followed
                // by the message on the next line.
                message = "Source: " + exception.getSource() + System.lineSeparator() + message;
                Log.w(TAG, message);
                if (internalException != null) {
                    internalException.printStackTrace();
                }
                PSUtils.displayToast(mActivity, message);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Toggles the text-to-speech panel. When the panel is hidden, it shows it, loads data for the
     * current page and starts the player, and when the panel is already open it calls onClose. If
     * no data is found, the panel stays shown with its first arguments and no visibility
     * notifications are sent.
     */
    protected void handleTextToSpeech(Action.ActionName name, HashMap<Action.ActionParam, Object> params) {
        try {
            if (mTextToSpeechView != null) {
                if (mTextToSpeechView.isHidden()) {
                    // The panel is shown before the data lookup. The second showTTS call then
                    // replaces these fixed arguments with the player's state and the cached play
                    // index.
                    mTextToSpeechView.showTTS(10, 0);
                    //get tts data
                    TTSData ttsData = getTTsData();
                    if(ttsData!=null){
                        int state = ttsPlayer.initTTS(ttsData.getGuid(), ttsData.getParagraphs());
                        // The cached play index lets reopening the panel on the same page continue
                        // from the last paragraph reported by onParagraphChange.
                        mTextToSpeechView.showTTS(state, ttsData.getPlayIndex());
                        // The panel's bookmark marker shows whether audio for this guid is already
                        // saved, which is the same check toggleAudioClick uses to pick save or
                        // remove.
                        boolean isDownloaded = mReaderManager.getTTSManager().isTTSAudioSaved(ttsData.getGuid());
                        mTextToSpeechView.setBookMarked(isDownloaded);
                        // Closing the font adjuster here keeps the two panels from being open at
                        // the same time.
                        hideFontAdjusterView();
                        handleTTSDialogAction(View.VISIBLE);
                        handleTTSToggleVisibleAction(View.VISIBLE);
                    }

                } else {
                    onClose();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns null unless VISIBILITY is an Integer. It records the visibility in
     * isTTSDialogVisible and returns one TOGGLE_TTS_DIALOG entry that carries the same VISIBILITY.
     * That param is what makes onStateChanged read the flag and set the TextToSpeech item.
     */
    protected ActionStateHolder handleTTSDialogVisibilityChange(Action action, HashMap<Action.ActionParam, Object> params) {
        try {
            if (params != null && params.size() > 0) {
                Object visibilityObj = params.get(Action.ActionParam.VISIBILITY);
                if (visibilityObj instanceof Integer) {
                    final int visibility = (Integer) visibilityObj;
                    ArrayList<Action> actions = new ArrayList<>();
                    ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();
                    PSConfigItemState.ITEM_STATE itemState;
                    if(visibility==View.VISIBLE){
                        isTTSDialogVisible = true;
                        itemState = PSConfigItemState.ITEM_STATE.ACTIVE;
                    }else{
                        isTTSDialogVisible = false;
                        itemState = PSConfigItemState.ITEM_STATE.DEFAULT;
                        //Closed
                    }
                    Action ttsAction = new Action(Action.ActionName.TOGGLE_TTS_DIALOG, action.getOrigin());
                    ttsAction.addParam(Action.ActionParam.VISIBILITY, visibilityObj);
                    actions.add(ttsAction);
                    states.add(itemState);
                    ActionStateHolder actionStateHolder = new ActionStateHolder();
                    actionStateHolder.mActions = actions;
                    actionStateHolder.mStates = states;
                    return actionStateHolder;
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * Font-adjuster counterpart of handleTTSDialogVisibilityChange. It sets
     * isFontAdjusterDialogVisible and returns one FONT_ADJUSTER entry carrying VISIBILITY, which
     * onStateChanged turns into the TextSize item state.
     */
    protected ActionStateHolder handleFontAdjusterDialogVisibilityChange(Action action, HashMap<Action.ActionParam, Object> params) {
        try {
            if (params != null && params.size() > 0) {
                Object visibilityObj = params.get(Action.ActionParam.VISIBILITY);
                if (visibilityObj instanceof Integer) {
                    final int visibility = (Integer) visibilityObj;
                    ArrayList<Action> actions = new ArrayList<>();
                    ArrayList<PSConfigItemState.ITEM_STATE> states = new ArrayList<>();
                    PSConfigItemState.ITEM_STATE itemState;
                    if(visibility==View.VISIBLE){
                        isFontAdjusterDialogVisible = true;
                        itemState = PSConfigItemState.ITEM_STATE.ACTIVE;
                    }else{
                        isFontAdjusterDialogVisible = false;
                        itemState = PSConfigItemState.ITEM_STATE.DEFAULT;
                        //Closed
                    }
                    Action fontAdjusterAction = new Action(Action.ActionName.FONT_ADJUSTER, action.getOrigin());
                    fontAdjusterAction.addParam(Action.ActionParam.VISIBILITY, visibilityObj);
                    actions.add(fontAdjusterAction);
                    states.add(itemState);
                    ActionStateHolder actionStateHolder = new ActionStateHolder();
                    actionStateHolder.mActions = actions;
                    actionStateHolder.mStates = states;
                    return actionStateHolder;
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns data only when the fragment at the current page index is a PopupPageFragment with a
     * content object. Other pages, a missing object, a parse result of null or any error give
     * null. A successful parse is reused through ttsDataMap until the helper is discarded.
     */
    private TTSData getTTsData() {
        try {
            int pageIndex = mReaderFragment.getCurrentPageIndex();
            Fragment fragment = mReaderFragment.getPagesAdapter().getItem(pageIndex);
            if(fragment instanceof PopupPageFragment){
                PopupContentObject popupContentObject =  ((PopupPageFragment)fragment).getPopupContentObject();
                if(popupContentObject!=null){
                    if(ttsDataMap.get( BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()))==null){
                        TTSData ttsData = TTSDataParser.parseTTSContent(popupContentObject);

                        if(ttsData!=null){
                            //Override image
                            try{
                                // Data without an image takes the page's thumbnail, when the page
                                // is a PopupPage that has a non-empty thumbnail URL.
                                if(ttsData.getImageUrl()==null||TextUtils.isEmpty(ttsData.getImageUrl())){
                                    BaseReaderPage page = mReaderFragment.getCurrentPage();
                                    if(page instanceof PopupPage){
                                        PopupPage popupPage = (PopupPage)page;
                                        if(popupPage.getThumbnailUrl()!=null&&!TextUtils.isEmpty(popupPage.getThumbnailUrl())){
                                            ttsData.setImageUrl(popupPage.getThumbnailUrl());
                                        }
                                    }
                                }
                            }catch (Throwable e){
                                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                exception.setInternalException((e));
                                ReaderManager.reportError(exception);
                            }

                        }
                        // A null parse result is stored as well. Because the check above tests for
                        // null, that page is parsed again on the next lookup.
                        ttsDataMap.put( BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()), ttsData);
                    }
                    //Get TTS data
                    return ttsDataMap.get( BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }




    /**
     * Sets only the TextSize toolbar item: true gives its active state and false its default
     * state.
     */
    protected void protectedResize(boolean isFontAdjusterVisible) {
        try {
            List<String> actionKeys = new ArrayList();
            List<ReaderActionState> states = new ArrayList();
            ReaderActionState textSizeState = getActionState("TextSize", isFontAdjusterVisible);
            actionKeys.add("TextSize");
            states.add(textSizeState);
            mToolbar.updateActionView(actionKeys, states, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Starts from the current page's bookmark flag, and a BOOKMARK_ADDED or BOOKMARK_REMOVED
     * action overrides it. Example: a page still flagged as not bookmarked, with a BOOKMARK_ADDED
     * action, shows the active Bookmark state. Other action names, or a null action, keep the
     * page's flag.
     */
    public void refreshToolbar(Action action, PSConfigItemState.ITEM_STATE state) {
        try {
            //refresh bookmark
            BaseReaderPage page = mReaderFragment.getCurrentPage();
            boolean isBookmarked = false;
            if(page instanceof BaseReaderPage){
                BaseReaderPage readerPage = (BaseReaderPage) page;
                isBookmarked = page.isBookmarked();
            }
            if(action!=null){
                switch(action.getName()){
                    case BOOKMARK_ADDED:
                        isBookmarked = true;
                        break;
                    case BOOKMARK_REMOVED:
                        isBookmarked = false;
                        break;
                }
            }

            List<String> actionKeys = new ArrayList();
            List<ReaderActionState> states = new ArrayList();
            ReaderActionState bookmarkState = getActionState("Bookmark", isBookmarked);
            actionKeys.add("Bookmark");
            states.add(bookmarkState);
            mToolbar.updateActionView(actionKeys, states, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Both lists must be non-empty, but newStates is only checked for emptiness. The states sent
     * to the toolbar come from toolbarActions according to each action's params. One action can
     * add several keys, and keys may repeat, because every entry is passed to updateActionView in
     * order.
     */
    public void onStateChanged(ArrayList<Action> actions, ArrayList<PSConfigItemState.ITEM_STATE> newStates) {
        try {
            if (actions.size() > 0 && newStates.size() > 0) {
                final List<String> actionKeys = new ArrayList();
                final List<ReaderActionState> states = new ArrayList();
                for (int i = 0; i < actions.size(); i++) {
                    final Action action = actions.get(i);
                    // Example: an action with IS_BOOKMARKED true and, in landscape, FIT_TO_WIDTH
                    // true produces the keys Bookmark and DoublePage, with Bookmark's active state
                    // and DoublePage's default state.
                    if (action.getParam(Action.ActionParam.IS_BOOKMARKED) != null) {
                        Object bookmarkObj = action.getParam(Action.ActionParam.IS_BOOKMARKED);
                        if (bookmarkObj instanceof Boolean) {
                            final boolean isBookmarked = (Boolean) bookmarkObj;
                            ReaderActionState bookmarkState = getActionState("Bookmark", isBookmarked);
                            actionKeys.add("Bookmark");
                            states.add(bookmarkState);
                        }
                    }
                    if (action.getParam(Action.ActionParam.FIT_TO_WIDTH) != null) {
                        // Portrait orientation uses the FitWidth item and any other orientation
                        // uses DoublePage, so one fit flag drives whichever item matches the
                        // current layout.
                        String fitToWidthAction = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "FitWidth" : "DoublePage";
                        Object fitToWidthObj = action.getParam(Action.ActionParam.FIT_TO_WIDTH);
                        if (fitToWidthObj instanceof Boolean) {
                            final boolean isFitToWidth = (Boolean) fitToWidthObj;
                            ReaderActionState fitState = getFitToWidthActionState(fitToWidthAction, !isFitToWidth);
                            actionKeys.add(fitToWidthAction);
                            states.add(fitState);
                        }
                    }
                    // Any VISIBILITY param refreshes both TextToSpeech and TextSize from the
                    // current flags, so a change to one panel also updates the other's item.
                    if (action.getParam(Action.ActionParam.VISIBILITY) != null) {
                        ReaderActionState ttsState = getActionState("TextToSpeech", isTTSDialogVisible);
                        actionKeys.add("TextToSpeech");
                        states.add(ttsState);
                    }
                    if (action.getParam(Action.ActionParam.VISIBILITY) != null) {
                        ReaderActionState textSizeState = getActionState("TextSize", isFontAdjusterDialogVisible);
                        actionKeys.add("TextSize");
                        states.add(textSizeState);
                    }
                    if(navigationFooterView!=null){
                        // Footer buttons change only for actions carrying a first-page or
                        // last-page flag, and only when a footer exists.
                        if(action.getParam(Action.ActionParam.IS_FIRSTPAGE) != null || action.getParam(Action.ActionParam.IS_LASTPAGE) != null){
                            refreshFooterView(action);
                        }
                    }
                    // An action that carries ORIENTATION maps FIT_TO_WIDTH again under the key for
                    // the current orientation. When it also carries FIT_TO_WIDTH, the fit key is
                    // added twice.
                    if (action.getParam(Action.ActionParam.ORIENTATION) != null) {
                        String fitToWidthAction = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "FitWidth" : "DoublePage";
                        Object fitToWidthObj = action.getParam(Action.ActionParam.FIT_TO_WIDTH);
                        if (fitToWidthObj instanceof Boolean) {
                            final boolean isFitToWidth = (Boolean) fitToWidthObj;
                            ReaderActionState fitState = getFitToWidthActionState(fitToWidthAction, !isFitToWidth);
                            actionKeys.add(fitToWidthAction);
                            states.add(fitState);
                        }
                    }
                }
                if (mToolbar != null) {
                    mToolbar.updateActionView(actionKeys, states, true);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A missing first-page or last-page flag counts as false, as decided by getBooleanActionValue.
     */
    private void refreshFooterView(Action action) {
        try {
            final boolean isFirstPage = getBooleanActionValue(action, Action.ActionParam.IS_FIRSTPAGE);
            final boolean isLastPage = getBooleanActionValue(action, Action.ActionParam.IS_LASTPAGE);
            navigationFooterView.updateNavigationButtons(isFirstPage, isLastPage);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends a click event named navigationName. Its params are the subclass's page params plus a
     * "navigationName" entry, which overwrites any key of that name. If onPageChanged returns
     * null, putAll throws inside the catch and no event is sent.
     */
    protected void onActionClicked(String navigationName, HashMap<Action.ActionParam, Object> params) {
        try {
            final HashMap<String, String> eventParamsMap = new HashMap<>();
            final HashMap<String, String> paramMap = onPageChanged(params);
            eventParamsMap.putAll(paramMap);
            eventParamsMap.put("navigationName", navigationName);
            ReaderPluginLauncher.sendEvent(navigationName, eventParamsMap);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Package-private and abstract, so implementations must be in this package. The result is used
     * as event parameters for page changes and for clicks.
     */
    abstract HashMap<String, String> onPageChanged(HashMap<Action.ActionParam, Object> params);

    /**
     * The footer receives the page's index in the page groups, not the raw page number. A missing
     * PAGE_NUM fails on unboxing and is caught, leaving the footer unchanged.
     */
    private void updateFooterView(HashMap<Action.ActionParam, Object> params) {
        try{
            if (navigationFooterView != null) {
                Object pageNumObj = params.get(Action.ActionParam.PAGE_NUM);
                int pageNum = mReaderFragment.getPageGroups().getIndexForPnum((Integer) pageNumObj);
                navigationFooterView.onPageChange(pageNum);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }



    /**
     * This notification is how font-adjuster visibility leaves this helper. Its VISIBILITY param
     * has the same form that the visibility-change handlers read.
     */
    private void handleFontAdjusterDialogAction(int visibility) {
        try {
            final Action action = new Action(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            mReaderManager.getActionManager().notify(action);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Counterpart of the font-adjuster notification, sending TTS_DIALOG_VISIBILITY_CHANGED for the
     * text-to-speech panel.
     */
    private void handleTTSDialogAction(int visibility) {
        try {
            final Action action = new Action(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            mReaderManager.getActionManager().notify(action);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sent as well as TTS_DIALOG_VISIBILITY_CHANGED when the panel opens through
     * handleTextToSpeech or closes through onClose.
     */
    private void handleTTSToggleVisibleAction(int visibility) {
        try {
            final Action action = new Action(Action.ActionName.TTS_TOGGLE_VISIBILITY, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            mReaderManager.getActionManager().notify(action);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Unlike onClose, this only hides the panel and sends TTS_DIALOG_VISIBILITY_CHANGED. The
     * player keeps its state and no TTS_TOGGLE_VISIBILITY is sent.
     */
    private void hideTTSView() {
        try{
            if(mTextToSpeechView!=null&&!mTextToSpeechView.isHidden()){
                mTextToSpeechView.hideView();
                handleTTSDialogAction(View.GONE);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the font adjuster only if it is open, so no extra GONE notification goes out.
     */
    private void hideFontAdjusterView() {
        try {
            if (mFontAdjuster != null && !mFontAdjuster.isHidden()) {
                //close Font Adjuster
                mFontAdjuster.hideFontAdjuster();
                handleFontAdjusterDialogAction(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets the previously viewed page, the one being left. A negative index means there is
     * none. The script pauses only the first audio element in that popup's web view, and a content
     * view that is not a WebView fails the cast inside the catch.
     */
    private void pauseAudioInTemplate() {
        try {
            int pageIndex = mReaderFragment.getPreviouslyViewedPageIndex();
            if (pageIndex >= 0) {
                Fragment fragment = mReaderFragment.getPagesAdapter().getItem(pageIndex);
                if (fragment instanceof PopupPageFragment) {
                    WebView mWebView = (WebView) ((PopupPageFragment) fragment).getContentView();
                    if (mWebView != null) {
                        mWebView.evaluateJavascript("if (document.getElementsByTagName('audio').length) { document.getElementsByTagName('audio')[0].pause() }", null);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Stores the latest paragraph index on the cached data when an entry exists under guid, so
     * togglePlayback and a reopened panel continue from there. The panel is told the index as
     * well.
     */
    @Override
    public void onParagraphChange(String guid, int lastPlayedIndex) {
        try {
            if(ttsDataMap.get(guid)!=null){
                ttsDataMap.get(guid).setPlayIndex(lastPlayedIndex);
            }
            if (mTextToSpeechView != null) {
                mTextToSpeechView.onParagraphChange(lastPlayedIndex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The work is posted through PSThreadManager to the UI thread because it changes views. Only a
     * completed page does anything: the panel is reset and TTS_PLAY_COMPLETES is sent with FLAG
     * true.
     */
    @Override
    public void onPageReadComplete(final boolean isComplete) {
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if(isComplete){
                try{
                    if (mTextToSpeechView != null) {
                        mTextToSpeechView.resetViews();
                        if (isComplete) {
                            Action action = new Action(Action.ActionName.TTS_PLAY_COMPLETES, TAG);
                            action.addParam(Action.ActionParam.FLAG, isComplete);
                            mReaderManager.getActionManager().notify(action);
                        }
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the player and page audio and gives up audio focus before hiding any panel. The font
     * adjuster is closed only inside the text-to-speech view check, so without that view it stays
     * open. Called on page changes, when the open panel is toggled, and on activity pause.
     */
    @Override
    public void onClose() {
        try {
            if(ttsPlayer!=null){
                ttsPlayer.stopTTS();
            }
            //stop audio in template
            pauseAudioInTemplate();
            releaseAudioFocus();
            if (mTextToSpeechView != null) {
                if (!mTextToSpeechView.isHidden()) {
                    //Remove tts view
                    mTextToSpeechView.hideView();
                    handleTTSDialogAction(View.GONE);
                    handleTTSToggleVisibleAction(View.GONE);
                }
                if (mFontAdjuster != null) {
                    if (!mFontAdjuster.isHidden()) {
                        //close Font Adjuster
                        mFontAdjuster.hideFontAdjuster();
                        handleFontAdjusterDialogAction(View.GONE);
                    }
                }

                //reset TTSView
                mTextToSpeechView.resetViews();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Playing sets the player's position from the cached index and then requests audio focus, and
     * speech starts only once focus is granted. Pausing stops the player for this guid.
     * TTS_TOGGLE_PLAY is sent only when data for the current page exists.
     */
    @Override
    public void togglePlayback(boolean isPlaying) {
        try{
            TTSData ttsData = getTTsData();
            if(ttsData!=null){
                if (isPlaying) {
                    ttsPlayer.setPlayValue(ttsData.getPlayIndex());
                    requestAudioFocus(ttsData);
                } else {
                    if(ttsPlayer!=null){
                        ttsPlayer.stopTTS(ttsData.getGuid(), false);
                    }
                }
                Action action = new Action(Action.ActionName.TTS_TOGGLE_PLAY, TAG);
                action.addParam(Action.ActionParam.FLAG, isPlaying);
                mReaderManager.getActionManager().notify(action);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Passes the new position in milliseconds to the player for the current page's guid and
     * announces it with TTS_SEEKBAR_CHANGED. Nothing happens when the page has no text-to-speech
     * data.
     */
    @Override
    public void onSeekBarChanged(int timeInMsecs) {
        try{
            TTSData ttsData = getTTsData();
            if(ttsData!=null){
                ttsPlayer.onSeekBarChange(ttsData.getGuid(), timeInMsecs);
                Action action = new Action(Action.ActionName.TTS_SEEKBAR_CHANGED, TAG);
                action.addParam(Action.ActionParam.TTS_SEEK_VALUE, timeInMsecs);
                mReaderManager.getActionManager().notify(action);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void toggleAudioClick() {
        try{
            // One listener serves both saving and removing. Each callback looks up the data and
            // the saved status again instead of capturing them, so the messages reflect the
            // outcome.
            final IContentManager.IContentListener listener = new IContentManager.IContentListener<IContent>() {
                @Override
                public void failed(final ContentException exception) {
                    try{
                        TTSData ttsData = getTTsData();
                        if(ttsData!=null){
                            // After a failure the status is unchanged. Audio that is still unsaved
                            // means a save failed, and audio that is still saved means a removal
                            // failed.
                            String message = mReaderManager.getTTSManager().isTTSAudioSaved(ttsData.getGuid()) ? mActivity.getString(R.string.ttsManager_removeAudioFailed)
                                    : mActivity.getString(R.string.ttsManager_saveAudioFailed);
                            PSUtils.displayToast(mActivity, message);
                        }
                    }catch (Throwable t){
                        t.printStackTrace();
                    }

                    exception.printStackTrace();
                }

                @Override
                public void deliverContent(final IContent content) {
                    try{
                        TTSData ttsData = getTTsData();
                        if(ttsData!=null){
                            final boolean isDownloaded = mReaderManager.getTTSManager().isTTSAudioSaved(ttsData.getGuid());
                            // The panel's marker is updated on the UI thread through
                            // PSThreadManager.
                            PSThreadManager.getInstance().submitOnUiThread(()-> {
                                try{
                                    mTextToSpeechView.setBookMarked(isDownloaded);
                                }catch (Throwable t){
                                    t.printStackTrace();
                                }

                            });
                            final PSLanguageTranslations strings = PSLanguageTranslations.getInstance();
                            String message;
                            final Action.ActionName savedActionName;
                            if(isDownloaded){
                                savedActionName = Action.ActionName.TTS_SAVED;
                                message = mActivity.getString(R.string.ttsManager_savedTTS);
                                // A non-empty translated string replaces the bundled resource
                                // message, and the same holds for the removal message below.
                                if (strings != null && !TextUtils.isEmpty(strings.textToSpeechAudioSaved)) {
                                    message = strings.textToSpeechAudioSaved;
                                }
                            }else{
                                savedActionName = Action.ActionName.TTS_REMOVED;
                                message = mActivity.getString(R.string.ttsManager_removedTTS);
                                if (strings != null && !TextUtils.isEmpty(strings.textToSpeechAudioRemoved)) {
                                    message = strings.textToSpeechAudioRemoved;
                                }
                            }
                            PSUtils.displayToast(mActivity, message);
                            // TTS_SAVED or TTS_REMOVED follows the status read after the
                            // operation, and the action carries the data for listeners.
                            final Action action = new Action(savedActionName, TAG);
                            action.addParam(Action.ActionParam.TTS_DATA, ttsData);
                            mReaderManager.getActionManager().notify(action);
                        }
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                }
            };
            TTSData ttsData = getTTsData();
            if(ttsData!=null){
                // The current saved status picks the operation: unsaved audio is saved and saved
                // audio is removed, so each tap flips it.
                if(!mReaderManager.getTTSManager().isTTSAudioSaved(ttsData.getGuid())){
                    mReaderManager.getTTSManager().saveTTSAudio(ttsData, listener);
                }else{
                    mReaderManager.getTTSManager().removeTTSAudio(ttsData.getGuid(), listener);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * A section covers from its start page up to, but not including, the next section's start
     * page. For example, with starts 1, 5 and 9, page 6 is in the second section. The last
     * section runs to the end of the edition. A page before the first section gets an empty string.
     */
    protected String getSectionByPageNumber(int mPageNumber) {
        try{
            String mSection = "";
            List<ReaderSection> sectionList = mCurrentEdition.getSections();
            if (sectionList != null && !sectionList.isEmpty()) {
                int sectionCount = sectionList.size();
                // The first match wins and each end bound is the next list entry's start, so the
                // list is read in stored order. Example: with starts 1, 5 and 9, page 9 matches
                // only the third section, since the second ends before 9.
                for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                    ReaderSection section = sectionList.get(sectionIndex);
                    int sectionStartPage = section.startPage;
                    int sectionLastPage;
                    int nextSectionIndex = +sectionIndex + 1;
                    if (nextSectionIndex < sectionList.size()) {
                        ReaderSection nextSection = sectionList.get(nextSectionIndex);
                        sectionLastPage = nextSection.startPage;
                    } else {
                        sectionLastPage = Integer.MAX_VALUE;
                    }
                    if (mPageNumber >= sectionStartPage && mPageNumber < sectionLastPage) {
                        mSection = section.name;
                        break;
                    }
                }
            }
            return mSection;
        }catch (Throwable t){
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Releasing first leaves only this call's listener registered. That listener holds this data,
     * so regaining focus resumes speech for the same guid. A full loss pauses through
     * togglePlayback(false) and resets the panel, while other focus changes are ignored. Errors
     * are reported through ReaderManager instead of printed.
     */
    void requestAudioFocus(final TTSData ttsData) {
        try{
            releaseAudioFocus();
            audioFocusChangeListener = focusChange -> {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        if (ttsPlayer != null) {
                            ttsPlayer.speakTTS(ttsData.getGuid());
                            // Resume playback
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Stop playback and release resources
                        //Notify tts view
                        togglePlayback(false);
                        if(mTextToSpeechView!=null){
                            mTextToSpeechView.resetViews();
                        }
                        break;
                }
            };

            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            AudioFocusRequest audioFocusRequest = null;
            // AudioFocusRequest exists only from Android O. Delayed focus gain is refused, so a
            // request either succeeds now or speech does not start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(audioAttributes)
                                .setAcceptsDelayedFocusGain(false)
                                .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                                .build();
            }
            int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    audioManager.requestAudioFocus(audioFocusRequest) :
                    audioManager.requestAudioFocus(audioFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

            // Only an immediate grant starts speech. A failed request leaves the player stopped,
            // while TTS_TOGGLE_PLAY has already been sent by togglePlayback.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (ttsPlayer != null) {
                    ttsPlayer.speakTTS(ttsData.getGuid());
                }
            }
        }catch (Throwable t){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException((t));
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Uses the listener form of abandonAudioFocus on every version. The listener field is not
     * cleared, so later calls abandon focus for the same listener again.
     */
    void releaseAudioFocus(){
        try {
            if (audioManager != null && audioFocusChangeListener != null) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException((t));
            ReaderManager.reportError(exception);
        }
    }

    /**
     * The owner calls this when the activity pauses. Focus is released first, then onClose stops
     * the player, pauses page audio and hides the panels.
     */
    public void onActivityPause() {
        releaseAudioFocus();
        onClose();
    }
}
