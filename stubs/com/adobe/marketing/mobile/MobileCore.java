// Stand-in for the Adobe Experience Platform Mobile SDK (not served). Adobe's servers are not
// rebuilt: the SDK keeps what the app hands it (configuration, push id, tracked states and
// actions, PII) and answers with what it holds. Registering extensions before it has the
// application throws InvalidInitException, as the SDK cannot start without it.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileCore {
    public static Application application;
    public static LoggingMode logLevel;
    public static MobilePrivacyStatus privacyStatus;
    public static final List<Class<? extends Extension>> registeredExtensions = new ArrayList<>();
    public static String appId;
    public static String pushIdentifier;
    /** Each tracked state and action by name, with its context data. */
    public static final Map<String, Map<String, String>> trackedStates = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> trackedActions = new LinkedHashMap<>();
    public static final List<Map<String, String>> collectedPii = new ArrayList<>();

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
    }

    public static void registerExtensions(List<Class<? extends Extension>> extensions, AdobeCallback<?> completionCallback)
            throws InvalidInitException {
        if (application == null) {
            throw new InvalidInitException();
        }
        for (Class<? extends Extension> extension : extensions) {
            if (!registeredExtensions.contains(extension)) {
                registeredExtensions.add(extension);
            }
        }
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void setPushIdentifier(String pushId) {
        pushIdentifier = pushId;
    }

    /**
     * Unlike the SDK, which sends each call, a repeated name here keeps only its latest context
     * data.
     */
    public static void trackState(String state, Map<String, String> contextData) {
        trackedStates.put(state, contextData);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        trackedActions.put(action, contextData);
    }

    public static void collectPii(Map<String, String> data) {
        collectedPii.add(data);
    }
}
