/*
 * Holds player settings as a serializable shape where every field is nullable and defaults to
 * null, so decoding succeeds when any key is absent.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Customization, advertising and outstreamSettings go through their named custom serializers
 * instead of generated ones. Whether null fields are written out depends on how the encoder treats
 * default values.
 */
@Serializable
internal data class PlayerSettingsSurrogate(
    val playbackMode: Int? = null,
    val defaultSoundMode: Int? = null,
    val nextVideoMode: Int? = null,
    @Serializable(with = CustomizationSerializer::class)
    val customization: Customization? = null,
    val playlist: List<PlayItem>? = null,
    val disableAdvertising: Boolean? = null,
    @Serializable(with = AdvertisingSerializer::class)
    val advertising: Advertising? = null,
    val disableClickUrl: Boolean? = null,
    val disableCTARendering: Boolean? = null,
    val disableStoryProgressBarRendering: Boolean? = null,
    val disableTitleRendering: Boolean? = null,
    val outstreamAdAsContent: Boolean? = null,
    val pauseAdWhenFinished: Boolean? = null,
    @Serializable(with = OutstreamSettingsSerializer::class)
    val outstreamSettings: OutstreamSettings? = null,
)
