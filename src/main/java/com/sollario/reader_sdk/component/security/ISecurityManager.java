/*
 * Contract for access checks on publications, editions and pages, offered both as synchronous lock
 * queries and as listener-based checks that report success or a failure reason.
 */
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

public interface ISecurityManager {

    void init();

    boolean hasAccess(final String accessRequired, final String accessId, final String productId);

    void allowEditionAccess(final String editionGuid, final ISecurityCheckListener completeFailedListener);

    void allowPageAccess(final String editionWebcode, final String productId, final String page, final ISecurityCheckListener completeFailedListener);

    /**
     * The int travels with the reason; the implementation in this package ignores it, and its
     * shorter overload passes -1.
     */
    void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason, final int limited, final ISecurityCheckListener returnListener);

    void notifyAccessCheckFailure(final ISecurityCheckListener.ACCESS_RESPONSE reason, final ISecurityCheckListener returnListener);

    boolean isPageLocked(final BaseReaderPage readerPage);

    boolean isEditionLocked(String editionGuid);

    boolean isPublicationLocked(String publicationGuid);

    boolean isLoggedIn();
    boolean hasSubscription();
}
