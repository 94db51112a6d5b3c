/*
 * Holds the optional settings a player is configured with. Every field may be null, and it is
 * serialized through PlayerSettingsSerializer, so the three mode enums are encoded in their raw
 * value form.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable(with = PlayerSettingsSerializer::class)
data class PlayerSettings(
    val playbackMode: PlaybackMode?,
    val defaultSoundMode: DefaultSoundMode?,
    val nextVideoMode: NextVideoMode?,
    val customization: Customization?,
    val playlist: List<PlayItem>?,
    val disableAdvertising: Boolean?,
    val advertising: Advertising?,
    val disableClickUrl: Boolean?,
    val disableCTARendering: Boolean?,
    val disableStoryProgressBarRendering: Boolean?,
    val disableTitleRendering: Boolean?,
    val outstreamAdAsContent: Boolean? = null,
    val pauseAdWhenFinished: Boolean? = null,
    val outstreamSettings: OutstreamSettings? = null,
) {
    /**
     * Sets only the three modes; the other eleven fields are all null, eight passed explicitly and
     * three through their defaults.
     */
    constructor(
        playbackMode: PlaybackMode?,
        defaultSoundMode: DefaultSoundMode?,
        nextVideoMode: NextVideoMode?,
    ) : this(playbackMode, defaultSoundMode, nextVideoMode, null, null, null, null, null, null, null, null)
}
