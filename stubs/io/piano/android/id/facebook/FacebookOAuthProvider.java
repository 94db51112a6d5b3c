// Stand-in for the Piano ID Facebook sign-in provider (not served): offered by the hosted widget.
package io.piano.android.id.facebook;

/**
 * Empty in this stub, unlike the Piano ID SDK, where this class implements the sign-in provider
 * interface.
 */
public class FacebookOAuthProvider {
}
