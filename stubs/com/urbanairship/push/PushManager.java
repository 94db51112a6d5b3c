// Stand-in for the Airship SDK (not served): its push manager, which keeps the notification
// setting, the push token and the messages it is handed.
package com.urbanairship.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushManager {
    /** The data of each message handed to Airship, in order. */
    public final List<Map<String, String>> receivedMessages = new ArrayList<>();
    public boolean userNotificationsEnabled;
    public String pushToken;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
