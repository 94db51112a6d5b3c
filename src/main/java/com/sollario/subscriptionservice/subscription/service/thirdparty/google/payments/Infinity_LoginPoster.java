package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

import android.text.TextUtils;

import com.sollario.subscriptionsdk.managers.login.PS_LoginPoster;

import java.util.HashMap;

/** The login form of an Infinity server: the user's credentials (a third one where it asks for one) and the app. */
public class Infinity_LoginPoster extends PS_LoginPoster {

    public Infinity_LoginPoster(String url, String user, String password, String thirdCredential, String appPackage,
                                String extra, HttpRetrieverListener listener) {
        super(url, fields(user, password, thirdCredential, appPackage, extra), listener);
    }

    private static HashMap<String, String> fields(String user, String password, String thirdCredential, String appPackage, String extra) {
        HashMap<String, String> fields = new HashMap<>();
        // A null user or password is sent as an empty field, so both keys are always posted.
        fields.put("username", user != null ? user : "");
        fields.put("password", password != null ? password : "");
        // appPackage is not defaulted, unlike user and password.
        fields.put("bundle", appPackage);
        // Optional fields are left out when they are null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(thirdCredential)) {
            fields.put("thirdCredential", thirdCredential);
        }
        if (!TextUtils.isEmpty(extra)) {
            fields.put("extra", extra);
        }
        return fields;
    }
}
