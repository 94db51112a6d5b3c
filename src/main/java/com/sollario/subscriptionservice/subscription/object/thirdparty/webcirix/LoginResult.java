package com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix;

import java.io.Serializable;

/** A WebCirix login, as an earlier version of the app kept it in a file. */
public class LoginResult implements Serializable {
    /**
     * The id is fixed so that the old saved files still deserialise.
     */
    private static final long serialVersionUID = 1L;
}
