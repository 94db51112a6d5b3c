package com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns;

import com.sollario.subscriptionservice.subscription.object.LoginResponse;

import java.util.ArrayList;

import org.json.JSONArray;

/** A login at the Merged Finns server, kept in a file between runs. */
public class MergedFinnsResponse extends LoginResponse {
    /**
     * The id is fixed so the saved file still reads after fields are added.
     */
    private static final long serialVersionUID = 1L;

    public ArrayList<String> mPublications;
    public ArrayList<String> mEditions;
    public ArrayList<String> unlocks;
    public ArrayList<String> products;
    public MergedFinnsUser user;
    public String accessToken;
    public String refreshToken;
    public String loginType;
    public String error;
    public String userId;
    public String paywayId;
    /** When the access token expires, in milliseconds since the epoch. */
    public long expiresIn;
    /** The server's lists, as read; not kept in the file. */
    public transient JSONArray publicationsObj;
    public transient JSONArray editionsObj;
}
