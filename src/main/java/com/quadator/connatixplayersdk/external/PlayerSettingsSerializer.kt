/*
 * Converts PlayerSettings to and from a surrogate class whose serializer does the actual encoding.
 * When writing, the three mode enums are replaced by their value fields and every other field is
 * copied unchanged. When reading, those values are turned back into enums through each enum's
 * fromInt. Null stays null in both directions, and the descriptor is taken from the surrogate, so
 * the encoded shape is the surrogate's field layout.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PlayerSettingsSerializer : KSerializer<PlayerSettings> {
    /**
     * Both directions delegate to the surrogate serializer, so formats see exactly the fields the
     * surrogate writes.
     */
    override val descriptor: SerialDescriptor = PlayerSettingsSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: PlayerSettings) {
        // A null mode stays null through the safe call instead of producing a value.
        encoder.encodeSerializableValue(
            PlayerSettingsSurrogate.serializer(),
            PlayerSettingsSurrogate(
                playbackMode = value.playbackMode?.value,
                defaultSoundMode = value.defaultSoundMode?.value,
                nextVideoMode = value.nextVideoMode?.value,
                customization = value.customization,
                playlist = value.playlist,
                disableAdvertising = value.disableAdvertising,
                advertising = value.advertising,
                disableClickUrl = value.disableClickUrl,
                disableCTARendering = value.disableCTARendering,
                disableStoryProgressBarRendering = value.disableStoryProgressBarRendering,
                disableTitleRendering = value.disableTitleRendering,
                outstreamAdAsContent = value.outstreamAdAsContent,
                pauseAdWhenFinished = value.pauseAdWhenFinished,
                outstreamSettings = value.outstreamSettings,
            )
        )
    }

    override fun deserialize(decoder: Decoder): PlayerSettings {
        // A null mode value in the surrogate skips fromInt through the safe call and gives a null
        // mode.
        val surrogate = decoder.decodeSerializableValue(PlayerSettingsSurrogate.serializer())
        return PlayerSettings(
            playbackMode = surrogate.playbackMode?.let { PlaybackMode.fromInt(it) },
            defaultSoundMode = surrogate.defaultSoundMode?.let { DefaultSoundMode.fromInt(it) },
            nextVideoMode = surrogate.nextVideoMode?.let { NextVideoMode.fromInt(it) },
            customization = surrogate.customization,
            playlist = surrogate.playlist,
            disableAdvertising = surrogate.disableAdvertising,
            advertising = surrogate.advertising,
            disableClickUrl = surrogate.disableClickUrl,
            disableCTARendering = surrogate.disableCTARendering,
            disableStoryProgressBarRendering = surrogate.disableStoryProgressBarRendering,
            disableTitleRendering = surrogate.disableTitleRendering,
            outstreamAdAsContent = surrogate.outstreamAdAsContent,
            pauseAdWhenFinished = surrogate.pauseAdWhenFinished,
            outstreamSettings = surrogate.outstreamSettings,
        )
    }
}
