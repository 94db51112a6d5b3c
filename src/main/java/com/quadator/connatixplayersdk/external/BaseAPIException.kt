/*
 * Defines a sealed family of errors for failed player API calls. Each subclass carries the inputs
 * of the failed call, plus either the console message returned by the script or a caught
 * exception. The message getter builds the text for the subclass and logs it at error level under
 * the tag given at construction. The code getter maps each subclass to a fixed number. Because the
 * class is sealed, both when expressions are exhaustive, so a new subclass will not compile until
 * it has a branch in each.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger

/**
 * The tag is private and is read only by the message getter, which logs under it.
 */
sealed class BaseAPIException(
    private val logTag: String
): Exception() {

    // Each read of the message also logs it under the error's tag
    override val message: String
        get() {
            // A null consoleMessage is interpolated as the text "null"; for example,
            // SetVolumeJSError with volume 0.5 and no message yields "Error setting player volume
            // to 0.5: null".
            val message = when (this) {
                is PlayJSError -> "Error setting the player to \"play\" state: $consoleMessage"
                is PauseJSError -> "Error setting the player to \"pause\" state: $consoleMessage"
                is SetVolumeJSError -> "Error setting player volume to $volume: $consoleMessage"
                is SetQualityJSError -> "Error setting video quality to $quality: $consoleMessage"
                is GetQualityJSError -> "Error getting video quality: $consoleMessage"
                is GetQualityCastError -> "Error getting video quality: $exception"
                is GetQualityPlayspaceImageStoryError -> "Error getting video quality. Current Playspace story is of image type, not video"
                is DisableAdvertisingJSError -> "Error disabling advertising: $consoleMessage"
                is EnableAdvertisingJSError -> "Error enabling advertising: $consoleMessage"
                is SetMacrosJSError -> "Error setting custom macros to $macros: $consoleMessage"
                is SetPreRollBreak -> "Error setting pre-roll break to $seconds seconds: $consoleMessage"
                is SetPostRollBreak -> "Error setting pos-troll break to $seconds seconds: $consoleMessage"
                is AddFriendlyObstructionError -> "Error adding friendly obstruction: $exception"
                is RemoveFriendlyObstructionError -> "Error removing friendly obstruction: $exception"
                is UpdateConnectionTypeJSError -> "Error updating connection to $type type: $consoleMessage"
            }
            // Logging runs on every access, so reading message twice writes two log entries, and a
            // caller that also logs the returned text adds a third.
            Logger.log(
                level = LogLevel.ERROR,
                tag = logTag,
                content = message
            )
            return message
        }

    /**
     * Codes run consecutively in declaration order, from 900 for PlayJSError to 914 for
     * UpdateConnectionTypeJSError; reading the code, unlike the message, logs nothing.
     */
    val code: Int
        get() = when(this) {
            is PlayJSError -> 900
            is PauseJSError -> 901
            is SetVolumeJSError -> 902
            is SetQualityJSError -> 903
            is GetQualityJSError -> 904
            is GetQualityCastError -> 905
            is GetQualityPlayspaceImageStoryError -> 906
            is DisableAdvertisingJSError -> 907
            is EnableAdvertisingJSError -> 908
            is SetMacrosJSError -> 909
            is SetPreRollBreak -> 910
            is SetPostRollBreak -> 911
            is AddFriendlyObstructionError -> 912
            is RemoveFriendlyObstructionError -> 913
            is UpdateConnectionTypeJSError -> 914
        }

    /**
     * Subclasses that wrap a script call take a nullable consoleMessage, while those wrapping a
     * thrown failure take a non-null Exception instead.
     */
    class PlayJSError(logTag: String, val consoleMessage: String?): BaseAPIException(logTag)
    class PauseJSError(logTag: String, val consoleMessage: String?): BaseAPIException(logTag)
    class SetVolumeJSError(logTag: String, val volume: Float, val consoleMessage: String?): BaseAPIException(logTag)
    class SetQualityJSError(logTag: String, val quality: Int, val consoleMessage: String?): BaseAPIException(logTag)
    class GetQualityJSError(logTag: String, val consoleMessage: String?): BaseAPIException(logTag)
    /**
     * The message embeds the exception's toString, which includes its class name and its own
     * message.
     */
    class GetQualityCastError(logTag: String, val exception: Exception): BaseAPIException(logTag)
    /**
     * Carries no payload, so its message text is fixed.
     */
    class GetQualityPlayspaceImageStoryError(logTag: String): BaseAPIException(logTag)
    class DisableAdvertisingJSError(logTag: String, val consoleMessage: String?): BaseAPIException(logTag)
    class EnableAdvertisingJSError(logTag: String, val consoleMessage: String?): BaseAPIException(logTag)
    class SetMacrosJSError(logTag: String, val macros: String, val consoleMessage: String?): BaseAPIException(logTag)
    class SetPreRollBreak(logTag: String, val seconds: Int, val consoleMessage: String?): BaseAPIException(logTag)
    class SetPostRollBreak(logTag: String, val seconds: Int, val consoleMessage: String?): BaseAPIException(logTag)
    class AddFriendlyObstructionError(logTag: String, val exception: Exception): BaseAPIException(logTag)
    class RemoveFriendlyObstructionError(logTag: String, val exception: Exception): BaseAPIException(logTag)
    class UpdateConnectionTypeJSError(logTag: String, val type: Int, val consoleMessage: String?): BaseAPIException(logTag)
}
