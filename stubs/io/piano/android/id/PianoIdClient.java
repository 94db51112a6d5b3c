// Stand-in for the Piano ID SDK (not served): a client for one application (aid) at one endpoint.
package io.piano.android.id;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PianoIdClient {
    static final String REDIRECT_SCHEME_PREFIX = "piano.id.oauth.";

    final String endpoint;
    final String aid;
    final List<Object> oauthProviders = new ArrayList<>();

    PianoIdClient(String endpoint, String aid) {
        this.endpoint = endpoint;
        this.aid = aid;
    }

    /** Adds a social sign-in provider that the widget offers. */
    public PianoIdClient with(Object oauthProvider) {
        oauthProviders.add(oauthProvider);
        return this;
    }

    public SignInContext signIn() {
        return new SignInContext(this);
    }

    /** The hosted widget page: it signs the user in, then redirects to piano.id.oauth.&lt;aid&gt;://success with the tokens. */
    Uri widgetUri(String widget) {
        return Uri.parse(endpoint).buildUpon().appendEncodedPath("id/")
                .appendQueryParameter("client_id", aid)
                .appendQueryParameter("screen", widget)
                .appendQueryParameter("redirect_uri", REDIRECT_SCHEME_PREFIX + aid + "://success")
                .build();
    }

    public static class SignInContext {
        final PianoIdClient client;
        String widget = "login";

        SignInContext(PianoIdClient client) {
            this.client = client;
        }

        public SignInContext widget(String widget) {
            this.widget = widget;
            return this;
        }
    }
}
