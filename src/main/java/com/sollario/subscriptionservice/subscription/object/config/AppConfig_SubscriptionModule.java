package com.sollario.subscriptionservice.subscription.object.config;

import java.util.HashMap;

/** The configuration of one subscription service. */
public class AppConfig_SubscriptionModule {
    /** What a login with this service unlocks, keyed by lower-case sku ("app" for the whole app). */
    public HashMap<String, Object> mUnlocks;
    /**
     * Whether logins with this service use a password.
     */
    public boolean mPasswordEnabled;
    /** The server environment to log in against; empty for the default one. */
    public String mEnvironment;
}
