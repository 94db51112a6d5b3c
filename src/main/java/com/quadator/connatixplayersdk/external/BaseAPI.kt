package com.quadator.connatixplayersdk.external

import android.view.View
import org.json.JSONObject

/**
 * Controls shared by the Elements and Playspace players. Setters take an optional listener that
 * defaults to null; getters require one, since their result only arrives through it.
 */
interface BaseAPI {

    fun play(listener: PlayListener? = null)

    fun pause(listener: PauseListener? = null)

    // volume from 0 to 1
    fun setVolume(volume: Float, listener: SetVolumeListener? = null)

    fun setQuality(videoQuality: VideoQuality, listener: SetQualityListener? = null)

    /**
     * This listener has no default. Calling without one would leave no way to receive the quality.
     */
    fun getQuality(listener: GetQualityListener)

    fun disableAdvertising(listener: DisableAdvertisingListener? = null)

    fun enableAdvertising(listener: EnableAdvertisingListener? = null)

    fun setMacros(macros: JSONObject, listener: SetMacrosListener? = null)

    /**
     * The break length is a whole number of seconds.
     */
    fun setPreRollBreak(seconds: Int, listener: SetPreRollBreakListener? = null)

    fun setPostRollBreak(seconds: Int, listener: SetPostRollBreakListener? = null)

    // exempts the view from the OM viewability measurement
    fun addFriendlyObstruction(
        view: View,
        purpose: ObstructionPurpose,
        detailedReason: String?,
        listener: AddFriendlyObstructionListener? = null,
    )

    /**
     * Removal takes only the View, so pass the same View that addFriendlyObstruction was given.
     */
    fun removeFriendlyObstruction(view: View, listener: RemoveFriendlyObstructionListener? = null)
}
