// Stand-in for the Dotmetrics analytics SDK (not served). Its server is not rebuilt: it keeps what
// the app hands it.
package dotmetrics.analytics;

import android.app.Application;

public final class Dotmetrics {
    /** The application that init was given. */
    public static Application application;
    /** The endpoint that measurements go to, once the app has switched it. */
    public static String endpoint;

    public static void init(Application app) {
        application = app;
    }

    public static void switchToNewEndpointWithApiKey(String newEndpoint, Application app) {
        application = app;
        endpoint = newEndpoint;
    }
}
