/*
 * Receives calls from the player's JavaScript through methods exposed to the web view and passes
 * them on to ConnatixPlayer. playerIsRendered runs after a successful render: it marks the player
 * rendered, subscribes the OMID session events and any stored events, and starts an Open
 * Measurement ad session. getPlayerEvent turns each event's name and string content into a
 * PlayerEvent, starts or finishes the ad session for OMID events, and then forwards the event.
 * Both paths share adSessionActive, so a start event does not open a second session while one is
 * marked active.
 */
package com.quadator.connatixplayersdk.internal.managers

import android.webkit.JavascriptInterface
import com.quadator.connatixplayersdk.external.AddFriendlyObstructionListener
import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerEvent
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.models.FriendlyObstruction
import com.quadator.connatixplayersdk.internal.omsdk.OMService
import com.quadator.connatixplayersdk.internal.omsdk.OMServiceListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

internal class WebPlayerInterface(
    private val connatixPlayer: ConnatixPlayer,
    private val openMeasurementService: OMService
) {

    /**
     * Volatile, because JavascriptInterface methods are called on a WebView background thread
     * rather than the main thread.
     */
    @Volatile
    private var adSessionActive = false

    @JavascriptInterface
    fun playerIsRendered(status: String) {
        connatixPlayer.playerRendered = true
        connatixPlayer.listenFor(EventType.OMID_AD_SESSION_START, false)
        connatixPlayer.listenFor(EventType.OMID_AD_SESSION_FINISH, false)
        // Events stored in eventsToListenTo are subscribed now that the player api exists.
        if(connatixPlayer.eventsToListenTo.isNotEmpty()){
            connatixPlayer.eventsToListenTo.forEach {
                connatixPlayer.listenFor(it, false)
            }
        }
        try {
            // Each obstruction is registered on its own. If one fails, that obstruction's
            // listener, if any, gets the error and the loop goes on.
            openMeasurementService.startAdSession(object : OMServiceListener {
                override fun onStartAdSession() {
                    connatixPlayer.friendlyObstructions.forEach { friendlyObstruction ->
                        try {
                            openMeasurementService.addFriendlyObstruction(
                                friendlyObstruction.view,
                                friendlyObstruction.purpose,
                                friendlyObstruction.reason
                            )
                        } catch (e: Exception) {
                            friendlyObstruction.listener?.onException(
                                BaseAPIException.AddFriendlyObstructionError(
                                    "WebPlayerInterface",
                                    e
                                )
                            )
                        }
                    }
                }
            })
            // Set only when startAdSession returns without throwing. A failure is only logged and
            // leaves the flag false.
            adSessionActive = true
        }catch (e: Exception){
            Logger.log(LogLevel.ERROR, "WebPlayerInterface","Failed to start OMID ad session")
        }
    }

    @JavascriptInterface
    fun getPlayerEvent(name: String, content: String) {

        val type = EventType.fromString(name)
        // The literal text "undefined", which JavaScript sends for missing data, becomes a null
        // payload.
        val event = if (content == JS_UNDEFINED) {
            PlayerEvent(
                type = type,
                payload = null
            )
        } else {
            var payload = hashMapOf<String, Any>()

            try {
                // JSONObject is used only as a check that content is a JSON object. For example,
                // '{"a":1}' becomes a map with a = 1.0 through Gson, while "42" throws and becomes
                // {"value": "42"}.
                JSONObject(content)
                payload = Gson().fromJson<HashMap<String, Any>>(
                    content,
                    object : TypeToken<HashMap<String, Any>>() {}.type
                )
            } catch (e: Exception) {
                payload[SINGLE_VALUE_PAYLOAD_KEY] = content
            }

            PlayerEvent(
                type = type,
                payload = payload
            )
        }
        // Skipped when playerIsRendered has already opened a session.
        if(event.type == EventType.OMID_AD_SESSION_START && !adSessionActive){
            try{
                openMeasurementService.startAdSession(object : OMServiceListener {
                    override fun onStartAdSession() {
                        // Add friendly obstruction views here
                        connatixPlayer.friendlyObstructions.forEach { friendlyObstruction ->
                            try{
                                openMeasurementService.addFriendlyObstruction(friendlyObstruction.view, friendlyObstruction.purpose, friendlyObstruction.reason)
                            } catch (e: Exception) {
                                friendlyObstruction.listener?.onException(BaseAPIException.AddFriendlyObstructionError("WebPlayerInterface", e))
                            }
                        }
                    }
                })
                adSessionActive = true
            } catch (e: Exception) {
                Logger.log(LogLevel.ERROR, "WebPlayerInterface","Failed to start OMID ad session")
            }
        }
        if(event.type == EventType.OMID_AD_SESSION_FINISH){
            try{
                // The flag is cleared before finishing, so even if finishing fails, a later start
                // event opens a new session.
                adSessionActive = false
                openMeasurementService.finishAdSession()
            }catch (e: Exception){
                Logger.log(LogLevel.ERROR, "WebPlayerInterface","Failed to finish OMID ad session")
            }
        }
        // Every event is forwarded, including the OMID ones, whatever the session handling above
        // did.
        connatixPlayer.sendNativeEvent(event)
    }

    companion object {
        private const val TAG = "WebPlayerInterface"

        /**
         * Strings matched against, or written into, event payloads.
         */
        private const val JS_UNDEFINED = "undefined"
        private const val SINGLE_VALUE_PAYLOAD_KEY = "value"
    }
}
