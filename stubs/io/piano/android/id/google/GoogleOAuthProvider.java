// Stand-in for the Piano ID Google sign-in provider (not served): offered by the hosted widget.
package io.piano.android.id.google;

/**
 * Empty in this stub, unlike the Piano ID SDK, where this class implements the sign-in provider
 * interface.
 */
public class GoogleOAuthProvider {
}
