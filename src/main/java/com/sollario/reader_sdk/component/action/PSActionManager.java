package com.sollario.reader_sdk.component.action;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.reader.PSReader;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each action to every enabled observer, in the order they were added, on the main thread;
 * first the reader on screen gives an action that comes without params its current page's.
 * A disabled observer stays registered but hears nothing until it is enabled again; a reader that
 * comes on screen disables the readers under it.
 */
public class PSActionManager extends BaseManager {
    private static final String TAG = "PS_" + "PSActionManager";

    /**
     * A linked map keeps the order observers were added. The value is whether the observer is
     * enabled. Adding an observer again keeps its place and enables it.
     */
    private final Map<IActionListener, Boolean> mObservers = new LinkedHashMap<>();

    public PSActionManager(IReaderManager readerManager) {
        super(readerManager);
    }

    public void addObserver(IActionListener observer) {
        // Null observers are ignored, so notify never meets one.
        if (observer == null) return;
        synchronized (mObservers) {
            mObservers.put(observer, true);
        }
    }

    public void removeObserver(IActionListener observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void enableObserver(IActionListener observer) {
        setEnabled(observer, true);
    }

    public void disableObserver(IActionListener observer) {
        setEnabled(observer, false);
    }

    /** Only this reader, the one on screen, acts on reader actions until another reader is. */
    public void enableOnlyReader(PSReader<?> reader) {
        synchronized (mObservers) {
            for (Map.Entry<IActionListener, Boolean> entry : mObservers.entrySet()) {
                // Only readers are switched, compared by identity; other observers keep their
                // state.
                if (entry.getKey() instanceof PSReader) entry.setValue(entry.getKey() == reader);
            }
        }
    }

    private void setEnabled(IActionListener observer, boolean enabled) {
        synchronized (mObservers) {
            // Enabling or disabling an observer that is not registered does not register it.
            if (mObservers.containsKey(observer)) {
                mObservers.put(observer, enabled);
            }
        }
    }

    public void notify(final Action action) {
        if (action == null) return;
        // Off the main thread the call is reposted and returns at once, so observers run later
        // than the caller.
        if (!PSThreadManager.isOnUiThread()) {
            PSThreadManager.getInstance().submitOnUiThread(() -> notify(action));
            return;
        }
        // The enabled observers are copied under the lock. An observer may then add or remove
        // observers while it handles the action without changing this round.
        List<IActionListener> observers = new ArrayList<>();
        synchronized (mObservers) {
            for (Map.Entry<IActionListener, Boolean> entry : mObservers.entrySet()) {
                if (entry.getValue()) observers.add(entry.getKey());
            }
        }
        // This runs in a loop of its own, so every observer sees the reader's page params, even
        // one added before the reader.
        for (IActionListener observer : observers) {
            if (observer instanceof PSReader) ((PSReader<?>) observer).addCurrentPageParams(action);
        }
        for (IActionListener observer : observers) {
            try {
                // Every enabled observer hears the action, even after an earlier one returned
                // true.
                observer.handleAction(action);
            } catch (Throwable t) {
                // One failing observer does not stop the ones after it.
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        }
    }

    /**
     * Tells the reader that the action can't be done here.
     */
    public void handleNotSupported(AppCompatActivity activity, Action action) {
        if (activity != null && action != null) {
            PSUtils.displayToast(activity, activity.getString(R.string.action_not_supported));
        }
    }
}
