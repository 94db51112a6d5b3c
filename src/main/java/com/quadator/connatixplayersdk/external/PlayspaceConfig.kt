package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Configuration options for a Playspace.
 *
 * @param playerId The ID for the Playspace player.
 * @param customerId The customer ID.
 * @param [storyId]  The ID for the story to load.
 * @param [_appSettings] Contains appInfo description that needs to be provided by the publisher.
 * @param [settings] Optional settings object for controlling Playspace behavior.
 */
@Serializable(with = PlayspaceConfigSerializer::class)
public data class PlayspaceConfig(
    val playerId: String,
    val customerId: String,
    val storyId: String?,
    val _appSettings: AppSettings,
    val settings: PlayerSettings?,
    val customParam1: String?,
    val customParam2: String?,
    val customParam3: String?,
    val customParam4: String? =null,
    val customParam5: String? =null
) {
    /**
     * Alternate constructor without custom params.
     */
    public constructor(
        playerId: String,
        customerId: String,
        storyId: String?,
        _appSettings: AppSettings,
        settings: PlayerSettings?
    ) : this(
        playerId,
        customerId,
        storyId,
        _appSettings,
        settings,
        customParam1 = null,
        customParam2 = null,
        customParam3 = null,
        customParam4 = null,
        customParam5 = null)

    /**
     * Alternate constructor without storyId, settings, and custom params.
     */
    public constructor(playerId: String, customerId: String, _appSettings: AppSettings) : this(
        playerId,
        customerId,
        storyId = null,
        _appSettings,
        settings = null,
        customParam1 = null,
        customParam2 = null,
        customParam3 = null,
        customParam4 = null,
        customParam5 = null
    )

}
