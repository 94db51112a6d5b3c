/*
 * Turns the player's callback replies into answers on a pending Flutter MethodChannel.Result. Each
 * factory closes over the Result it is given, so every player call needs its own listener. Getters
 * pass Int, String and List<Int> values straight through the message codec and send story metadata
 * as JSON text, while setter listeners have only onException. Flutter accepts one reply per
 * Result, so a listener must see only one of onResult and onException.
 */
package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.GetStoryIdListener
import com.quadator.connatixplayersdk.external.GetStoryMetadataListener
import com.quadator.connatixplayersdk.external.GetStoryPositionListener
import com.quadator.connatixplayersdk.external.GetStoryTimelineListener
import com.quadator.connatixplayersdk.external.PauseListener
import com.quadator.connatixplayersdk.external.PlayListener
import com.quadator.connatixplayersdk.external.PlayspaceAPIException
import com.quadator.connatixplayersdk.external.SetCtaLabelListener
import com.quadator.connatixplayersdk.external.SetLayoutListener
import com.quadator.connatixplayersdk.external.SetMacrosListener
import com.quadator.connatixplayersdk.external.SetPostRollBreakListener
import com.quadator.connatixplayersdk.external.SetPreRollBreakListener
import com.quadator.connatixplayersdk.external.SetQualityListener
import com.quadator.connatixplayersdk.external.SetStoryPositionListener
import com.quadator.connatixplayersdk.external.SetVolumeListener
import com.quadator.connatixplayersdk.external.StoryMetadata

import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/*
 * The listeners PlayspacePlayerView hands the player. Each answers Dart with the value or forwards
 * the failure with an empty error code; the ones shared with the Elements player are its classes.
 */

internal fun playListener(result: MethodChannel.Result): PlayListener = PlayResultListener(result)

internal fun pauseListener(result: MethodChannel.Result): PauseListener = PauseResultListener(result)

/**
 * The volume, quality, macros and roll-break factories reuse the Elements classes built on
 * BaseAPIException, and those classes answer Dart only from onException.
 */
internal fun setVolumeListener(result: MethodChannel.Result): SetVolumeListener = SetVolumeResultListener(result)

internal fun setQualityListener(result: MethodChannel.Result): SetQualityListener = SetQualityResultListener(result)

internal fun setMacrosListener(result: MethodChannel.Result): SetMacrosListener = SetMacrosResultListener(result)

internal fun setPreRollBreakListener(result: MethodChannel.Result): SetPreRollBreakListener = SetPreRollBreakResultListener(result)

internal fun setPostRollBreakListener(result: MethodChannel.Result): SetPostRollBreakListener = SetPostRollBreakResultListener(result)

/**
 * Callers see the type GetStoryPositionListener, since Kotlin widens an anonymous object returned
 * from a non-private function to its supertype.
 */
internal fun getStoryPositionListener(result: MethodChannel.Result) = object : GetStoryPositionListener {
    override fun onResult(currentStoryPosition: Int) {
        result.success(currentStoryPosition)
    }

    override fun onException(exception: PlayspaceAPIException) {
        // exception.message may be null, and Result.error takes a nullable message, so Dart then
        // gets a PlatformException with a null message.
        result.error("", exception.message, null)
    }
}

internal fun setStoryPositionListener(result: MethodChannel.Result) = object : SetStoryPositionListener {
    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

internal fun getStoryIdListener(result: MethodChannel.Result) = object : GetStoryIdListener {
    override fun onResult(storyId: String) {
        result.success(storyId)
    }

    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

internal fun getStoryTimelineListener(result: MethodChannel.Result) = object : GetStoryTimelineListener {
    override fun onResult(storyTimeline: List<Int>) {
        // The list goes through the standard message codec unchanged and arrives in Dart as a list
        // of ints; an empty timeline arrives as an empty list.
        result.success(storyTimeline)
    }

    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

internal fun setLayoutListener(result: MethodChannel.Result) = object : SetLayoutListener {
    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

internal fun setCtaLabelListener(result: MethodChannel.Result) = object : SetCtaLabelListener {
    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

// The metadata goes to Dart as JSON text.
internal fun getStoryMetadataListener(result: MethodChannel.Result) = object : GetStoryMetadataListener {
    override fun onResult(storyMetadata: List<StoryMetadata>) {
        // This uses the default Json instance, not the builder settings below, so the text is
        // compact and leaves out properties that hold their default values.
        result.success(Json.encodeToString(storyMetadata))
    }

    override fun onException(exception: PlayspaceAPIException) {
        result.error("", exception.message, null)
    }
}

/**
 * The decoder settings for a config from Dart, the same as the Elements player's.
 */
internal fun JsonBuilder.playspaceConfigJsonBuilder() {
    // Indents the encoded text over several lines; this changes only output, not how input is
    // read.
    prettyPrint = true
    // Writes properties even when they equal their declared default, so the encoded text names
    // every field.
    encodeDefaults = true
}
