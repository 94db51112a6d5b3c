package com.sollario.subscriptionservice.subscription.object;

/** The logged-in user of a service. */
public class SubscriptionUser {
    /**
     * Either field stays null until it is set.
     */
    public String userId;
    public String email;
}
