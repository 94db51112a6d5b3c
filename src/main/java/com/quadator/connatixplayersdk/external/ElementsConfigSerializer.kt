/*
 * Converts ElementsConfig to and from its serialized form through ElementsConfigSurrogate. Each
 * direction copies all thirteen properties by name, then hands the actual encoding or decoding to
 * the surrogate's generated serializer. The wire shape is therefore exactly the surrogate's. A
 * property added to ElementsConfig has to be added to both copies and to the surrogate, or it is
 * not carried across.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ElementsConfigSerializer : KSerializer<ElementsConfig> {
    /**
     * The descriptor is the surrogate's, so formats that read the descriptor see the same fields
     * that serialize writes.
     */
    override val descriptor: SerialDescriptor = ElementsConfigSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: ElementsConfig) {
        // _appSettings is passed by name like the other properties, so the surrogate needs a
        // parameter with that exact name.
        val surrogate = ElementsConfigSurrogate(
            playerId = value.playerId,
            customerId = value.customerId,
            _appSettings = value._appSettings,
            settings = value.settings,
            mediaId = value.mediaId,
            mediaIdList = value.mediaIdList,
            useMediaIdListAsPlaylist = value.useMediaIdListAsPlaylist,
            playlistId = value.playlistId,
            customParam1 = value.customParam1,
            customParam2 = value.customParam2,
            customParam3 = value.customParam3,
            customParam4 = value.customParam4,
            customParam5 = value.customParam5,
        )
        encoder.encodeSerializableValue(ElementsConfigSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): ElementsConfig {
        // If decoding throws, no ElementsConfig is ever built, so a partly filled config is never
        // returned.
        val surrogate = decoder.decodeSerializableValue(ElementsConfigSurrogate.serializer())
        return ElementsConfig(
            playerId = surrogate.playerId,
            customerId = surrogate.customerId,
            _appSettings = surrogate._appSettings,
            settings = surrogate.settings,
            mediaId = surrogate.mediaId,
            mediaIdList = surrogate.mediaIdList,
            useMediaIdListAsPlaylist = surrogate.useMediaIdListAsPlaylist,
            playlistId = surrogate.playlistId,
            customParam1 = surrogate.customParam1,
            customParam2 = surrogate.customParam2,
            customParam3 = surrogate.customParam3,
            customParam4 = surrogate.customParam4,
            customParam5 = surrogate.customParam5
        )
    }
}
