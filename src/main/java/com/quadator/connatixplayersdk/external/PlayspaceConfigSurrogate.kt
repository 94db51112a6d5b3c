/*
 * Holds a Playspace player's configuration in a form kotlinx.serialization can encode and decode.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Only storyId, settings and the five custom parameters have defaults, so decoding requires
 * playerId, customerId and _appSettings.
 */
@Serializable
internal data class PlayspaceConfigSurrogate(
    val playerId: String,
    val customerId: String,
    val storyId: String? = null,
    @Serializable(with = AppSettingsSerializer::class)
    val _appSettings: AppSettings,
    @Serializable(with = PlayerSettingsSerializer::class)
    val settings: PlayerSettings? = null,
    val customParam1: String? = null,
    val customParam2: String? = null,
    val customParam3: String? = null,
    val customParam4: String? = null,
    val customParam5: String? = null
)
