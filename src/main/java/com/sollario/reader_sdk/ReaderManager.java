/*
 * Central object of the reader SDK: it holds the application and API key, creates each manager
 * lazily on first request, and opens editions in a reader. Every manager getter is synchronized
 * and fills its field once, so all callers share one instance per manager, and managers are given
 * this object to reach the others. Opening goes through a set of loadReader overloads that end
 * either in starting an activity with the edition and options as intent extras or in placing a
 * fragment with the same arguments; failures are logged through reportError and passed to the
 * ReaderLoadListener.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.IEditionManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.encryption.IEncryptionManager;
import com.sollario.reader_sdk.component.encryption.PSEncryptionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.misc.PSClassManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.text_to_speech.PSTTSManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Listeners;

/**
 * The reader SDK, started with the host app's API key: it makes its managers on first use and
 * opens readers. Subclasses supply their own edition and endpoint managers.
 */
public class ReaderManager implements IReaderManager {

    private static final String TAG = "PS_" + "ReaderManager";

    /**
     * Receives the result of startup() through the UI-thread submission.
     */
    public interface StartupListener {
        void startupVerdict(boolean success);
    }

    private final Application mApplication;
    /**
     * Null until startup() receives a non-empty key; a later failed startup keeps the previous
     * key.
     */
    private String mApiKey;
    private IClassManager mClassManager;
    private IConfigManager mConfigManager;
    private IContentManager mContentManager;
    private IEditionManager mEditionManager;
    private IEndpointManager mEndpointManager;
    private ICacheManager mCacheManager;
    private PSBookmarkManager mBookmarkManager;
    private PSTTSManager mTTSManager;
    private PSParserManager mParserManager;
    private PSStylingManager mStylingManager;
    private PSActionManager mActionManager;
    private PSSharingManager mSharingManager;
    private PSCourierManager mCourierManager;
    private IImageManager mImageManager;
    private IEncryptionManager mEncryptionManager;

    public ReaderManager(Application application) {
        mApplication = application;
    }

    /**
     * Logs an error of the SDK with where it came from and what caused it.
     */
    public static void reportError(ContentException exception) {
        // A null exception is ignored; otherwise the exception's text is logged at error level
        // with its internal cause's stack trace.
        if (exception == null) return;
        Log.e(TAG, exception.toString(), exception.getInternalException());
    }

    /**
     * Starts the SDK with the key: an empty key fails. The verdict comes on the main thread.
     */
    void startup(final String apiKey, final StartupListener listener) {
        // TextUtils.isEmpty treats both null and "" as empty, so both fail.
        final boolean started = !TextUtils.isEmpty(apiKey);
        if (started) {
            mApiKey = apiKey;
        }
        // The verdict goes through the thread manager's UI-thread submission in both cases; a null
        // listener simply gets nothing.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if (listener != null) listener.startupVerdict(started);
        });
    }

    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Factory hooks for subclasses: getEditionManager and getEndpointManager call these once, so
     * an override changes which implementation the whole SDK uses.
     */
    public IEditionManager getNewEditionManager(IReaderManager readerManager, Listeners.CompleteFailedListener listener) {
        return new PSEditionManager(readerManager, listener);
    }

    public IEndpointManager getNewEndpointManager(IReaderManager readerManager) {
        return new PSEndpointManager(readerManager);
    }

    @Override
    public Context getApplicationContext() {
        return mApplication;
    }

    @Override
    public ReaderDatabase getDatabase() {
        // Not cached here and not synchronized; the instance comes from ReaderDatabase.getInstance
        // for the application.
        return ReaderDatabase.getInstance(mApplication);
    }

    @Override
    public synchronized IClassManager getClassManager() {
        // Lazy and synchronized on this object, so two threads asking at once still end with one
        // manager; each manager getter below follows the same pattern.
        if (mClassManager == null) mClassManager = new PSClassManager();
        return mClassManager;
    }

    @Override
    public synchronized IConfigManager getConfigManager() {
        if (mConfigManager == null) mConfigManager = new PSConfigManager(this);
        return mConfigManager;
    }

    @Override
    public synchronized IContentManager getContentManager() {
        if (mContentManager == null) mContentManager = new PSContentManager(this);
        return mContentManager;
    }

    @Override
    public synchronized IEditionManager getEditionManager() {
        if (mEditionManager == null) {
            // Created through the overridable factory; its listener only logs, completion at debug
            // level and failure as a reported ContentException.
            mEditionManager = getNewEditionManager(this, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    Log.d(TAG, "edition manager ready");
                }

                @Override
                public void failed() {
                    reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG,
                            new Exception("edition manager could not clear unfinished downloads")));
                }
            });
        }
        return mEditionManager;
    }

    @Override
    public synchronized IEndpointManager getEndpointManager() {
        if (mEndpointManager == null) mEndpointManager = getNewEndpointManager(this);
        return mEndpointManager;
    }

    @Override
    public synchronized ICacheManager getCacheManager() {
        if (mCacheManager == null) mCacheManager = new PSCacheManager(this);
        return mCacheManager;
    }

    @Override
    public synchronized PSBookmarkManager getBookmarkManager() {
        if (mBookmarkManager == null) mBookmarkManager = new PSBookmarkManager(this);
        return mBookmarkManager;
    }

    @Override
    public synchronized PSTTSManager getTTSManager() {
        if (mTTSManager == null) mTTSManager = new PSTTSManager(this);
        return mTTSManager;
    }

    @Override
    public synchronized PSParserManager getParserManager() {
        if (mParserManager == null) mParserManager = new PSParserManager(this);
        return mParserManager;
    }

    /**
     * Not part of IReaderManager, so only reachable through a ReaderManager reference; the same
     * holds for the sharing, courier and image managers.
     */
    public synchronized PSStylingManager getStylingManager() {
        if (mStylingManager == null) mStylingManager = new PSStylingManager(this);
        return mStylingManager;
    }

    @Override
    public synchronized PSActionManager getActionManager() {
        if (mActionManager == null) mActionManager = new PSActionManager(this);
        return mActionManager;
    }

    public synchronized PSSharingManager getSharingManager() {
        if (mSharingManager == null) mSharingManager = new PSSharingManager(this);
        return mSharingManager;
    }

    public synchronized PSCourierManager getCourierManager() {
        if (mCourierManager == null) mCourierManager = new PSCourierManager(this);
        return mCourierManager;
    }

    public synchronized IImageManager getImageManager() {
        if (mImageManager == null) mImageManager = new PSImageManager(this);
        return mImageManager;
    }

    @Override
    public synchronized IEncryptionManager getEncryptionManager() {
        if (mEncryptionManager == null) mEncryptionManager = new PSEncryptionManager(this);
        return mEncryptionManager;
    }

    /**
     * Opens the edition in the options' activity, which gets the edition and the options as
     * extras.
     */
    public void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        try {
            // Checked first, since a null edition or options would otherwise fail inside
            // readerArguments; the thrown exception is caught below like any other failure.
            if (options == null || options.activityClass == null || edition == null) {
                throw new IllegalArgumentException("No reader activity or edition to open");
            }
            Intent intent = new Intent(context, options.activityClass);
            // Same keys as a fragment's arguments, built by readerArguments.
            intent.putExtras(readerArguments(edition, options));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as the Application.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Loaded means the start was requested, not that the reader is on screen.
            if (listener != null) listener.loaded();
        } catch (Throwable t) {
            // Reached through a catch of Throwable, so errors such as ActivityNotFoundException
            // become a failed() call instead of propagating.
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            reportError(exception);
            if (listener != null) listener.failed(exception);
        }
    }

    /**
     * Finds the edition, with its pages of the options' page type, and opens it.
     */
    public void loadReader(final Context context, String editionGuid, final ContentOptions options, final ReaderLoadListener listener) {
        // Null options pass a null page type to the content manager.
        String pageType = options == null ? null : options.pageType;
        getContentManager().getEdition(editionGuid, pageType, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                // Opening is submitted to the UI thread. A delivered collection that is not a
                // ReaderEdition, null included, fails with INVALID_EDITION.
                PSThreadManager.getInstance().submitOnUiThread(() -> {
                    if (content instanceof ReaderEdition) {
                        loadReader(context, (ReaderEdition) content, options, listener);
                    } else if (listener != null) {
                        listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
                    }
                });
            }

            @Override
            public void failed(ContentException e) {
                // Failures are passed on directly, without the UI-thread submission used for
                // delivered content.
                if (listener != null) listener.failed(e);
            }
        });
    }

    /**
     * Opens the edition in the class manager's reader activity, or its reader fragment in the
     * parent.
     */
    public void loadReader(Context context, AppCompatActivity parent, ReaderEdition edition, ReaderLoadListener listener) {
        ContentOptions options = new ContentOptions();
        // All three values come from the class manager; if it has no activity class, the fragment
        // path is taken with its fragment class and layout.
        options.activityClass = getClassManager().getReaderActivityClass();
        options.fragmentClass = getClassManager().getReaderClass();
        options.layoutId = getClassManager().getReaderLayoutId();
        // A null parent leaves no fragment manager, so this only succeeds when an activity class
        // is set.
        loadReader(context, parent, parent == null ? null : parent.getSupportFragmentManager(), edition, options, listener);
    }

    /**
     * Opens the edition in the options' activity or, when there is none, puts the options'
     * fragment into the options' layout of the parent.
     */
    public void loadReader(FragmentActivity context, AppCompatActivity parent, FragmentManager fragmentManager,
                           ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        // The cast to Context selects the private overload; without it this call would resolve to
        // this same method and recurse.
        loadReader((Context) context, parent, fragmentManager, edition, options, listener);
    }

    private void loadReader(Context context, AppCompatActivity parent, FragmentManager fragmentManager,
                            ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        // An activity class takes precedence: the fragment manager and layout are ignored when one
        // is set.
        if (options != null && options.activityClass != null) {
            loadReader(context, edition, options, listener);
            return;
        }
        try {
            // Android never uses 0 as a resource id, so a layout id of 0 stands for no container
            // here.
            if (fragmentManager == null || options == null || options.fragmentClass == null || options.layoutId == 0) {
                throw new IllegalArgumentException("No reader activity, fragment or layout to open the edition in");
            }
            // Class.newInstance needs an accessible no-argument constructor; its absence or a
            // class that is not a Fragment throws and is reported below.
            Fragment fragment = (Fragment) options.fragmentClass.newInstance();
            fragment.setArguments(readerArguments(edition, options));
            // commitAllowingStateLoss lets the change go through even after the host's state was
            // saved, at the cost of the change being lost if that state is restored.
            fragmentManager.beginTransaction().replace(options.layoutId, fragment).commitAllowingStateLoss();
            if (listener != null) listener.loaded();
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            reportError(exception);
            if (listener != null) listener.failed(exception);
        }
    }

    /**
     * Stores the whole edition and options as parcels and also copies the edition id, page id,
     * page number, page type, layout id and loaded-from-reader flag as plain entries. Needs both
     * arguments non-null; on the fragment path a null edition throws inside getId() and is
     * reported as a failure by the caller's catch.
     */
    private static Bundle readerArguments(ReaderEdition edition, ContentOptions options) {
        Bundle args = new Bundle();
        args.putParcelable(ArgDescriptor.ARG_EDITION, edition);
        args.putParcelable(ArgDescriptor.ARG_CONTENT_OPTIONS, options);
        args.putString(ArgDescriptor.ARG_EDITION_ID, edition.getId());
        args.putString(ArgDescriptor.ARG_PAGE_ID, options.pageId);
        args.putInt(ArgDescriptor.ARG_PAGENUM, options.pageNum);
        args.putString(ArgDescriptor.ARG_PAGE_TYPE, options.pageType);
        args.putInt(ArgDescriptor.ARG_LAYOUTID, options.layoutId);
        args.putBoolean(ArgDescriptor.ARG_LOADED_FROM_READER, options.wasLoadedFromReader);
        return args;
    }

    /**
     * Closes a reader screen.
     */
    public void killReader(Activity activity) {
        // Does nothing for null or an activity already finishing, so calling it twice is harmless.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
