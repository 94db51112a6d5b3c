package com.sollario.subscriptionservice.subscription.object;

import java.io.Serializable;

/** What a service keeps of a login; each service that has one extends it. */
public class LoginResponse implements Serializable {
}
