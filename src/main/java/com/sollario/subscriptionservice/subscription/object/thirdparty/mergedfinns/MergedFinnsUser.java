package com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns;

import java.io.Serializable;

/**
 * Serializable so that it can be saved inside a MergedFinnsResponse.
 */
public class MergedFinnsUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String alias;
    public String email;
    public String firstName;
    public String lastName;
}
