/*
 * Holds the identifiers and options used to configure an Elements player. Secondary constructors
 * cover the case where only the required values, with or without settings, are known.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Kotlinx serialization uses ElementsConfigSerializer for this class instead of a generated
 * serializer.
 */
@Serializable(with = ElementsConfigSerializer::class)
data class ElementsConfig(
    val playerId: String,
    val customerId: String,
    val _appSettings: AppSettings,
    val settings: PlayerSettings?,
    val mediaId: String?,
    val mediaIdList: List<String>? = null,
    val useMediaIdListAsPlaylist: Boolean? = null,
    val playlistId: String?,
    val customParam1: String?,
    val customParam2: String?,
    val customParam3: String?,
    val customParam4: String? = null,
    val customParam5: String? = null,
) {
    /**
     * Passes null for all seven positional optional fields, and customParam4 and customParam5 fall
     * back to their null defaults.
     */
    constructor(
        playerId: String,
        customerId: String,
        _appSettings: AppSettings,
        settings: PlayerSettings?
    ) : this(playerId, customerId, _appSettings, settings, null, null, null, null, null, null, null)

    /**
     * Like the constructor above, but settings is also null.
     */
    constructor(
        playerId: String,
        customerId: String,
        _appSettings: AppSettings
    ) : this(playerId, customerId, _appSettings, null, null, null, null, null, null, null, null)
}
