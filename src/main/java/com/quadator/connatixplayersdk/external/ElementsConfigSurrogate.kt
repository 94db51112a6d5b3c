/*
 * Holds a serializable player configuration: required player and customer ids and app settings,
 * plus optional player settings, media or playlist choice and five custom parameters.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Settings use their own serializers; properties with defaults may be missing from decoded input.
 */
@Serializable
internal data class ElementsConfigSurrogate(
    val playerId: String,
    val customerId: String,
    @Serializable(with = AppSettingsSerializer::class)
    val _appSettings: AppSettings,
    @Serializable(with = PlayerSettingsSerializer::class)
    val settings: PlayerSettings? = null,
    val mediaId: String? = null,
    val mediaIdList: List<String>? = null,
    val useMediaIdListAsPlaylist: Boolean? = null,
    val playlistId: String? = null,
    val customParam1: String? = null,
    val customParam2: String? = null,
    val customParam3: String? = null,
    val customParam4: String? = null,
    val customParam5: String? = null,
)
