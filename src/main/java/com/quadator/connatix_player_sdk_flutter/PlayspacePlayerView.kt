/*
 * Connects a Flutter platform view to a native story player, with one instance per embedded view.
 * Each instance opens its own method channel, turns incoming Dart calls into calls on the player,
 * and sends player events back to Dart over the same channel. Argument types are checked with safe
 * casts, and a mismatch is answered with one shared invalid-arguments error. Calls that finish
 * asynchronously hand the Flutter result to a listener, so the reply comes when the player calls
 * back. dispose stops the player and detaches the channel handler, after which no further calls
 * reach this instance.
 */
package com.quadator.connatix_player_sdk_flutter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.ConnatixPlayerListener
import com.quadator.connatixplayersdk.external.DisableAdvertisingListener
import com.quadator.connatixplayersdk.external.EnableAdvertisingListener
import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.GetLayoutListener
import com.quadator.connatixplayersdk.external.GetQualityListener
import com.quadator.connatixplayersdk.external.PlayerEvent
import com.quadator.connatixplayersdk.external.PlayspaceAPIException
import com.quadator.connatixplayersdk.external.PlayspaceConfig
import com.quadator.connatixplayersdk.external.PlayspacePlayer
import com.quadator.connatixplayersdk.external.StoryLayout
import com.quadator.connatixplayersdk.external.VideoQuality
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject

/**
 * Plays three roles at once: it is the platform view that Flutter embeds, the handler for calls on
 * its channel, and the listener that the player reports events to.
 */
internal class PlayspacePlayerView(context: Context, viewId: Int, binaryMessenger: BinaryMessenger) : PlatformView, MethodChannel.MethodCallHandler, ConnatixPlayerListener {
    /**
     * Created in init with this object as its listener, and returned directly from getView, so the
     * player is itself the Android view on screen.
     */
    private val playspacePlayer: PlayspacePlayer
    /**
     * Channel scoped to one view id, and used both to receive Dart calls and to push events
     * through invokeMethod.
     */
    private val methodChannel: MethodChannel

    init {
        // Appending the view id keeps several embedded players from sharing a channel; for view id
        // 3, the name is the prefix followed by "_3", which the Dart side has to build the same
        // way.
        this.methodChannel = MethodChannel(binaryMessenger, "${PLAYSPACE_VIEW_TYPE_ID}_$viewId")
        // From here until dispose clears it, every call on this channel is routed to onMethodCall.
        this.methodChannel.setMethodCallHandler(this)

        // Passing this object as the listener means that player events reach receivedConnatixEvent
        // and are forwarded on this view's channel.
        playspacePlayer = PlayspacePlayer(context, this)
    }

    /**
     * The return type is View, so the player instance is a View subclass and needs no wrapper.
     */
    override fun getView(): View {
        return playspacePlayer
    }

    /**
     * Stops playback first and then removes the handler, so Dart calls made after disposal are no
     * longer dispatched to a stopped player.
     */
    override fun dispose() {
        stopPlayer()
        this.methodChannel.setMethodCallHandler(null)
    }

    /**
     * Every branch must answer result exactly once. It either replies directly or passes result to
     * a helper that replies or hands it on to a player listener. Unknown method names get
     * notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_SET_PLAYSPACE_CONFIG -> {
                // The safe cast yields null both when the argument is missing and when it is not a
                // String, so either case ends in the invalid-arguments error rather than a
                // ClassCastException.
                val config = call.arguments as? String
                if (config != null) {
                    setPlayspaceConfig(config, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_STOP_PLAYER -> {
                // stopPlayer takes no listener, so success is sent as soon as the call returns.
                stopPlayer()
                result.success(null)
            }
            METHOD_PLAY -> this.play(result)
            METHOD_PAUSE -> this.pause(result)
            METHOD_SET_VOLUME -> {
                // Under the standard codec a Dart double arrives as Double and a Dart int as
                // Integer, so a call with 1 fails this cast, while a call with 1.0 passes.
                val value = call.arguments as? Double
                if (value != null) {
                    this.setVolume(value, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_SET_QUALITY -> {
                // Dart ints that fit in 32 bits decode as Integer and pass this cast; larger
                // values decode as Long and fall through to the error.
                val qualityValue = call.arguments as? Int
                if (qualityValue != null) {
                    this.setQuality(qualityValue, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_GET_QUALITY -> this.getQuality(result)
            METHOD_DISABLE_ADVERTISING -> this.disableAdvertising(result)
            METHOD_ENABLE_ADVERTISING -> this.enableAdvertising(result)
            METHOD_SET_MACROS -> {
                val macros = call.arguments as? String
                if (macros != null) {
                    this.setMacros(macros, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_SET_PRE_ROLL_BREAK -> {
                val seconds = call.arguments as? Int
                if(seconds != null) {
                    this.setPreRollBreak(seconds, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_SET_POST_ROLL_BREAK -> {
                val seconds = call.arguments as? Int
                if(seconds != null) {
                    this.setPostRollBreak(seconds, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_GET_STORY_POSITION -> this.getStoryPosition(result)
            METHOD_SET_STORY_POSITION -> {
                val position = call.arguments as? Int
                if(position != null) {
                    this.setStoryPosition(position, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_GET_STORY_ID -> getStoryId(result)
            METHOD_GET_STORY_TIMELINE -> getStoryTimeline(result)
            METHOD_GET_LAYOUT -> this.getLayout(result)
            METHOD_SET_LAYOUT -> {
                val layoutTypeValue = call.arguments as? Int
                if (layoutTypeValue != null) {
                    this.setLayout(layoutTypeValue, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_SET_CTA_LABEL -> {
                // Expects a positional list of [slide index, label text]. If either item has the
                // wrong type, its cast gives null and the error branch is taken.
                val arguments = call.arguments as? ArrayList<*>
                val ctaLabelSlide = arguments?.get(0) as? Int
                val ctaLabelText = arguments?.get(1) as? String

                if (ctaLabelSlide != null && ctaLabelText != null) {
                    this.setCtaLabel(ctaLabelSlide, ctaLabelText, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_GET_STORY_METADATA -> this.getStoryMetadata(result)
            METHOD_LISTEN_FOR -> {
                // Expects a positional list of [event name, listen-once flag], checked the same
                // way as the call-to-action arguments.
                val arguments = call.arguments as? ArrayList<*>
                val eventName = arguments?.get(0) as? String
                val listenOnce = arguments?.get(1) as? Boolean

                if (eventName != null && listenOnce != null) {
                    listenFor(eventName, listenOnce, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_LISTEN_FOR_MORE -> {
                val arguments = call.arguments as? ArrayList<*>
                if (arguments != null) {
                    // Each element is converted to an event type inside listenForMore, which
                    // reports names that don't match any event type.
                    this.listenForMore(arguments as List<String>, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_LISTEN_FOR_ALL_EVENTS -> {
                // No listener is involved, so the reply is sent right after registration.
                listenForAllEvents()
                result.success(null)
            }
            METHOD_REMOVE -> {
                val eventName = call.arguments as? String
                if (eventName != null) {
                    remove(eventName, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_REMOVE_ALL_EVENTS -> {
                removeAllEvents()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onConnectionChange(isConnected: Boolean) {
        // Not needed for Flutter
    }

    /**
     * invokeMethod has to run on the main thread. Posting to the main looper makes the send
     * correct whatever thread the player calls back on.
     */
    override fun receivedConnatixEvent(event: PlayerEvent) {
        Handler(Looper.getMainLooper()).post {
            // The map has a single entry: the key is the event type's value and the value is the
            // payload. For example, a type whose value is "v" with no payload is sent as {"v":
            // null}.
            val data: HashMap<String, Any?> = HashMap()
            val eventTypeValue = event.type.value
            // Both branches store the key, so Dart is told about an event even when it carries no
            // payload.
            if (event.payload != null) {
                data[eventTypeValue] = event.payload
            } else {
                data[eventTypeValue] = null
            }
            methodChannel.invokeMethod(METHOD_ON_PLAYER_EVENT, data)
        }
    }

    override fun receivedHTMLString(html: String) {
        // Not needed for Flutter
    }

    /**
     * Decodes the JSON text into a PlayspaceConfig and applies it. Any exception, such as
     * malformed JSON or a field that fails to decode, is returned with its message. Success is
     * sent once setConfig returns.
     */
    private fun setPlayspaceConfig(config: String, result: MethodChannel.Result) {
        try {
            // A fresh Json instance is built on each call, with its options set by
            // playspaceConfigJsonBuilder.
            val playspaceConfigJsonParser = Json {
                playspaceConfigJsonBuilder()
            }
            val playspaceConfig = playspaceConfigJsonParser.decodeFromString<PlayspaceConfig>(config)
            playspacePlayer.setConfig(playspaceConfig)
            result.success(null)
        } catch (exception: Exception) {
            result.error(ERROR_CODE_EMPTY, exception.message, null)
        }
    }

    private fun stopPlayer() {
        playspacePlayer.stopPlayer()
    }

    private fun play(result: MethodChannel.Result) {
        // Nothing in this method replies. The answer depends entirely on the listener built around
        // result.
        playspacePlayer.play(playListener(result));

    }

    private fun pause(result: MethodChannel.Result) {
        playspacePlayer.pause(pauseListener(result));
    }

    private fun setVolume(volume: Double, result: MethodChannel.Result) {
        // The Dart double is narrowed to Float, for example 0.5 becomes 0.5f. No range is enforced
        // here, so limits are left to the player.
        playspacePlayer.setVolume(volume.toFloat(), setVolumeListener(result));
    }

    /**
     * An int that fromInt can't map raises NoSuchElementException, and the number is reported as a
     * pixel height. For example, 1080 yields "Error setting video quality to 1080p. Resolution not
     * supported". Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    private fun setQuality(videoQualityValue: Int, result: MethodChannel.Result) {
        try {
            val videoQuality = VideoQuality.fromInt(videoQualityValue)
            playspacePlayer.setQuality(videoQuality, setQualityListener(result));
        } catch (e: NoSuchElementException){
            val errorMsg = String.format(Locale.ENGLISH,"Error setting video quality to %dp. Resolution not supported", videoQualityValue)
            result.error(ERROR_CODE_EMPTY, errorMsg, null)
        }
    }

    private fun getQuality(result: MethodChannel.Result) {
        // Answers with the quality's int value, and passes any API exception back with its
        // message.
        playspacePlayer.getQuality(object: GetQualityListener {
            override fun onResult(videoQuality: VideoQuality) {
                result.success(videoQuality.value)
            }

            override fun onException(exception: BaseAPIException) {
                result.error(ERROR_CODE_EMPTY, exception.message, null)
            }
        })
    }

    private fun disableAdvertising(result: MethodChannel.Result) {
        // A failure reported by the player becomes an error reply carrying the exception message
        // under the shared code.
        playspacePlayer.disableAdvertising(object: DisableAdvertisingListener {
            override fun onException(exception: BaseAPIException) {
                result.error(ERROR_CODE_EMPTY, exception.message, null)
            }
        })
    }

    private fun enableAdvertising(result: MethodChannel.Result) {
        playspacePlayer.enableAdvertising(object: EnableAdvertisingListener {
            override fun onException(exception: BaseAPIException) {
                result.error(ERROR_CODE_EMPTY, exception.message, null)
            }
        })
    }

    /**
     * JSONObject throws JSONException for text that is not valid JSON, and also for valid JSON
     * that is not an object, such as "[1]". Both cases get the same fixed message.
     */
    private fun setMacros(macrosJsonString: String, result: MethodChannel.Result) {
        try {
            val macros = JSONObject(macrosJsonString)
            playspacePlayer.setMacros(macros, setMacrosListener((result)))
        } catch (e: JSONException) {
            result.error(ERROR_CODE_EMPTY, "Could not cast String to JSONObject", null)
        }
    }

    private fun setPreRollBreak(seconds: Int, result: MethodChannel.Result) {
        // The seconds value is passed on unchecked, and the reply comes from the listener.
        playspacePlayer.setPreRollBreak(seconds, setPreRollBreakListener((result)))

    }

    /**
     * Mirrors the pre-roll call: the value is unchecked and the reply comes from the listener.
     */
    private fun setPostRollBreak(seconds: Int, result: MethodChannel.Result) {
        playspacePlayer.setPostRollBreak(seconds, setPostRollBreakListener((result)))
    }

    private fun getStoryPosition(result: MethodChannel.Result) {
        playspacePlayer.getStoryPosition(getStoryPositionListener(result))
    }

    /**
     * The position is forwarded as given, and the reply comes from the listener wrapping result.
     */
    private fun setStoryPosition(storyId: Int, result: MethodChannel.Result) {
        playspacePlayer.setStoryPosition(storyId, setStoryPositionListener(result))
    }

    private fun getStoryId(result: MethodChannel.Result) {
        playspacePlayer.getStoryId(getStoryIdListener(result))
    }

    private fun getStoryTimeline(result: MethodChannel.Result) {
        playspacePlayer.getStoryTimeline(getStoryTimelineListener(result))
    }

    private fun getLayout(result: MethodChannel.Result) {
        // This listener's failure callback receives a PlayspaceAPIException, unlike the quality
        // listener, and its message is passed back in the same way.
        playspacePlayer.getLayout(object: GetLayoutListener {
            override fun onResult(layout: StoryLayout) {
                result.success(layout.value)
            }

            override fun onException(exception: PlayspaceAPIException) {
                result.error(ERROR_CODE_EMPTY, exception.message, null)
            }
        })
    }

    /**
     * fromInt rejects values it can't map with NoSuchElementException. For example, 2 yields
     * "Error setting layout to 2. Must be either 0 (Portrait) or 1 (Landscape)".
     */
    private fun setLayout(layoutTypeValue: Int, result: MethodChannel.Result) {
        try {
            val layoutType = StoryLayout.fromInt(layoutTypeValue)
            playspacePlayer.setLayout(layoutType, setLayoutListener(result))
        } catch (e: NoSuchElementException){
            val errorMsg = String.format(Locale.ENGLISH, "Error setting layout to %d. Must be either 0 (Portrait) or 1 (Landscape)", layoutTypeValue)
            result.error( ERROR_CODE_EMPTY, errorMsg, null)
        }
    }

    /**
     * The slide index and label are forwarded unchecked, and the listener replies.
     */
    private fun setCtaLabel(slideIndex: Int, label: String, result: MethodChannel.Result) {
        playspacePlayer.setCtaLabel(slideIndex, label, setCtaLabelListener(result))
    }

    private fun getStoryMetadata(result: MethodChannel.Result) {
        playspacePlayer.getStoryMetadata(getStoryMetadataListener(result))
    }

    /**
     * fromString throws NoSuchElementException for a name with no matching event type, and that
     * exception's message is sent back. Otherwise the listen-once flag is passed through unchanged
     * and success is sent straight away.
     */
    private fun listenFor(eventType: String, listenOnce: Boolean, result: MethodChannel.Result) {
        try {
            val event: EventType = EventType.fromString(eventType)
            playspacePlayer.listenFor(event, listenOnce)
            result.success(null)
        } catch (e: NoSuchElementException) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    /**
     * Converts every name before registering anything. For ["a", "bad", "c"], "a" converts, the
     * loop stops at "bad", and listenForMore is never called, so nothing from the list is
     * registered. Any exception from conversion is caught here, not only NoSuchElementException.
     */
    private fun listenForMore(eventTypeList: List<String>, result: MethodChannel.Result) {
        val eventList: MutableList<EventType> = mutableListOf()
        eventTypeList.forEach { eventType ->
            try {
                val event: EventType = EventType.fromString(eventType)
                eventList.add(event)
            } catch (e: Exception) {
                result.error(ERROR_CODE_EMPTY, e.message, null)
                // forEach is inline, so this return leaves listenForMore itself. That skips the
                // success reply, which keeps result from being answered twice.
                return
            }
        }
        playspacePlayer.listenForMore(eventList)
        result.success(null)
    }

    private fun listenForAllEvents() {
        // Sends no reply itself; the onMethodCall branch sends success after this returns.
        playspacePlayer.listenForAllEvents()
    }

    /**
     * Uses the same name lookup and error reporting as listenFor, and replies success once the
     * player has removed the event.
     */
    private fun remove(eventType: String, result: MethodChannel.Result) {
        try {
            val event: EventType = EventType.fromString(eventType)
            playspacePlayer.remove(event)
            result.success(null)
        } catch (e: NoSuchElementException) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    private fun removeAllEvents() {
        // Sends no reply itself; onMethodCall answers success after it returns.
        playspacePlayer.removeAllEvents()
    }

    /**
     * The method names must match the strings the Dart side sends, because onMethodCall compares
     * them exactly.
     */
    companion object {
        /**
         * Prefix for each view's channel name, to which "_" and the view id are appended.
         */
        private const val PLAYSPACE_VIEW_TYPE_ID = "com.quadator.connatix_player_sdk_flutter/playspace_player"

        /**
         * Every error reply uses this one code, so the Dart side can tell failures apart only by
         * their messages.
         */
        private const val ERROR_CODE_EMPTY = ""
        private const val ERROR_INVALID_ARGUMENTS = "Invalid arguments for method call"

        /**
         * The only method invoked toward Dart. It carries the single-entry event map.
         */
        private const val METHOD_ON_PLAYER_EVENT = "onPlayerEvent"
        private const val METHOD_SET_PLAYSPACE_CONFIG = "setPlayspaceConfig"
        private const val METHOD_STOP_PLAYER = "stopPlayer"
        private const val METHOD_PLAY = "play"
        private const val METHOD_PAUSE = "pause"
        private const val METHOD_SET_VOLUME = "setVolume"
        private const val METHOD_SET_QUALITY = "setQuality"
        private const val METHOD_GET_QUALITY = "getQuality"
        private const val METHOD_DISABLE_ADVERTISING = "disableAdvertising"
        private const val METHOD_ENABLE_ADVERTISING = "enableAdvertising"
        private const val METHOD_SET_MACROS = "setMacros"
        private const val METHOD_SET_PRE_ROLL_BREAK = "setPreRollBreak"
        private const val METHOD_SET_POST_ROLL_BREAK = "setPostRollBreak"
        private const val METHOD_GET_STORY_POSITION = "getStoryPosition"
        private const val METHOD_SET_STORY_POSITION = "setStoryPosition"
        private const val METHOD_GET_STORY_ID = "getStoryId"
        private const val METHOD_GET_STORY_TIMELINE = "getStoryTimeline"
        private const val METHOD_GET_LAYOUT = "getLayout"
        private const val METHOD_SET_LAYOUT = "setLayout"
        private const val METHOD_SET_CTA_LABEL = "setCtaLabel"
        private const val METHOD_GET_STORY_METADATA = "getStoryMetadata"
        private const val METHOD_LISTEN_FOR = "listenFor"
        private const val METHOD_LISTEN_FOR_MORE = "listenForMore"
        private const val METHOD_LISTEN_FOR_ALL_EVENTS = "listenForAllEvents"
        private const val METHOD_REMOVE = "remove"
        private const val METHOD_REMOVE_ALL_EVENTS = "removeAllEvents"
    }
}
