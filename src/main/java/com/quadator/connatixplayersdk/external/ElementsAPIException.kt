/*
 * Defines the errors the Elements player API can raise, one subclass per failing operation and
 * failure kind. JS errors carry the console message text, and decode or cast errors carry the
 * exception that was caught. Each subclass maps to a readable message and a fixed numeric code
 * through two exhaustive `when` expressions. Reading `message` also writes that text to the Logger
 * at ERROR level under the instance's tag, so every read is logged.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger

/**
 * The `logTag` is kept private and is used only when `message` is read, as the tag for the log
 * entry. The superclass gets no message or cause; the text comes from the overridden `message`
 * instead.
 */
sealed class ElementsAPIException(
    private val logTag: String
) : Exception() {
    /**
     * JSError variants hold the console message reported by the script call, which may be null.
     */
    class GetVideoDetailsJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    /**
     * DecodeError and CastError variants wrap the exception caught while turning the script result
     * into a Kotlin value.
     */
    class GetVideoDetailsDecodeError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    class GetVideoCurrentPositionJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetVideoCurrentPositionCastError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    class GetVideoDurationJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetVideoDurationCastError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    class GetVideoIndexJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    /**
     * This is the only wrapped exception that is nullable; a null value is rendered as the text
     * "null" in the message template.
     */
    class GetVideoIndexCastError(
        logTag: String,
        val exception: Exception?
    ) : ElementsAPIException(logTag)

    class SetVideoIndexJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class SetAutoQualityJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class ToggleFullscreenJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    /**
     * `shouldShow` records the visibility that was requested, so the message can report which
     * toggle failed.
     */
    class ToggleSubtitlesJSError(
        logTag: String,
        val shouldShow: Boolean,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetSubtitlesJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetSubtitlesDecodeError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    class SetSubtitleJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetAvailableQualitiesJSError(
        logTag: String,
        val consoleMessage: String?
    ) : ElementsAPIException(logTag)

    class GetAvailableQualitiesDecodeError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    class GetAvailableQualitiesCastError(
        logTag: String,
        val exception: Exception
    ) : ElementsAPIException(logTag)

    /**
     * The message is rebuilt on every access rather than stored, and each access logs it again.
     * Two reads of `message` therefore produce two ERROR log entries.
     */
    override val message: String
        get() {
            // No `else` branch is needed because the class is sealed, so the compiler checks that
            // every subclass is covered. Adding a subclass means adding a branch here and in
            // `code`.
            val result = when (this) {
                is GetVideoDetailsJSError -> {
                    "Error getting the video details: $consoleMessage"
                }

                is GetVideoDetailsDecodeError ->
                    "Error getting the video details: $exception"

                is GetVideoCurrentPositionJSError ->
                    "Error getting the current video timestamp: $consoleMessage)"

                is GetVideoCurrentPositionCastError ->
                    "Error getting the current video timestamp: $exception"

                is GetVideoDurationJSError ->
                    "Error getting the current video duration: $consoleMessage"

                is GetVideoDurationCastError ->
                    "Error getting the current video duration: $exception"

                is GetVideoIndexJSError ->
                    "Error getting current video index: $consoleMessage"

                is GetVideoIndexCastError ->
                    "Error getting current video index: $exception"

                is SetVideoIndexJSError ->
                    "Error setting video index: $consoleMessage"

                is SetAutoQualityJSError ->
                    "Error setting video quality to Auto: $consoleMessage"

                is ToggleFullscreenJSError ->
                    "Error toggling fullscreen state: $consoleMessage"

                is ToggleSubtitlesJSError ->
                    "Error toggling subtitles visibility to $shouldShow): $consoleMessage"

                is GetSubtitlesJSError ->
                    "Error getting subtitles: $consoleMessage"

                is GetSubtitlesDecodeError ->
                    "Error decoding to List<Track> object: $exception"

                is SetSubtitleJSError ->
                    "Error setting subtitle: $consoleMessage"

                is GetAvailableQualitiesJSError ->
                    "Error getting the current video available qualities: $consoleMessage"

                is GetAvailableQualitiesDecodeError ->
                    "Error decoding to List<Int> object: $exception"

                is GetAvailableQualitiesCastError ->
                    "Error getting the current video available qualities: $exception"
            }

            // The message is logged before it is returned, so a caller that only reads the text
            // still leaves a log entry.
            Logger.log(LogLevel.ERROR, logTag, result)

            return result
        }

    /**
     * Each subclass has its own code, from 800 to 817, following declaration order. For example,
     * ToggleSubtitlesJSError is the twelfth subclass, so it gets 811.
     */
    val code: Int
        get() = when (this) {
            is GetVideoDetailsJSError -> 800
            is GetVideoDetailsDecodeError -> 801
            is GetVideoCurrentPositionJSError -> 802
            is GetVideoCurrentPositionCastError -> 803
            is GetVideoDurationJSError -> 804
            is GetVideoDurationCastError -> 805
            is GetVideoIndexJSError -> 806
            is GetVideoIndexCastError -> 807
            is SetVideoIndexJSError -> 808
            is SetAutoQualityJSError -> 809
            is ToggleFullscreenJSError -> 810
            is ToggleSubtitlesJSError -> 811
            is GetSubtitlesJSError -> 812
            is GetSubtitlesDecodeError -> 813
            is SetSubtitleJSError -> 814
            is GetAvailableQualitiesJSError -> 815
            is GetAvailableQualitiesDecodeError -> 816
            is GetAvailableQualitiesCastError -> 817
        }
}
