// Stand-in for the Sourcepoint CMP library (not served): what the library tells the app.
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    void onSpFinished(SPConsents consents);

    void onConsentReady(SPConsents consents);

    void onMessageReady(JSONObject message);

    void onError(Throwable error);

    void onNoIntentActivitiesFound(String url);

    /** The user chose an action in a view; the action returned is the one carried out. */
    ConsentAction onAction(View view, ConsentAction consentAction);

    void onUIFinished(View view);

    void onUIReady(View view);

    void onNativeMessageReady(MessageStructure message, NativeMessageController controller);
}
