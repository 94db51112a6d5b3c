/*
 * Grants everything. hasAccess returns true, both access checks call success on their listener at
 * once, and every lock query returns false. Meanwhile isLoggedIn and hasSubscription both return
 * false, so callers see open content without a logged-in user or a subscription. Only the failure
 * notification reports anything other than success, and it does so by wrapping the given reason in
 * a ContentException.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class PSSecurityManager extends BaseManager implements ISecurityManager {

    private final static String TAG = "PS_" + "PSSecurityManager";

    public PSSecurityManager(final IReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public void init() {
        //do nothing.
    }

    @Override
    public boolean hasAccess(String accessRequired, String accessId, String productId) {
        //no security checks, access is always granted.
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean hasSubscription() {
        return false;
    }

    /**
     * The listener is called synchronously before this method returns; with a null listener the
     * call does nothing.
     */
    @Override
    public void allowEditionAccess(final String editionGuid, final ISecurityCheckListener completeFailedListener) {
        //no security checks, access is always granted.
        if (completeFailedListener != null) {
            completeFailedListener.success();
        }
    }

    @Override
    public void allowPageAccess(final String editionWebcode, final String productId, final String page, final ISecurityCheckListener completeFailedListener) {
        //no security checks, access is always granted.
        if (completeFailedListener != null) {
            completeFailedListener.success();
        }
    }

    /**
     * The quota is not passed on, so only the reason and the tag reach the listener; a null
     * listener means nothing happens.
     */
    @Override
    public void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason, final int quota, final ISecurityCheckListener returnListener) {
        if (returnListener != null) {
            returnListener.failed(new ContentException(reason,TAG));
        }
    }

    @Override
    public void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason, final ISecurityCheckListener returnListener) {
        // Passes -1 for the count, which the three-argument version never reads.
        notifyAccessCheckFailure(reason, -1, returnListener);
    }

    @Override
    public boolean isPageLocked(final BaseReaderPage readerPage) {
        return false;
    }

    @Override
    public boolean isEditionLocked(final String editionGuid) {
        return false;
    }

    @Override
    public boolean isPublicationLocked(final String publicationGuid) {
        return false;
    }
}
