/*
 * Serializes `PlayspaceConfig` by copying it field by field into a surrogate type and letting the
 * surrogate's generated serializer do the encoding. Decoding runs the same path in reverse, from
 * the surrogate back through `PlayspaceConfig`'s primary constructor.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PlayspaceConfigSerializer : KSerializer<PlayspaceConfig> {

    /**
     * The descriptor is taken from the surrogate so that formats see the same structure that
     * `serialize` and `deserialize` actually write and read.
     */
    override val descriptor: SerialDescriptor = PlayspaceConfigSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: PlayspaceConfig) {
        // All ten fields are copied here and again in `deserialize`, so a field added to
        // `PlayspaceConfig` but left out of either copy is dropped from the round trip.
        val surrogate = PlayspaceConfigSurrogate(
            playerId = value.playerId,
            customerId = value.customerId,
            storyId = value.storyId,
            _appSettings = value._appSettings,
            settings = value.settings,
            customParam1 = value.customParam1,
            customParam2 = value.customParam2,
            customParam3 = value.customParam3,
            customParam4 = value.customParam4,
            customParam5 = value.customParam5
        )

        encoder.encodeSerializableValue(PlayspaceConfigSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): PlayspaceConfig {
        // Any decoding error raised by the surrogate serializer propagates from here unchanged.
        val surrogate = decoder.decodeSerializableValue(PlayspaceConfigSurrogate.serializer())
        return PlayspaceConfig(
            playerId = surrogate.playerId,
            customerId = surrogate.customerId,
            storyId = surrogate.storyId,
            _appSettings = surrogate._appSettings,
            settings = surrogate.settings,
            customParam1 = surrogate.customParam1,
            customParam2 = surrogate.customParam2,
            customParam3 = surrogate.customParam3,
            customParam4 = surrogate.customParam4,
            customParam5 = surrogate.customParam5
        )
    }
}
