/*
 * Runs only after BaseActivity's alive check succeeds: doPostOnCreate reads the intent, inflates
 * the subclass layout, finds the advert containers, adds the banners while keeping both containers
 * hidden, registers this screen with the action manager and then creates or reattaches the reader
 * fragment. The action observer is enabled on resume, disabled on pause and removed on destroy, so
 * handleAction runs only while the screen is registered and enabled. handleAction records each
 * named action in a bounded history before routing it. Subclasses supply getLayout and can
 * override the hooks for the advert, floating menu, page changes and edition storage names.
 */
package com.sollario.reader_sdk.activity.reader;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.fragment.reader.IReader;

import java.util.LinkedList;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Hosts a reader fragment: takes the edition and content options it was started with, puts the
 * options' reader fragment into the layout, shows the banner adverts and opens the screens that
 * reader actions ask for. Once the reader manager is confirmed alive it runs setupArguments,
 * setupViews, setupAdvert and loadContent, in that order.
 */
public abstract class ReaderContainerActivity extends BaseActivity implements IActionListener {
    /**
     * Origin of the errors this screen reports and of the ORIENTATION_CHANGED actions it sends.
     */
    private static final String TAG = "PS_ReaderContainerActivity";
    /**
     * Bound on mActionStack: when a 21st action arrives, the oldest is dropped so 20 remain.
     */
    private static final int MAX_ACTIONS_KEPT = 20;

    /**
     * Must name a fragmentClass or loadContent has no reader to create; a blank pageType is
     * replaced with "normal" in setupArguments.
     */
    protected ContentOptions mInitialContentOptions;
    /**
     * Passed to the reader fragment and to every screen that OPEN_CUSTOM_VIEW opens; null when the
     * intent carried none.
     */
    protected ReaderEdition mCurrentEdition;
    /**
     * Set only through setReader from loadContent; it stays null if loading failed or the fragment
     * is not an IReader, so every use checks for null.
     */
    protected IReader mReaderFragment;
    protected LinkedList<Action> mActionStack = new LinkedList<>();
    protected boolean mNavBarsAreVisible = true;
    /**
     * Toolbar and footer advert containers found in setupViews; banners are only added when they
     * are RelativeLayouts.
     */
    protected View mAdViewToolbar;
    protected View mAdViewFooter;
    /**
     * Banners made in setupAdvert, or null when the advert does not ask for that bar; showAdView
     * uses their presence to decide visibility, and onDestroy destroys them.
     */
    protected AdView mAdViewTop;
    protected AdView mAdViewBottom;
    /**
     * Shut down in onDestroy if it has been set; nothing in this class creates it.
     */
    protected ScheduledExecutorService scheduleTaskExecutor;
    /**
     * Counts the ad requests sent through fetchAdd.
     */
    protected int mAdCount;

    /**
     * Inflated in doPostOnCreate; it has to contain reader_fragment_target, because loadContent
     * looks up and replaces the fragment there.
     */
    public abstract int getLayout();

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        // By the time this runs the alive check has returned true, so getInstance below is not
        // null.
        super.doPostOnCreate(hasLoadedArguments);
        try {
            setupArguments();
            if (!ReaderManagerInstance.getInstance().getConfigManager().isAllowScreenshots()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            // setupViews must run after this call, because findViewById returns null before the
            // layout is set; setupAdvert in turn needs the containers that setupViews found.
            setContentView(getLayout());
            setupViews();
            setupAdvert();
            // Registered before loadContent, so the observer is in place before the reader
            // fragment is created.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
            loadContent();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    protected void doPostOnResume(boolean hasLoadedArguments) {
        super.doPostOnResume(hasLoadedArguments);
        // Re-enables the observer that onPause disabled; BaseActivity skips this call when the
        // screen is finishing.
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    /**
     * The edition and options come from the intent; an edition opened without a page type reads
     * its "normal" pages.
     */
    public void setupArguments() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only fields that are still null are filled, so values set earlier by a subclass take
            // priority over the intent.
            if (mCurrentEdition == null) mCurrentEdition = extras.getParcelable(ArgDescriptor.ARG_EDITION);
            if (mInitialContentOptions == null) mInitialContentOptions = extras.getParcelable(ArgDescriptor.ARG_CONTENT_OPTIONS);
        }
        // For example, options with pageType "" become "normal", and loadContent then passes that
        // value as ARG_PAGE_TYPE.
        if (mInitialContentOptions != null && TextUtils.isEmpty(mInitialContentOptions.pageType)) {
            mInitialContentOptions.pageType = "normal";
        }
    }

    public void setupViews() {
        mAdViewToolbar = findViewById(R.id.ad_view_toolbar);
        mAdViewFooter = findViewById(R.id.ad_view_footer);
    }

    /**
     * Puts the options' reader fragment, with the intent's extras as its arguments and this
     * screen's edition (which the reader fills in once loaded), into the reader target, or takes
     * the one a recreated screen already holds.
     */
    public void loadContent() {
        try {
            // After the screen is recreated, the fragment manager has already restored the reader
            // in the target, so no second one is made; it is still wired up below.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
            if (fragment == null) {
                if (mInitialContentOptions == null || mInitialContentOptions.fragmentClass == null) {
                    // Caught below and reported, so the screen stays open with no reader.
                    throw new IllegalStateException("No reader fragment to open");
                }
                // Needs a public no-argument constructor; if there is none, the exception is
                // caught and reported.
                fragment = (Fragment) mInitialContentOptions.fragmentClass.newInstance();
                // The intent's extras are copied into a new Bundle so the puts below leave the
                // intent unchanged.
                Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                // The screen's own edition and options replace the intent's copies, which may
                // differ after setupArguments.
                args.putParcelable(ArgDescriptor.ARG_EDITION, mCurrentEdition);
                args.putParcelable(ArgDescriptor.ARG_CONTENT_OPTIONS, mInitialContentOptions);
                args.putString(ArgDescriptor.ARG_PAGE_TYPE, mInitialContentOptions.pageType);
                fragment.setArguments(args);
                // commitNow runs the transaction before returning, so the fragment is attached
                // before it is handed to setReader.
                getSupportFragmentManager().beginTransaction().replace(R.id.reader_fragment_target, fragment).commitNow();
            }
            if (fragment instanceof IReader) {
                IReader reader = (IReader) fragment;
                // Popups the reader opens go through this screen's fragment manager.
                reader.setPopupFragmentManager(getSupportFragmentManager());
                setReader(reader);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    public <T extends PageCollection> void setReader(IReader<T> reader) {
        mReaderFragment = reader;
    }

    protected PSConfigFloatingMenu getConfigFloatingMenu() {
        // No floating menu by default; subclasses can return one.
        return null;
    }

    /** The file the edition is kept in while the screen is away. */
    protected String getRenewEditionFileName() {
        return "renewal_readercontainerfilename";
    }

    /** The preferences that remember which editions were opened here. */
    protected String getEditionPrefsKey() {
        return "edition_opened";
    }

    /** The address of what the reader shows: its current page's. */
    protected String getContentUrl() {
        if (mReaderFragment != null && mReaderFragment.getCurrentPage() != null) {
            return mReaderFragment.getCurrentPage().getUrl();
        }
        return null;
    }

    /**
     * Keeps the action, tells subclasses of a page change and opens the screens that actions
     * name: a link, or one of the SDK screens (archive, search, bookmarks, downloads, page
     * browser) that an OPEN_CUSTOM_VIEW names.
     */
    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() == null) return false;
        try {
            // Every named action is recorded, including names the switch ignores; for example,
            // adding the 21st gives size 21, and the loop removes the first, leaving 20.
            mActionStack.add(action);
            while (mActionStack.size() > MAX_ACTIONS_KEPT) mActionStack.removeFirst();
            switch (action.getName()) {
                case PAGE_CHANGED:
                    // A fresh ActionStateHolder on each call; the base hook does nothing.
                    onPageChanged(action, new ActionStateHolder());
                    return true;
                case CLOSE_VIEW:
                    finish();
                    return true;
                case OPEN_URI: {
                    Object uri = action.getParam(Action.ActionParam.URI);
                    // Only a non-empty String is opened. If no app handles the URI, startActivity
                    // throws, and the exception is reported and false is returned.
                    if (uri instanceof String && !TextUtils.isEmpty((String) uri)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) uri)));
                        return true;
                    }
                    break;
                }
                case OPEN_CUSTOM_VIEW: {
                    // Maps the CUSTOM_VIEW name to a screen class; an unknown name or a null class
                    // falls through to false.
                    Class screen = getScreenClass(action.getParam(Action.ActionParam.CUSTOM_VIEW));
                    if (screen != null) {
                        Intent intent = new Intent(this, screen);
                        intent.putExtra(ArgDescriptor.ARG_EDITION, mCurrentEdition);
                        intent.putExtra(ArgDescriptor.ARG_CONTENT_OPTIONS, mInitialContentOptions);
                        if (mCurrentEdition != null) intent.putExtra(ArgDescriptor.ARG_EDITION_ID, mCurrentEdition.getEditionGuid());
                        BaseReaderPage page = mReaderFragment == null ? null : mReaderFragment.getCurrentPage();
                        // The page number is only added when the reader exists and has a current
                        // page.
                        if (page != null) intent.putExtra(ArgDescriptor.ARG_PAGENUM, page.getPageNum());
                        startActivity(intent);
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        // Reached for unhandled names, a missing URI or screen, and any caught exception.
        return false;
    }

    private Class getScreenClass(Object name) {
        if (!(name instanceof String)) return null;
        IClassManager classes = ReaderManagerInstance.getInstance().getClassManager();
        // Matched case-insensitively, so "PageBrowser" opens the page browser class; a non-String
        // or unknown name gives null.
        switch (((String) name).toLowerCase()) {
            case "archive":
                return classes.getArchiveClass();
            case "search":
                return classes.getSearchClass();
            case "bookmarks":
                return classes.getBookmarksClass();
            case "downloads":
                return classes.getDownloadsClass();
            case "pagebrowser":
                return classes.getPageBrowserClass();
            default:
                return null;
        }
    }

    public void onPageChanged(Action action, ActionStateHolder values) {
    }

    protected PSAdvert getReaderAdvert() {
        // Subclasses can override this to use an advert other than the config manager's.
        return ReaderManagerInstance.getInstance().getConfigManager().getAdvert();
    }

    /**
     * Puts a banner into the top and bottom advert containers that the advert asks for, sized by
     * its ad type and for its ad unit.
     */
    protected void setupAdvert() {
        PSAdvert advert = getReaderAdvert();
        // The banner is only made when the advert asks for that bar and the container exists as a
        // RelativeLayout; otherwise the field stays null.
        if (advert != null && advert.showTopBarAd && mAdViewToolbar instanceof RelativeLayout) {
            mAdViewTop = makeAdView(advert);
            ((RelativeLayout) mAdViewToolbar).addView(mAdViewTop);
        }
        if (advert != null && advert.showBottomBarAd && mAdViewFooter instanceof RelativeLayout) {
            mAdViewBottom = makeAdView(advert);
            ((RelativeLayout) mAdViewFooter).addView(mAdViewBottom);
        }
        // Both containers start hidden even when banners were added; showAdView reveals them, and
        // no ad is requested until fetchAdd.
        hideAdView();
    }

    private AdView makeAdView(PSAdvert advert) {
        AdView adView = new AdView(this);
        // The size and ad unit are both set here, before fetchAdd loads an ad into the view.
        adView.setAdSize(getAdType(advert.adType));
        adView.setAdUnitId(advert.adUnit);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adView;
    }

    /**
     * Null-safe; each call sends a new request and adds one to mAdCount.
     */
    protected void fetchAdd(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
            mAdCount++;
        }
    }

    public void showAdView() {
        // A container is shown only when a banner was made for it; otherwise it stays gone.
        if (mAdViewToolbar != null) mAdViewToolbar.setVisibility(mAdViewTop != null ? View.VISIBLE : View.GONE);
        if (mAdViewFooter != null) mAdViewFooter.setVisibility(mAdViewBottom != null ? View.VISIBLE : View.GONE);
    }

    public void hideAdView() {
        if (mAdViewToolbar != null) mAdViewToolbar.setVisibility(View.GONE);
        if (mAdViewFooter != null) mAdViewFooter.setVisibility(View.GONE);
    }

    /** The banner size an advert's ad type names; a plain banner otherwise. */
    public AdSize getAdType(String adType) {
        // Case-insensitive: "large_banner" gives LARGE_BANNER, and an unknown or null type gives
        // BANNER.
        if (adType == null) return AdSize.BANNER;
        switch (adType.toUpperCase()) {
            case "LARGE_BANNER":
                return AdSize.LARGE_BANNER;
            case "MEDIUM_RECTANGLE":
                return AdSize.MEDIUM_RECTANGLE;
            case "FULL_BANNER":
                return AdSize.FULL_BANNER;
            case "LEADERBOARD":
                return AdSize.LEADERBOARD;
            default:
                return AdSize.BANNER;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getInstance returns null before init, so without an SDK no action is sent.
        if (ReaderManagerInstance.getInstance() != null) {
            Action action = new Action(Action.ActionName.ORIENTATION_CHANGED, TAG);
            action.addParam(Action.ActionParam.ORIENTATION, newConfig.orientation);
            // FIT_TO_WIDTH is added only when there is a reader to ask.
            if (mReaderFragment != null) action.addParam(Action.ActionParam.FIT_TO_WIDTH, mReaderFragment.isFitToWidth());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    /** Back first closes what the reader has open (its page browser), which the reader reports. */
    @Override
    public void onBackPressed() {
        // The reader's canGoBack decides; otherwise the default back handling runs.
        if (mReaderFragment != null && mReaderFragment.canGoBack()) mReaderFragment.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (ReaderManagerInstance.getInstance() != null) {
            // Disabled rather than removed, so doPostOnResume can enable it again.
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        }
        // shutdownNow interrupts running tasks and drops queued ones.
        if (scheduleTaskExecutor != null) scheduleTaskExecutor.shutdownNow();
        if (mAdViewTop != null) mAdViewTop.destroy();
        if (mAdViewBottom != null) mAdViewBottom.destroy();
        super.onDestroy();
    }
}
