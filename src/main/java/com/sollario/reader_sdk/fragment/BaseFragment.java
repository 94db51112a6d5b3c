package com.sollario.reader_sdk.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.listener.ActivityInterface;
import com.sollario.reader_sdk.component.listener.FragmentInterface;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;

/**
 * Base Fragment that checks the reader manager is alive on onCreate and onResume and then calls doPostOnCreate and doOnPostResume.
 */
public abstract class BaseFragment extends Fragment implements ActivityInterface {
    private static final String TAG = "PS_BaseFragment";
    protected ViewGroup mRootView;
    protected ViewGroup mParentContainer;
    protected Typeface  mPrimaryFont;
    protected Typeface  mSecondaryFont;
    protected Handler mHandler;
    protected Handler mUIHandler;
    protected boolean   mIsFirstLoad = true;
    protected boolean mOnCreateViewCalled = false;
    protected int       mCurrentOrientation = 0;
    protected int       mPreviousOrientation = 0;
    protected FragmentInterface mFragmentInterface;

    public BaseFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This handler is bound to the creating thread's looper, which is the main thread in
        // normal use. mUIHandler is always bound to the main looper.
        mHandler = new Handler();
        mUIHandler = new Handler(Looper.getMainLooper());
        mCurrentOrientation = getResources().getConfiguration().orientation;

        try {
            if (getActivity() != null && getActivity().getApplication() != null) {
                // The startup check finishes through a callback, so doPostOnCreate, and with it
                // setupArguments and the fonts, may run after onCreate has returned. Code must not
                // assume the fonts are set when onCreateView runs.
                ReaderManagerInstance.checkReaderManagerAlive(getActivity().getApplication(), new ReaderManager.StartupListener() {
                    @Override
                    public void startupVerdict(boolean startupSuccess) {
                        try {
                            if (startupSuccess) {
                                doPostOnCreate(startupSuccess);
                            } else {
                                onReaderManagerMissing();
                            }
                        } catch (Throwable throwable) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
                        }
                    }
                });
            } else {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(new Exception("InternalError - Activity or application is null in onCreate of " + this.getClass().getSimpleName()));
                ReaderManager.reportError(ce);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        // super.onCreate is called last, after the handlers and the startup check are in place,
        // and it still runs even if that check fails.
        super.onCreate(savedInstanceState);
    }

    protected void doPostOnCreate(boolean startupSuccess){
        try{
            // Arguments are applied only after the reader manager is confirmed alive, so
            // subclasses can use it inside setupArguments.
            setupArguments(getArguments()); // runs once the reader manager is confirmed alive
            mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
            mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    protected void onReaderManagerMissing() {
        try {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof BaseActivity) {
                ((BaseActivity) fragmentActivity).onReaderManagerMissing();
            }
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        mParentContainer = parent;
        // Inflation happens outside the try block, so a bad layout id still throws out of
        // onCreateView. mOnCreateViewCalled is set only if setupViews finishes.
        mRootView = (ViewGroup) inflater.inflate(getLayout(), parent, false);
        try {
            setupViews(mRootView);
            mOnCreateViewCalled = true;
        }catch (Throwable throwable){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
        }
        return mRootView;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            try {
                // A restored fragment takes its saved first-load flag rather than the default
                // true. A missing key reads as false.
                mIsFirstLoad = savedInstanceState.getBoolean("firstload");
            }catch (Throwable throwable){
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
            }
        }
    }

    @Override
    public void onResume() {
        try {
            if (getActivity() != null && getActivity().getApplication() != null) {
                ReaderManagerInstance.checkReaderManagerAlive(getActivity().getApplication(), new ReaderManager.StartupListener() {
                    @Override
                    public void startupVerdict(boolean startupSuccess) {
                        try {
                            if (startupSuccess) {
                                // This runs on every resume that passes the check, including the
                                // first one, so setupComponents must be safe to repeat.
                                doOnPostResume(startupSuccess);
                            } else {
                                onReaderManagerMissing();
                            }
                        } catch (Throwable throwable) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
                        }
                    }
                });
            } else {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(new Exception("InternalError - Activity or application is null in onResume of " + this.getClass().getSimpleName()));
                ReaderManager.reportError(ce);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        super.onResume();
    }

    protected void doOnPostResume(boolean startupSuccess){
        try{
            setupComponents(); // runs on every resume once the reader manager is confirmed alive
        }catch (Throwable t){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            if(mCurrentOrientation != newConfig.orientation) {
                // The previous orientation changes only on a real change, so repeated events with
                // the same orientation do not wipe it.
                mPreviousOrientation = mCurrentOrientation;
                mCurrentOrientation = newConfig.orientation;
            }
        }catch (Exception e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstload", mIsFirstLoad);
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before the superclass call, so anything triggered during teardown
        // already sees that there is no view.
        mOnCreateViewCalled = false;
        super.onDestroyView();
        mRootView = null;
        mParentContainer = null;
    }

    @Override
    public void onDestroy() {
        // The handlers are not drained. After this, showHideView calls made off the UI thread are
        // silently dropped, because mUIHandler is null.
        mHandler = null;
        mUIHandler = null;
        super.onDestroy();
    }

    /**
     * Display a toast on the screen with the given message and duration.
     *
     * @param message             Message to display on the toast.
     * @param duration            length to display the toast on the screen. Use Toast.LENGTH_SHORT/Toast.LENGTH_LONG
     */
    public void displayToast(String message, int duration){
        try {
            if(usable() && !TextUtils.isEmpty(message)) {
                PSUtils.displayToast(getActivity(), message, duration);
            }
        }catch (Throwable throwable){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, throwable));
        }
    }

    /**
     * Called once the reader manager is confirmed alive after onCreate.
     * @param args - The arguments passed to create the class
     */
    public void setupArguments(Bundle args){

    }

    /**
     * Called on each resume once the reader manager is confirmed alive.
     */
    public void setupComponents(){

    }

    /**
     * Called from onCreateView once the root view has been inflated.
     * @param v the root view for the fragment.
     */
    public void setupViews(View v){

    }

    /**
     * Checks if the current instance has been marked as "First Load" or if it has not been created and recreated
     * @return true - The fragment is new or false the fragment has previously been created.
     */
    public boolean isFirstLoad(){
        return mIsFirstLoad;
    }

    /**
     * Force the FirstLoad state for the Fragment.
     */
    public void resetFirstLoad(){
        mIsFirstLoad = true;
    }

    /**
     * Display a toast on the screen with the given message for a short duration.
     *
     * @param message             Message to display on the toast.
     */
    public void displayToast(String message){
        displayToast(message, Toast.LENGTH_SHORT);
    }

    public void displayUnknownErrorToast(){
        displayToast(getString(R.string.error_unknown));
    }

    /**
     * @return the handler belonging to this class which is created on the onCreate method..
     */
    public Handler getHandler() {
        return mHandler;
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    public abstract int getLayout();

    /**
     * checks if the current view is valid
     *
     * @return true - it is valid, false - if the activity is currently finishing or not attached to an activity (which will cause
     * a runtime exception if trying to get resources from context)
     */
    public boolean usable() {
        // isStateSaved is included so that no argument or fragment change is attempted once state
        // is saved; doing so would throw IllegalStateException.
        return isAdded() && getActivity() != null && !isRemoving() && !isStateSaved();
    }


    /**
     * checks if the current view is valid and is in the resumed state
     *
     * @return true - it is valid, false - if the activity is currently finishing or not attached to an activity (which will cause
     * a runtime exception if trying to get resources from context) or is not resumed
     */
    public boolean usableAndResumed() {
        return usable() && isResumed();
    }

    /**
     * Display the given view with the given visibility if it is not already set.
     * @param v          The View to set the visibility to
     * @param visibility - the visibility to set the view to ( see View.VISIBLE, View.INVISIBLE, View.GONE)
     */
    public void showHideView(final View v, final int visibility) {
        try{
            if (PSThreadManager.isOnUiThread()) {
                // The visibility is set only when it differs, which avoids needless layout passes.
                if (v != null && v.getVisibility() != visibility) {
                    v.setVisibility(visibility);
                }
            } else {
                if(mUIHandler != null) {
                    // Calls made off the UI thread re-post themselves to the main looper, then run
                    // the same check there.
                    mUIHandler.post(() -> showHideView(v, visibility));
                }
            }
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * Reports the given content exception and, in debug builds, logs it and shows it as a toast.
     */
    public void onContentException(final ContentException ce) {
        Throwable internalException = ce.getInternalException();
        if(internalException != null) {
            ContentException reported = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            reported.setInternalException(internalException);
            ReaderManager.reportError(reported);
        }
        try {
            if (PSUtils.isDebug()) {
                String errorMessage = null;
                BaseError error = ce.getError();
                // In debug builds the message comes from the internal exception only when the
                // reason is EXCEPTION. Otherwise, or when that message is null, the reason's name
                // is used.
                if (error == ContentException.Reason.EXCEPTION && internalException != null) {
                    errorMessage  = internalException.getMessage();
                }
                if(errorMessage == null){
                    // error is not null-checked, so a ContentException without an error throws
                    // here, and the catch below reports it.
                    errorMessage = error.name();
                }
                String toastText = "Source: " + ce.getSource() + System.lineSeparator() + errorMessage;
                Log.w(TAG, toastText);
                if(internalException != null) {
                    ContentException reported = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    reported.setInternalException(internalException);
                    ReaderManager.reportError(reported);
                }
                if (usable()) {
                    PSUtils.displayToast(getActivity(), toastText);
                }
            }
        }catch (Throwable throwable){
            ContentException reported = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            reported.setInternalException(throwable);
            ReaderManager.reportError(reported);
        }
    }

    public FragmentInterface getFragmentInterface() {
        return mFragmentInterface;
    }

    @Override
    public void setFragmentInterface(final FragmentInterface fragmentInterface) {
        mFragmentInterface = fragmentInterface;
    }
}
