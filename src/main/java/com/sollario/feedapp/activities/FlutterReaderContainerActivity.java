/*
 * Runs the reader SDK's container activity for the Flutter plugin, adding a custom toolbar, a page
 * footer and banner ads driven by static settings on ReaderPluginLauncher. doPostOnCreate and
 * setupArguments fill the theme, action map and header that setupToolbarHeader turns into toolbar
 * items, and setupViews wires the toolbar and footer views. setReader builds an
 * EditionPageActionHelper and registers it with the SDK action manager; resume enables it, pause
 * disables it and destroy removes it. Toolbar and footer clicks become Action objects posted
 * through notifyReaderAction. Ads load on a scheduled executor, optionally into per-section ad
 * units that can be closed.
 */
package com.sollario.feedapp.activities;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.custom_views.DownloadEditionDialog;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.model.toolbar.TabAction;
import com.sollario.feedapp.model.toolbar.ToolbarHeader;
import com.sollario.feedapp.model.toolbar.ToolbarTheme;
import com.sollario.feedapp.models.toolbar.ToolbarItemModel;
import com.sollario.feedapp.models.toolbar.ToolbarModel;
import com.sollario.feedapp.utilities.ToolbarActionHelper;
import com.sollario.feedapp.views.CustomToolbar;
import com.sollario.feedapp.views.NavigationFooterView;
import com.sollario.feedapp.views.actions.EditionPageActionHelper;
import com.sollario.feedapp.views.actions.ReaderActions;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the footer's callback and the helper's advert handler. Most overrides wrap their body
 * in a catch of Throwable that only prints the trace, so a failure partway through leaves the
 * fields set so far and keeps the activity running.
 */
public class FlutterReaderContainerActivity extends ReaderContainerActivity implements NavigationFooterView.INavigationFooterView, EditionPageActionHelper.IAdvertHandler {

    //region Fields
    protected final static String TAG = "FlutterReaderActivity";
    /**
     * Read from the platform long-animation setting in onCreate; it stays 0 if that lookup throws.
     */
    protected int mDuration;
    /**
     * Section of the last section-targeted ad. fetchSectionAd copies it from
     * actionHelper.pageSection, and fetchAdd lowercases it and replaces spaces with underscores
     * for the "section" targeting key.
     */
    protected String mCurrentSection;
    /**
     * Written to and read from the saved-instance bundle under "arg_content_ready" so the flag
     * survives recreation.
     */
    protected boolean mContentReady = false;
    /**
     * Copied from the launcher's static setting when the activity is constructed; every onAdLoaded
     * listener checks it before showing a close button.
     */
    protected boolean mShowAdvertCloseButton = ReaderPluginLauncher.showCloseAdButtonInReader;
    /**
     * Set by the top close button; editionLoaded reads it to hide the top ad again.
     */
    protected boolean isUserClosedTopAd = false;
    /**
     * Set by the bottom close button; editionLoaded reads it to hide the footer ad again.
     */
    protected boolean isUserClosedBottomAd = false;
    protected EditionPageActionHelper actionHelper;
    protected ToolbarTheme toolbarTheme;
    protected ToolbarHeader toolbarHeader;
    /**
     * Maps a toolbar action name (the header tab name, or "BackButton") to the icon and label
     * shown for it. An action whose name has no entry gets no toolbar item.
     */
    protected Map<String, ReaderActions> toolbarActions;
    protected DownloadEditionDialog mDownloadEditionDialog;
    protected FontAdjusterView mFontAdjuster;
    protected NavigationFooterView navigationFooterView;
    protected CustomToolbar mToolbar;
    protected ProgressBar mProgressBar;
    protected PSTextToSpeechView mTextToSpeechView;
    /**
     * Close buttons found inside the ad containers in setupAdvert; they stay null when a container
     * or its button is absent.
     */
    protected View mAdViewTopCloseButton, mAdViewBottomCloseButton;
    //endregion

    //region State

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure is only logged, so mDuration keeps its default.
            mDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        try {
            // The theme and action map are set before the super call, and setupToolbarHeader later
            // reads both. If getToolbarAction throws, toolbarActions stays null and later header
            // builds stop in their catch before applyConfig.
            toolbarTheme = ReaderPluginLauncher.toolbarTheme;
            toolbarActions = new ToolbarActionHelper().getToolbarAction();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        super.doPostOnCreate(hasLoadedArguments);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Keys here must match those read in onRestoreInstanceState, or the edition and
            // content options come back null.
            outState.putParcelable("arg_edition", mCurrentEdition);
            outState.putParcelable("contentoptions", mInitialContentOptions);
            outState.putBoolean("arg_content_ready", mContentReady);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Overwrites the inherited edition and content options with the copies stored by
            // onSaveInstanceState.
            mCurrentEdition = savedInstanceState.getParcelable("arg_edition");
            mInitialContentOptions = savedInstanceState.getParcelable("contentoptions");
            mContentReady = savedInstanceState.getBoolean("arg_content_ready");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation the first matching page-mode action is swapped between "DoublePage" and
        // "FitWidth", and the toolbar is rebuilt. Example: header actions [Bookmark, DoublePage,
        // Share] turned to portrait become [Bookmark, FitWidth, Share]. setupToolbarHeader looks
        // items up by tab name, so the middle item then takes the FitWidth icon, or is left out if
        // toolbarActions has no FitWidth entry.
        super.onConfigurationChanged(newConfig);
        try {
            if (mToolbar != null) {
                // Clears the current items before setupToolbarHeader applies a new config.
                mToolbar.clearView(true);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // toolbarHeader must be non-null here; if it is null the loop throws and the catch
                // skips the rebuild.
                for (int count = 0; count < toolbarHeader.getActions().size(); count++) {
                    TabAction action = (TabAction) toolbarHeader.getActions().get(count);
                    if (action.getType().equalsIgnoreCase("DoublePage")) {
                        action.setType("FitWidth");
                        action.setValue("FitWidth");
                        action.setTabname("FitWidth");
                        if (action != null && action.getIconColor() != null) {
                            action.setIconColor(action.getIconColor());
                        }
                        // Only the first DoublePage action is changed.
                        break;
                    }
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                for (int count = 0; count < toolbarHeader.getActions().size(); count++) {
                    TabAction action = (TabAction) toolbarHeader.getActions().get(count);
                    if (action.getType().equalsIgnoreCase("FitWidth")) {
                        action.setType("DoublePage");
                        action.setValue("DoublePage");
                        action.setTabname("DoublePage");
                        if (action != null && action.getIconColor() != null) {
                            action.setIconColor(action.getIconColor());
                        }
                        // Only the first FitWidth action is changed.
                        break;
                    }
                }
            }
            // Rebuilds the items with the renamed action, after which the helper is asked to
            // refresh the toolbar.
            setupToolbarHeader(true);
            if (actionHelper != null) {
                actionHelper.refreshToolbar(null, null);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Setup

    protected void setupToolbarHeader(boolean isTopToolbar) {
        // Builds a new ToolbarModel on every call and applies it to mToolbar; nothing happens if
        // the toolbar view was not found.
        try {
            if (mToolbar != null) {
                ToolbarModel toolbarConfig = new ToolbarModel();
                toolbarConfig.logo = "https://cdn.example/useruploads/images/toolbar-logo.png";
                toolbarConfig.homeHeight = 120;
                toolbarConfig.naturalHeight = 60;

                // Without a theme the button and background colors stay unset on the model.
                if (toolbarTheme != null) {
                    toolbarConfig.buttonColor = toolbarTheme.getToolbarIconColor();
                    toolbarConfig.backgroundColor = toolbarTheme.getToolbarColor();
                }
                // Only the top toolbar gets a left back item. Its icon and label come from the
                // "BackButton" entry in toolbarActions when present, and its icon color is
                // borrowed from the first header action.
                if (isTopToolbar) {
                    List<ToolbarItemModel> leftItems = new ArrayList<>();
                    ToolbarItemModel readerTopAction = new ToolbarItemModel();
                    readerTopAction.type = "BackButton";
                    readerTopAction.name = "BackButton";
                    readerTopAction.value = "BackButton";
                    readerTopAction.toolbarText = readerTopAction.name;
                    if (toolbarActions != null && toolbarActions.size() > 0) {
                        if (toolbarActions.containsKey("BackButton")) {
                            ReaderActions readerAction = toolbarActions.get("BackButton");
                            if (readerAction != null) {
                                readerTopAction.icon = readerAction.defaultState.icon;
                                readerTopAction.label = readerAction.defaultState.label;
                            }
                        }
                    }
                    if (toolbarHeader != null && toolbarHeader.getActions() != null && toolbarHeader.getActions().size() > 0)
                        readerTopAction.iconColor = ((TabAction) toolbarHeader.getActions().get(0)).getIconColor();
                    leftItems.add(readerTopAction);
                    toolbarConfig.leftItems = leftItems;
                }

                // One right item per header action whose tab name has a toolbarActions entry, in
                // header order. Example: header [Bookmark, Foo] with a map holding only Bookmark
                // yields one item. toolbarText takes the action's value, not its tab name.
                List<ToolbarItemModel> rightItems = new ArrayList<>();
                if (toolbarHeader != null && toolbarHeader.getActions() != null) {
                    int actionSize = toolbarHeader.getActions().size();
                    if (actionSize > 0) {
                        for (int i = 0; i < actionSize; i++) {
                            ToolbarItemModel toolbarItem = new ToolbarItemModel();
                            TabAction action = (TabAction) toolbarHeader.getActions().get(i);
                            // toolbarActions is not null-checked on this path; if it is null the
                            // lookup throws and the catch skips applyConfig.
                            ReaderActions readerAction = toolbarActions.get(action.getTabname());
                            if (readerAction != null) {
                                toolbarItem.name = action.getTabname();
                                toolbarItem.type = action.getType();
                                toolbarItem.value = action.getValue();
                                toolbarItem.toolbarText = action.getValue();
                                toolbarItem.icon = readerAction.defaultState.icon;
                                toolbarItem.label = readerAction.defaultState.label;
                                toolbarItem.iconColor = action.getIconColor();
                                rightItems.add(toolbarItem);
                            }
                        }
                    }
                }
                toolbarConfig.rightItems = rightItems;
                mToolbar.applyConfig(toolbarConfig, true);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupArguments() {
        super.setupArguments();
        try {
            // The header is chosen only when the launching intent has extras. A null pageType
            // throws inside the try, leaving toolbarHeader null, so the toolbar gets the back item
            // and no right items.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                toolbarTheme = ReaderPluginLauncher.toolbarTheme;
                // The popup page type selects the article pop-over header, and any other type
                // selects the reader header.
                if (mInitialContentOptions.pageType.equals("popup")) {
                    toolbarHeader = ReaderPluginLauncher.articlePopOverHeader;
                } else {
                    toolbarHeader = ReaderPluginLauncher.readerHeader;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        // All lookups run in one try, so an exception at any step, for example a missing footer
        // view at setTheme, skips the rest, including the click listener and the toolbar header.
        super.setupViews();
        try {
            mToolbar = findViewById(R.id.navigation_bar);
            mFontAdjuster = findViewById(R.id.fontadjusterView);
            mTextToSpeechView = findViewById(R.id.psTextToSpeechView);
            mDownloadEditionDialog = findViewById(R.id.downloadEditionDialog);
            applyFlatDesign();
            navigationFooterView = findViewById(R.id.navigation_footer_view);

            if (toolbarTheme != null) {
                String themeTextColor = toolbarTheme.getBottombarIconColor();
                String themeBackgroundColor = toolbarTheme.getToolbarColor();
                // The footer's text uses the bottom-bar icon color, while its background reuses
                // the toolbar color.
                navigationFooterView.setTheme(themeTextColor, themeBackgroundColor);
            }
            navigationFooterView.setNavigationFooterViewCallback(this);

            if (mToolbar != null) {
                // Registering the toolbar as the action bar routes the up arrow to
                // onSupportNavigateUp.
                setSupportActionBar(mToolbar);
                mToolbar.setItemClickListener(this::onToolbarItemClicked);
            }
            mProgressBar = findViewById(R.id.progressBar);
            if (mProgressBar != null) {
                // The spinner starts visible; showSpinner(false) hides it again.
                showSpinner(true);
            }
            setupToolbarHeader(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    protected void applyFlatDesign() {
        try {
            // Sets the corner radii of the toolbar_curve_background layer from the launcher's
            // headerRadius, if one is set.
            LayerDrawable toolbarCurveDrawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.toolbar_curve_background);
            if (toolbarCurveDrawable != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) toolbarCurveDrawable.findDrawableByLayerId(R.id.toolbarCurveDrawable);
                if (gradientDrawable != null) {
                    if (ReaderPluginLauncher.headerRadius != null) {
                        PSRadiusStyle radiusStyle = ReaderPluginLauncher.headerRadius;
                        // GradientDrawable takes an x and a y radius per corner, clockwise from
                        // the top left. Example: topLeft 16 and the others 0 gives
                        // {16,16,0,0,0,0,0,0}.
                        gradientDrawable.setCornerRadii(new float[]{radiusStyle.topLeft, radiusStyle.topLeft, radiusStyle.topRight, radiusStyle.topRight, radiusStyle.bottomRight, radiusStyle.bottomRight, radiusStyle.bottomLeft, radiusStyle.bottomLeft});
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    protected void onToolbarItemClicked(View view, ToolbarItemModel item) {
        // Dispatches on item.type, which setupToolbarHeader copied from the header action type; a
        // null type throws in the switch and is caught.
        if (item != null) {
            try {
                switch (item.type) {
                    case "Bookmark":
                        // Bookmark toggles: it sends remove when the current page is already
                        // bookmarked and add otherwise.
                        if (mReaderFragment.getCurrentPage().isBookmarked()) {
                            notifyReaderAction(Action.ActionName.REMOVE_BOOKMARK);
                        } else {
                            notifyReaderAction(Action.ActionName.ADD_BOOKMARK);
                        }
                        break;

                    case "Share":
                        notifyReaderAction(Action.ActionName.SHARE_PAGE);
                        break;

                    case "Print":
                        notifyReaderAction(Action.ActionName.PRINT_PAGE);
                        break;

                    case "PageLabel":
                    case "PageBrowser":
                        // Both page-label and page-browser items open the page browser, passing
                        // VISIBLE as the visibility parameter.
                        Action toggleBrowserAction = new Action(Action.ActionName.TOGGLE_PAGEBROWSER, TAG);
                        toggleBrowserAction.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE);
                        notifyReaderAction(toggleBrowserAction);
                        break;

                    case "TextSize":
                        notifyReaderAction(Action.ActionName.FONT_ADJUSTER);
                        break;

                    case "DoublePage":
                    // Both labels send the same toggle, because rotation renames the one action
                    // between these two types.
                    case "FitWidth":
                        notifyReaderAction(Action.ActionName.TOGGLE_FIT_TO_WIDTH);
                        break;

                    case "Next":
                        notifyReaderAction(Action.ActionName.OPEN_NEXT_PAGE);
                        break;

                    case "Prev":
                    case "Previous":
                        notifyReaderAction(Action.ActionName.OPEN_PREVIOUS_PAGE);
                        break;

                    case "TextToSpeech":
                        notifyReaderAction(Action.ActionName.TOGGLE_TTS_DIALOG);
                        break;

                    case "BackButton":
                        // The back item behaves like the system back button.
                        onBackPressed();
                        break;

                    case "WebView":
                        Action addViewAction = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, TAG);
                        // The item's value, taken from the header action's value, is passed as the
                        // URI for a custom "WebBrowser" view.
                        addViewAction.addParam(Action.ActionParam.URI, item.value);
                        addViewAction.addParam(Action.ActionParam.CUSTOM_VIEW, "WebBrowser");
                        notifyReaderAction(addViewAction);
                        break;

                    default:
                        // Unknown types are only logged.
                        Log.d(TAG, "onToolbarItemClicked: " + item.value);
                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public <T extends PageCollection> void setReader(IReader<T> reader) {
        // The helper is built after super.setReader, so it receives the reader fragment, edition,
        // action stack and views as they are at this point. It also gets this activity as advert
        // handler and a callback for edition load.
        super.setReader(reader);
        try {
            //Process Toolbar icons
            actionHelper = new EditionPageActionHelper(this, toolbarActions, mFontAdjuster, navigationFooterView, mToolbar,
                    mReaderFragment, ReaderManagerInstance.getInstance(), mCurrentEdition,
                    mActionStack, mNavBarsAreVisible, false, mTextToSpeechView,
                    this, new EditionPageActionHelper.IEditionStatusHandler() {
                @Override
                public void editionLoaded() {
                    // When an edition finishes loading, ads the user closed are hidden again, then
                    // the download dialog is offered. The close buttons must exist here, or the
                    // call throws before showAutoDownloadDialog.
                    try {
                        if (isUserClosedTopAd) {
                            mAdViewTopCloseButton.setVisibility(View.GONE);
                            mAdViewToolbar.setVisibility(View.GONE);
                        }
                        if (isUserClosedBottomAd) {
                            mAdViewBottomCloseButton.setVisibility(View.GONE);
                            mAdViewFooter.setVisibility(View.GONE);
                        }
                        showAutoDownloadDialog();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
            if (ReaderManagerInstance.getInstance() != null) {
                // Registration pairs with enableObserver in doPostOnResume, disableObserver in
                // onPause and removeObserver in onDestroy.
                ReaderManagerInstance.getInstance().getActionManager().addObserver(actionHelper);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is treated the same as back, and true marks it handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void doPostOnResume(boolean hasLoadedArguments) {
        super.doPostOnResume(hasLoadedArguments);
        try {
            if (ReaderManagerInstance.getInstance() != null) {
                // Turns on the observer registered in setReader so reader actions reach the helper
                // while the activity is resumed.
                ReaderManagerInstance.getInstance().getActionManager().enableObserver(actionHelper);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Called outside the try, so exceptions from showAdView are not caught here.
        showAdView();
    }

    @Override
    protected void onPause() {
        try {
            if (ReaderManagerInstance.getInstance() != null) {
                // The observer is turned off while paused, and shutdownNow cancels the ad refresh
                // schedule and interrupts a running load task.
                ReaderManagerInstance.getInstance().getActionManager().disableObserver(actionHelper);
            }
            if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isTerminated()) {
                scheduleTaskExecutor.shutdownNow();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    protected void showAutoDownloadDialog() {
        try {
            // Shown only when the launcher flag is set; the edition guid is handed to the dialog
            // right after it becomes visible.
            if (ReaderPluginLauncher.shouldShowDownloadOnReadDialogue) {
                mDownloadEditionDialog.setVisibility(View.VISIBLE);
                mDownloadEditionDialog.setEditionGuid(mCurrentEdition.getEditionGuid());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void showSpinner(boolean isShown) {
        try {
            // Delegates to showView, so it can be called from any thread.
            showView(mProgressBar, isShown);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    protected void showView(final View view, final boolean isShown) {
        try {
            // Posts to the UI thread and only changes visibility when it differs from the wanted
            // state. Hiding uses GONE, so the view frees its layout space.
            runOnUiThread(() -> {
                if (view != null) {
                    if (isShown && view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    } else if (!isShown && view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the helper from the action manager, then tells the Flutter side over the
            // plugin channel that the reader closed. If removeObserver throws, the channel message
            // is not sent.
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(actionHelper);
            Map<String, Object> args = new HashMap<>();
            // The metering flag is reported once and then reset, so the next reader close reports
            // false unless metering is exceeded again.
            if (UserMetering.hasExceded) {
                args.put("isMetering", true);
                UserMetering.hasExceded = false;
            } else {
                args.put("isMetering", false);
            }
            args.put("editionguid", mCurrentEdition.getEditionGuid());
            ReaderPluginLauncher.channel.invokeMethod("closeReader", args);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public String getPageNumberString(int pageIndex) {
        // Page labels come from the reader fragment.
        return mReaderFragment.getPageNumberString(pageIndex);
    }

    @Override
    public int getTotalPageCount() {
        // The footer's total is the edition's page count.
        return mCurrentEdition.getPageCount();
    }

    @Override
    public String getFooterLabel() {
        // A non-empty translated label takes priority over the app's string resource.
        PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
        if (psLanguageTranslations != null && !TextUtils.isEmpty(psLanguageTranslations.viewAllPages)) {
            return psLanguageTranslations.viewAllPages;
        } else {
            return getResources().getString(R.string.view_all_pages);
        }
    }

    @Override
    public void onPreviousButtonClick() {
        // Footer arrows send the same page actions as the Prev and Next toolbar items.
        notifyReaderAction(Action.ActionName.OPEN_PREVIOUS_PAGE);
    }

    @Override
    public void onNextButtonClick() {
        notifyReaderAction(Action.ActionName.OPEN_NEXT_PAGE);
    }

    @Override
    public void onFooterLabelClick() {
        // Unlike the toolbar's page-browser items, this toggle carries no visibility parameter.
        notifyReaderAction(Action.ActionName.TOGGLE_PAGEBROWSER);
    }

    protected void notifyReaderAction(Action action) {
        // Actions are dropped silently when there is no reader manager instance.
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    protected void notifyReaderAction(Action.ActionName actionName) {
        // Wraps the action name with TAG as its source.
        notifyReaderAction(new Action(actionName, TAG));
    }

    @Override
    protected PSAdvert getReaderAdvert() {
        // The launcher's advert config, when set, replaces the one from the superclass.
        if (ReaderPluginLauncher.advert != null) return ReaderPluginLauncher.advert;
        return super.getReaderAdvert();
    }

    @Override
    protected void setupAdvert() {
        // Runs after super.setupAdvert. Each close button is looked up inside its container and
        // shown in onAdLoaded only when close buttons are enabled. Tapping it records the closure
        // and hides the whole container. bringToFront keeps the button above the ad view.
        super.setupAdvert();
        try {
            if (mAdViewToolbar != null) {
                mAdViewTopCloseButton = mAdViewToolbar.findViewById(R.id.ad_view_toolbar_closeButton);
                // The top close button is wired only when the top ad view exists as well.
                if (mAdViewTopCloseButton != null && mAdViewTop != null) {
                    mAdViewTop.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try {
                                if (mShowAdvertCloseButton && mAdViewTopCloseButton.getVisibility() != View.VISIBLE) {
                                    mAdViewTopCloseButton.setVisibility(View.VISIBLE);
                                }
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    mAdViewTopCloseButton.setOnClickListener(v -> {
                        try {
                            isUserClosedTopAd = true;
                            mAdViewToolbar.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    });
                    mAdViewTopCloseButton.bringToFront();
                }
            }

            if (mAdViewFooter != null) {
                mAdViewBottomCloseButton = mAdViewFooter.findViewById(R.id.ad_view_footer_closeButton);
                // The bottom close button is wired even without a bottom ad view; only the load
                // listener and centering need mAdViewBottom.
                if (mAdViewBottomCloseButton != null) {
                    if (mAdViewBottom != null) {
                        mAdViewBottom.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                try {
                                    if (mShowAdvertCloseButton && mAdViewBottomCloseButton.getVisibility() != View.VISIBLE) {
                                        mAdViewBottomCloseButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        // The cast requires the bottom ad view's layout params to be
                        // RelativeLayout params.
                        RelativeLayout.LayoutParams adViewBottomParam = (RelativeLayout.LayoutParams) mAdViewBottom.getLayoutParams();
                        adViewBottomParam.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                        mAdViewBottom.setLayoutParams(adViewBottomParam);
                    }
                    mAdViewBottomCloseButton.setOnClickListener(v -> {
                        try {
                            isUserClosedBottomAd = true;
                            mAdViewFooter.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    });
                    mAdViewBottomCloseButton.bringToFront();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(Action action, ActionStateHolder values) {

    }
    //endregion

    //region Advert

    @Override
    public void showAdvert(boolean shouldShow) {
        // Routes the helper's show or hide request to showAdView or hideAdView.
        try {
            if (shouldShow) {
                showAdView();
            } else {
                hideAdView();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void fetchAd() {
        try {
            // Only one position is fetched per call: the top ad when enabled, otherwise the bottom
            // ad. Example: with showTopBarAd and showBottomBarAd both true, only the top is
            // fetched. Section targeting swaps the plain fetch for fetchSectionAd.
            PSAdvert advert = getReaderAdvert();
            if (advert != null) {
                //top admob advert
                if (advert.showTopBarAd) {
                    //use section targeting
                    if (ReaderPluginLauncher.isEnableSectionAdTargeting) {
                        fetchSectionAd(mAdViewToolbar, mAdViewTop, advert);
                    } else {
                        fetchAdd(mAdViewTop);
                    }
                } else if (advert.showBottomBarAd) {
                    if (ReaderPluginLauncher.isEnableSectionAdTargeting) {
                        fetchSectionAd(mAdViewFooter, mAdViewBottom, advert);
                    } else {
                        fetchAdd(mAdViewBottom);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void fetchAdd(AdView adView) {
        // Loads ads into adView on a new scheduled executor, replacing any earlier schedule. Loads
        // stop once mAdCount reaches 4, until resetAdCount clears it. Example: with an interval of
        // 30 and mAdCount at 0, loads run at 0.5 s, 30.5 s, 60.5 s and 90.5 s, and the fifth run
        // shuts the executor down.
        if (adView != null) {
            try {
                if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isTerminated()) {
                    // shutdown stops further runs of the old schedule but lets a run in progress
                    // finish.
                    scheduleTaskExecutor.shutdown();
                }
                // The task runs on a pool thread and hops to the UI thread, because loadAd is
                // called on a view.
                Runnable loadAdTask = () -> runOnUiThread(() -> {
                    try {
                        //At most 4 ad loads, then the scheduler is stopped
                        if (mAdCount < 4) {
                            if (ReaderPluginLauncher.isEnableSectionAdTargeting && mCurrentSection != null) {
                                // Example: section "Local News" is sent as section=local_news on
                                // an Ad Manager request.
                                adView.loadAd(new AdManagerAdRequest.Builder().addCustomTargeting("section", mCurrentSection.replaceAll(" ", "_").toLowerCase()).build());
                            } else {
                                adView.loadAd(new AdRequest.Builder()
                                        .build());
                            }
                            mAdCount++;
                        } else {
                            scheduleTaskExecutor.shutdown();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                scheduleTaskExecutor = Executors.newScheduledThreadPool(4);
                if (ReaderPluginLauncher.refreshOnInterval > 0) {
                    // refreshOnInterval is in seconds and is converted to milliseconds for the
                    // repeat period.
                    scheduleTaskExecutor.scheduleAtFixedRate(loadAdTask, 500, ReaderPluginLauncher.refreshOnInterval * 1000, TimeUnit.MILLISECONDS);
                } else {
                    //Load the ad once after a 500ms delay.
                    scheduleTaskExecutor.schedule(loadAdTask, 500, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void resetAdCount() {
        // Allows fetchAdd to load up to four ads again.
        mAdCount = 0;
    }

    protected void fetchSectionAd(View parent, AdView currentAdView, PSAdvert advert) {
        // The assignment inside the condition runs only when pageSection differs from
        // mCurrentSection. A changed non-null section rebuilds the ad view; a change to null
        // clears mCurrentSection and skips the rebuild. Either way the final fetchAdd loads the
        // current view, and with a null section it uses a plain AdRequest.
        if (mCurrentSection != actionHelper.pageSection && (mCurrentSection = actionHelper.pageSection) != null) {
            // Example: adUnit "X" with section "Local News" gives "X/local_news".
            String adUnit = advert.adUnit + "/" + mCurrentSection.replaceAll(" ", "_").toLowerCase();
            AdView adView;
            if (currentAdView != null) {
                // The parent must be a RelativeLayout. The old view is detached if still attached
                // and destroyed before the new one replaces it.
                RelativeLayout adParent = (RelativeLayout) parent;
                if (adParent.indexOfChild(currentAdView) != -1) {
                    adParent.removeView(currentAdView);
                }
                currentAdView.destroy();
            }
            adView = new AdView(this);
            adView.setAdSize(getAdType(advert.adType));
            adView.setAdUnitId(adUnit);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // The parent's identity decides whether the top or bottom close button
                        // belongs to this ad.
                        View closeButton = parent == mAdViewToolbar ? mAdViewTopCloseButton : mAdViewBottomCloseButton;
                        if (mShowAdvertCloseButton && closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
            ((RelativeLayout) parent).addView(adView);
            currentAdView = adView;
            // Keeps mAdViewTop or mAdViewBottom pointing at the new view so later hide, show and
            // close handling use it.
            if (parent == mAdViewToolbar) mAdViewTop = adView;
            else mAdViewBottom = adView;
        }
        fetchAdd(currentAdView);
    }

    //endregion

    @Override
    public int getLayout() {
        // The layout must provide every view id looked up in setupViews and setupAdvert.
        return R.layout.activity_flutter_reader;
    }
}
