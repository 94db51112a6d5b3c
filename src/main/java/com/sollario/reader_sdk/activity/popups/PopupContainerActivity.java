/*
 * Hosts popup pages inside the reader container and adds two mutually exclusive panels, a font
 * adjuster and a text-to-speech player, both driven by actions from the shared action manager.
 * handleAction routes incoming actions to panel toggles, the saved-popups screen, the page browser
 * or closing, and passes every action on to the superclass afterwards unless it returns early.
 * Text-to-speech data for the current popup page is parsed once and cached in ttsDataMap, and both
 * the panel callbacks and the player callbacks read and update that cached object. Playback starts
 * only after audio focus is granted, and onClose, onPause and onDestroy stop the player and
 * broadcast the panels as hidden. Most methods catch Throwable and report it through
 * ReaderManager.reportError instead of letting it propagate.
 */
package com.sollario.reader_sdk.activity.popups;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataList;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for popup readers that acts as its own action listener, text-to-speech view
 * callback and player callback; setupViews registers this instance with the view and the player,
 * so callbacks only arrive after that step.
 */
public abstract class PopupContainerActivity extends ReaderContainerActivity implements IActionListener, PSTextToSpeechView.ITextToSpeechCallback, TTSPlayer.TTSPlayerCallback {
    /**
     * Used as the source tag of every ContentException and Action raised here, as well as the log
     * tag.
     */
    private final static String TAG = "PS_" + "PopupContainerActivity";

    /**
     * Filled in setupArguments: the "arg_pageId" intent extra if present, otherwise the pageId of
     * the initial content options.
     */
    protected String mPopupId;
    /**
     * Looked up in setupViews and null when the layout has no such view; the toggle methods check
     * for null before use.
     */
    protected FontAdjusterView mFontAdjuster;
    protected PSTextToSpeechView mTextToSpeechView;
    /**
     * Created in setupViews with this activity as its callback; it reports paragraph progress and
     * completion back through onParagraphChange and onPageReadComplete.
     */
    protected TTSPlayer ttsPlayer;
    /**
     * Keyed by BufferedDiskBasedCache.getFilenameForKey of the popup's share link, so one parsed
     * TTSData object is reused for a page and its play index survives between panel openings.
     */
    protected Map<String, TTSData> ttsDataMap = new HashMap<>();
    /**
     * Obtained in setupViews; requestAudioFocus and releaseAudioFocus depend on it.
     */
    private AudioManager audioManager = null;
    private AudioAttributes audioAttributes = null;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Replaced on every requestAudioFocus call and stays null until the first one, so
     * releaseAudioFocus does nothing before playback has been requested.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;

// ### Overridden Methods ###

    @Override
    public void loadContent() {
        // Defaults are filled only when no options were supplied, and a failure here is reported
        // while super.loadContent still runs below.
        try {
            if (mInitialContentOptions == null) {
                //Create default initial content options.
                mInitialContentOptions = new ContentOptions();
                mInitialContentOptions.pageType = "popup";
                // The fragment class comes from the class manager, so each popup page is built
                // with whatever popups class the SDK is configured with.
                mInitialContentOptions.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().getPopupsClass();
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

        // Runs after the defaults are set, so the superclass load sees a pageType of "popup" even
        // when the caller passed no options.
        super.loadContent();
    }


    @Override
    public void setupViews() {
        // The superclass setup runs first; the views and audio service below are looked up
        // afterwards.
        super.setupViews();
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mFontAdjuster = findViewById(R.id.fontadjusterView);
            mTextToSpeechView = findViewById(R.id.textToSpeechView);
            if (mTextToSpeechView != null) {
                mTextToSpeechView.setTextToSpeechCallback(this);
            }
            // The player gets this activity as both its context and its callback; onPause,
            // onDestroy and onClose rely on it being set here.
            ttsPlayer = new TTSPlayer(this);
            ttsPlayer.setTtsPlayerCallback(this);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }


    }


    @Override
    protected PSConfigFloatingMenu getConfigFloatingMenu() {
        try {
            // Popups reuse the articles floating-menu configuration; null is returned if the
            // config manager lookup throws.
            return ReaderManagerInstance.getInstance().getConfigManager().getArticlesFloatingMenu();
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
            return null;
        }
    }

    @Override
    public void setupArguments() {
        // After the superclass has read its own arguments, the popup id is resolved with the
        // intent extra taking priority.
        super.setupArguments();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    mPopupId = bundle.getString("arg_pageId");
                }
            }
            // The fallback applies only when the extra was absent: an intent carrying
            // "arg_pageId"="p7" keeps "p7" even if the content options name another page.
            if (mPopupId == null && mInitialContentOptions != null) {
                //Check if we have any content options.
                mPopupId = mInitialContentOptions.pageId;
            }

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    protected String getRenewEditionFileName() {
        // Fixed file name passed to the superclass for edition renewal data of this container.
        return "renewal_popupcontainerfilename";
    }


    @Override
    protected String getEditionPrefsKey() {
        // Fixed preferences key under which the superclass stores the opened edition.
        return "edition_openedarticles";
    }

    protected void openSavedPopups() {
        try {
            // Opens the configured saved-popups activity; a thrown lookup or start failure is
            // reported and nothing is opened.
            Intent intent = new Intent(this, ReaderManagerInstance.getInstance().getClassManager().getSavedPopupsClass());
            // The current edition is attached through the courier manager only when one exists;
            // otherwise the screen opens with just the page-type extra.
            if (ReaderManagerInstance.getInstance().getCourierManager() != null) {
                // Reads the edition guid from the reader fragment's page collection, so
                // mReaderFragment must already be set up.
                String shareText = mReaderFragment.getPageCollection().getEditionGuid();
                ReaderManagerInstance.getInstance().getCourierManager().passObjectViaIntent(intent, mCurrentEdition, shareText);
            }
            intent.putExtra("arg_page_type", "popup");
            // Started for result with request code 10009, which any result handling for this
            // screen has to match.
            startActivityForResult(intent, 10009);


        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public boolean handleAction(Action action) {
        // A null action skips all routing and goes straight to the superclass.
        if (action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();
                boolean hasParams = params != null;
                // The STATE parameter falls back to DEFAULT when there are no params or the value
                // is not an ITEM_STATE.
                PSConfigItemState.ITEM_STATE state = hasParams && params.get(Action.ActionParam.STATE) instanceof PSConfigItemState.ITEM_STATE ? (PSConfigItemState.ITEM_STATE) params.get(Action.ActionParam.STATE) : PSConfigItemState.ITEM_STATE.DEFAULT;
                switch (action.getName()) {
                    // Returning true consumes the action, so the superclass never sees font,
                    // TTS-dialog, saved-popups, close or page-browser actions.
                    case FONT_ADJUSTER:
                        handleFontAdjuster(actionName, params);
                        Log.d(TAG, "Action: " + actionName);
                        return true;
                    case TOGGLE_TTS_DIALOG:
                        handleTextToSpeech(actionName, params);
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    case OPEN_SAVED_POPUPS:
                        openSavedPopups();
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // Page navigation is only logged here and then handled by the superclass after
                    // the switch.
                    case OPEN_PREVIOUS_PAGE:
                    case OPEN_NEXT_PAGE:
                        Log.d(TAG, "Action: " + actionName);
                        break;

                    case CLOSE_VIEW:
                        onBackPressed();
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // A page change shuts down playback and both panels via onClose, then still
                    // falls through to the superclass.
                    case PAGE_CHANGED:
                        onClose();
                        break;

                    case OPEN_PAGEBROWSER:
                        // The action counts as handled even when there is no reader fragment to
                        // show the browser in.
                        if (mReaderFragment != null) {
                            mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                        }
                        return true;

                    // A newly loaded edition broadcasts the TTS dialog as hidden before the
                    // superclass handles the same action.
                    case EDITION_LOADED:
                        handleTTSDialogAction(View.GONE);
                        break;
                    // Only logged here; this class sends this action itself from
                    // handleTextToSpeech and onClose.
                    case TTS_TOGGLE_VISIBILITY:
                        Log.e("Dev", "VISIBILITY " + action.getParam(Action.ActionParam.VISIBILITY));
                        break;
                }
            } catch (Throwable t) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(t);
                ReaderManager.reportError(exception);
            }
        }
        return super.handleAction(action);
    }

    @Override
    protected String getContentUrl() {
        try {
            // The current page index selects the fragment from the pages adapter; only popup
            // fragments can supply a share link.
            int currentPagePosition = mReaderFragment.getCurrentPageIndex();
            Fragment fragment = mReaderFragment.getPagesAdapter().getItem(currentPagePosition);
            if (fragment instanceof PopupPageFragment) {
                PopupContentObject popupContentObject = ((PopupPageFragment) fragment).getPopupContentObject();
                if (popupContentObject != null) {
                    // Whatever the content object returns is used as is, including null; the
                    // superclass URL is used only when there is no popup fragment, no content
                    // object or an exception.
                    return popupContentObject.getShareLink();
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
        return super.getContentUrl();
    }

// ### Private Methods ###

    protected void handleFontAdjuster(Action.ActionName actionName, HashMap<Action.ActionParam, Object> params) {
        // Toggles the font adjuster: when it is hidden the TTS panel is hidden first so only one
        // panel shows, and each state change is broadcast with VISIBLE or GONE.
        try {
            if (mFontAdjuster != null) {
                if (mFontAdjuster.isHidden()) {
                    hideTTSView();
                    mFontAdjuster.showFontAdjuster();
                    handleFontAdjusterDialogAction(View.VISIBLE);
                } else {
                    mFontAdjuster.hideFontAdjuster();
                    handleFontAdjusterDialogAction(View.GONE);
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    protected void handleTextToSpeech(Action.ActionName actionName, HashMap<Action.ActionParam, Object> params) {
        // Opening the panel requires TTS data for the current page; if none can be parsed the
        // panel stays hidden and nothing is broadcast.
        try {
            if (mTextToSpeechView != null) {
                if (mTextToSpeechView.isHidden()) {
                    TTSData ttsData = getTTsData();
                    if (ttsData != null) {
                        // initTTS loads the paragraphs and returns the total progress count that
                        // sizes the panel, and the panel resumes at the cached play index, for
                        // example paragraph 3 of 10 after an earlier session.
                        int totalProgressNumber = ttsPlayer.initTTS(ttsData.getGuid(), ttsData.getParagraphs());
                        mTextToSpeechView.showTTS(totalProgressNumber, ttsData.getPlayIndex());
                        // The bookmark icon reflects whether the TTS manager already has audio
                        // saved for this guid.
                        mTextToSpeechView.setBookMarked(ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(ttsData.getGuid()));
                        // Opening TTS closes the font adjuster, the reverse of handleFontAdjuster,
                        // so the two panels never stay open together.
                        hideFontAdjusterView();
                        handleTTSDialogAction(View.VISIBLE);
                        handleTTSToggleVisibleAction(View.VISIBLE);

                    }
                } else {
                    // Closing the panel goes through onClose, which also stops the player and
                    // releases audio focus.
                    mTextToSpeechView.hideView();
                    onClose();
                }

            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Hides the TTS panel only when it is visible and broadcasts the dialog as GONE; unlike
     * onClose it sends no toggle-visibility action and leaves the player running.
     */
    private void hideTTSView() {
        try {
            if (mTextToSpeechView != null && !mTextToSpeechView.isHidden()) {
                mTextToSpeechView.hideView();
                handleTTSDialogAction(View.GONE);
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Mirror of hideTTSView for the font adjuster, used when the TTS panel opens.
     */
    private void hideFontAdjusterView() {
        try {
            if (mFontAdjuster != null && !mFontAdjuster.isHidden()) {
                mFontAdjuster.hideFontAdjuster();
                handleFontAdjusterDialogAction(View.GONE);
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Returns the cached TTS data for the current popup page, parsing and caching it on first use;
     * null when the current fragment is not a popup page, has no content object, or anything
     * throws.
     */
    private TTSData getTTsData() {
        try {
            int currentPagePosition = mReaderFragment.getCurrentPageIndex();
            Fragment fragment = mReaderFragment.getPagesAdapter().getItem(currentPagePosition);
            if (fragment instanceof PopupPageFragment) {
                PopupContentObject popupContentObject = ((PopupPageFragment) fragment).getPopupContentObject();
                if (popupContentObject != null) {
                    // The cache key is derived from the share link through the disk cache's
                    // filename function, so two pages with the same share link share one entry.
                    if (ttsDataMap.get(BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()))==null) {
                        TTSData ttsData = TTSDataParser.parseTTSContent(popupContentObject);
                        if (ttsData != null) {
                            try {
                                // When the parsed data has no image, the current page's thumbnail
                                // is used if the current page is a PopupPage with a non-empty
                                // thumbnail URL.
                                if (ttsData.getImageUrl() == null || TextUtils.isEmpty(ttsData.getImageUrl())) {
                                    BaseReaderPage baseReaderPage = mReaderFragment.getCurrentPage();
                                    if (baseReaderPage instanceof PopupPage) {
                                        PopupPage popupPage = (PopupPage) baseReaderPage;
                                        if (popupPage.getThumbnailUrl() != null && !TextUtils.isEmpty(popupPage.getThumbnailUrl())) {
                                            ttsData.setImageUrl(popupPage.getThumbnailUrl());
                                        }
                                    }
                                }

                            } catch (Throwable t) {
                                // A failure while looking up the thumbnail only loses the image;
                                // the parsed data is still cached below.
                                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                exception.setInternalException(t);
                                ReaderManager.reportError(exception);
                            }
                        }
                        // A null parse result is stored too, but because the lookup above tests
                        // for null, the next call parses again instead of returning a cached miss.
                        ttsDataMap.put(BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()), ttsData);
                    }
                    return ttsDataMap.get(BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()));
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
        return null;
    }


    /**
     * Broadcasts the font adjuster visibility with the current edition guid; if mCurrentEdition is
     * not set the resulting exception is reported and nothing is broadcast.
     */
    private void handleFontAdjusterDialogAction(int visibilityValue) {
        try {
            Action action = new Action(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibilityValue);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Same pattern as handleFontAdjusterDialogAction for the TTS dialog visibility.
     */
    private void handleTTSDialogAction(int visibilityValue) {
        try {
            Action action = new Action(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibilityValue);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Same pattern for the TTS toggle visibility, which is broadcast alongside the dialog action
     * when the panel opens and when onClose hides it.
     */
    private void handleTTSToggleVisibleAction(int visibilityValue) {
        try {
            Action action = new Action(Action.ActionName.TTS_TOGGLE_VISIBILITY, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, visibilityValue);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    // ### Lifecycle Methods ###
    @Override
    protected void onDestroy() {
        // Passes true to stopTTS here, where onPause and togglePlayback pass false, and releases
        // audio focus.
        try {
            if (ttsPlayer != null) {
                String contentGuid = ttsPlayer.getCurrentId();
                ttsPlayer.stopTTS(contentGuid, true);
            }
            releaseAudioFocus();
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

        // Kept in a separate try so the GONE broadcasts still go out when stopping the player
        // fails; super.onDestroy always runs last.
        try {
            handleTTSDialogAction(View.GONE);
            handleFontAdjusterDialogAction(View.GONE);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the current item and resets the panel controls so the panel shows a stopped state
        // when the activity resumes; super.onPause runs even after a failure.
        try {
            if (ttsPlayer != null) {
                String contentGuid = ttsPlayer.getCurrentId();
                ttsPlayer.stopTTS(contentGuid, false);
                if (mTextToSpeechView != null) {
                    mTextToSpeechView.resetViews();

                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

        super.onPause();
    }

// ### TTS Player Callback ###

    @Override
    public void togglePlayback(boolean isPlay) {
        try {
            // Every toggle works on the cached data for the current page; with no data the call
            // does nothing and broadcasts nothing.
            TTSData ttsData = getTTsData();
            if (ttsData != null) {
                if (isPlay) {
                    // The player is positioned at the cached play index before focus is requested,
                    // and requestAudioFocus starts speaking only if focus is granted.
                    ttsPlayer.setPlayValue(ttsData.getPlayIndex());
                    requestAudioFocus(ttsData);
                } else {
                    if (ttsPlayer != null) {
                        ttsPlayer.stopTTS(ttsData.getGuid(), false);
                    }
                }
                // TTS_TOGGLE_PLAY is broadcast with the requested flag whether or not focus was
                // actually granted.
                Action action = new Action(Action.ActionName.TTS_TOGGLE_PLAY, TAG);
                action.addParam(Action.ActionParam.FLAG, isPlay);
                action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    @Override
    public void onSeekBarChanged(int progressNumber) {
        try {
            // Forwards the seek position to the player for the current page's guid and broadcasts
            // it; ignored when there is no TTS data.
            TTSData ttsData = getTTsData();
            if (ttsData != null) {
                ttsPlayer.onSeekBarChange(ttsData.getGuid(), progressNumber);
                Action action = new Action(Action.ActionName.TTS_SEEKBAR_CHANGED, TAG);
                action.addParam(Action.ActionParam.TTS_SEEK_VALUE, progressNumber);
                action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    @Override
    public void toggleAudioClick() {
        try {
            // A single listener serves both save and remove; each callback re-reads the saved
            // state afterwards to tell which operation finished.
            IContentManager.IContentListener<IContent> contentListener = new IContentManager.IContentListener<IContent>() {

                @Override
                public void failed(final ContentException ex) {
                    try {
                        // On failure the current saved state tells which operation failed: still
                        // saved means a remove failed, not saved means a save failed.
                        TTSData ttsData = getTTsData();
                        if (ttsData != null) {
                            boolean isBookMarked = ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(ttsData.getGuid());
                            String infoSave = isBookMarked ? getString(R.string.ttsManager_removeAudioFailed) : getString(R.string.ttsManager_saveAudioFailed);
                            PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();
                            if (languageTranslations != null) {
                                if (isBookMarked) {
                                    // A non-empty translated message replaces the bundled string
                                    // resource; an empty or missing translation keeps the resource
                                    // text.
                                    if (languageTranslations.textToSpeechAudioRemoveFailed != null && !TextUtils.isEmpty(languageTranslations.textToSpeechAudioRemoveFailed)) {
                                        infoSave = languageTranslations.textToSpeechAudioRemoveFailed;
                                    }
                                } else {
                                    if (languageTranslations.textToSpeechAudioSaveFailed != null && !TextUtils.isEmpty(languageTranslations.textToSpeechAudioSaveFailed)) {
                                        infoSave = languageTranslations.textToSpeechAudioSaveFailed;
                                    }
                                }

                            }
                            PSUtils.displayToast(PopupContainerActivity.this, infoSave);
                        }
                        // The toast is shown first, then the original exception is wrapped and
                        // reported.
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(ex);
                        ReaderManager.reportError(exception);
                    } catch (Throwable t) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(t);
                        ReaderManager.reportError(exception);
                    }
                }


                @Override
                public void deliverContent(final IContent content) {
                    try {
                        TTSData ttsData = getTTsData();
                        if (ttsData != null) {
                            // After success, saved means a save just finished and not saved means
                            // a remove did, which selects TTS_SAVED or TTS_REMOVED below.
                            boolean isBookMarked = ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(ttsData.getGuid());
                            // The bookmark icon update is posted through PSThreadManager to the UI
                            // thread, while the toast and action are issued from the callback
                            // itself.
                            PSThreadManager.getInstance().submitOnUiThread(() -> mTextToSpeechView.setBookMarked(isBookMarked));

                            PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();
                            String infoSave;
                            Action.ActionName actionName;

                            if (isBookMarked) {
                                actionName = Action.ActionName.TTS_SAVED;
                                infoSave = getString(R.string.ttsManager_savedTTS);
                                if (languageTranslations != null && languageTranslations.textToSpeechAudioSaved != null && !TextUtils.isEmpty(languageTranslations.textToSpeechAudioSaved)) {
                                    infoSave = languageTranslations.textToSpeechAudioSaved;
                                }
                            } else {
                                actionName = Action.ActionName.TTS_REMOVED;
                                infoSave = getString(R.string.ttsManager_removedTTS);
                                if (languageTranslations != null && languageTranslations.textToSpeechAudioRemoved != null && !TextUtils.isEmpty(languageTranslations.textToSpeechAudioRemoved)) {
                                    infoSave = languageTranslations.textToSpeechAudioRemoved;
                                }
                            }

                            PSUtils.displayToast(PopupContainerActivity.this, infoSave);

                            Action action = new Action(actionName, TAG);
                            // The broadcast carries the whole TTSData object and the edition guid.
                            action.addParam(Action.ActionParam.TTS_DATA, ttsData);
                            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                            ReaderManagerInstance.getInstance().getActionManager().notify(action);

                        }
                    } catch (Throwable t) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(t);
                        ReaderManager.reportError(exception);
                    }
                }

            };

            // Chooses the operation from the current state: unsaved audio is saved and saved audio
            // is removed, both reporting to the listener above.
            TTSData ttsData = getTTsData();
            if (ttsData != null) {
                if (!ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(ttsData.getGuid())) {
                    ReaderManagerInstance.getInstance().getTTSManager().saveTTSAudio(ttsData, contentListener);
                } else {
                    ReaderManagerInstance.getInstance().getTTSManager().removeTTSAudio(ttsData.getGuid(), contentListener);
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    /**
     * Requests every saved TTS entry and only logs the count or the failure message; nothing is
     * returned or stored.
     */
    public void getAllTTS() {

        try {
            IContentManager.IContentListener<TTSDataList> contentListener = new IContentManager.IContentListener<TTSDataList>() {
                @Override
                public void deliverContent(TTSDataList content) {
                    Log.e("Dev", "All saved TTS " + content.getTtsData().size());

                }

                @Override
                public void failed(ContentException ex) {
                    Log.e("Dev", "ex  " + ex.getMessage());

                }
            };
            ReaderManagerInstance.getInstance().getTTSManager().getAllSavedTTS(contentListener);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    /**
     * Full shutdown used by PAGE_CHANGED and by closing the TTS panel: stops all playback, hides
     * both panels with their broadcasts, resets the controls and releases audio focus.
     */
    @Override
    public void onClose() {
        try {
            if (ttsPlayer != null) {
                // Uses the no-argument stopTTS, unlike the id-based stops in onPause and
                // onDestroy.
                ttsPlayer.stopTTS();
            }

            if (!mTextToSpeechView.isHidden()) {
                mTextToSpeechView.hideView();
                handleTTSDialogAction(View.GONE);
                handleTTSToggleVisibleAction(View.GONE);

            }
            if (mFontAdjuster != null && !mFontAdjuster.isHidden()) {
                mFontAdjuster.hideFontAdjuster();
                handleFontAdjusterDialogAction(View.GONE);
            }
            // Reset runs whether or not the panel was visible, so controls start fresh on the next
            // open.
            mTextToSpeechView.resetViews();
            releaseAudioFocus();
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

    }

    @Override
    public void onParagraphChange(String contentId, final int playIndex) {
        try {
            // Stores the new index on the cached TTSData for the reported id, so reopening the
            // panel or pressing play resumes from that paragraph.
            if (ttsDataMap.get(contentId) != null) {
                ttsDataMap.get(contentId).setPlayIndex(playIndex);
            }
            if (mTextToSpeechView != null) {
                // The panel highlight follows the player even if no cache entry matches the id.
                mTextToSpeechView.onParagraphChange(playIndex);
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);

        }


    }

    @Override
    public void onPageReadComplete(final boolean isComplete) {
        try {
            // Handled on the UI thread; only completion is acted on, and a false value does
            // nothing.
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                if (isComplete) {
                    try {
                        if (mTextToSpeechView != null) {
                            // Controls are reset before TTS_PLAY_COMPLETES is broadcast, and the
                            // broadcast is skipped when the panel view is missing.
                            mTextToSpeechView.resetViews();
                            if (isComplete) {
                                Action action = new Action(Action.ActionName.TTS_PLAY_COMPLETES, TAG);
                                action.addParam(Action.ActionParam.FLAG, true);
                                action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                                ReaderManagerInstance.getInstance().getActionManager().notify(action);
                            }
                        }
                    } catch (Throwable t) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(t);
                        ReaderManager.reportError(exception);
                    }
                }
            });
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    void requestAudioFocus(TTSData ttsData) {
        try {
            // Request audio focus for playback; focus changes are not acted on
            audioFocusChangeListener = focusChange -> {
            };
            // Attributes describe speech played as media and exist only from API 21; on API 26 and
            // later they feed the focus request below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Delayed focus gain is refused, so the request is either granted or not, with no
                // later grant to wait for.
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(audioFocusChangeListener)
                        .build();
            }
            // API 26 and later use the AudioFocusRequest object; older versions use the listener
            // with the music stream.
            int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? audioManager.requestAudioFocus(audioFocusRequest) : audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // Speaking starts only on an immediate grant; a refused request leaves the player
            // positioned but silent, with no retry.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Start speaking once focus is granted
                if (ttsPlayer != null) {
                    ttsPlayer.speakTTS(ttsData.getGuid());
                }

            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Abandons focus through the listener-based call on every API level; safe to call repeatedly
     * and does nothing before the first request.
     */
    void releaseAudioFocus() {
        try {
            if (audioManager != null && audioFocusChangeListener != null) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

}
