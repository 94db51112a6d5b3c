/*
 * Converts OutstreamSettings to OutstreamSettingsSurrogate, which stores the policy as its integer
 * value, and converts back through EndAdBreakPolicy.fromInt; the surrogate's descriptor defines
 * the encoded shape.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object OutstreamSettingsSerializer : KSerializer<OutstreamSettings> {
    override val descriptor = OutstreamSettingsSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: OutstreamSettings) {
        val surrogate = OutstreamSettingsSurrogate(value.endAdBreakPolicy.value)
        return encoder.encodeSerializableValue(OutstreamSettingsSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): OutstreamSettings {
        val surrogate = decoder.decodeSerializableValue(OutstreamSettingsSurrogate.serializer())
        // Unlike LineItem's enums, the policy is not nullable, so fromInt runs on every decode.
        return OutstreamSettings(EndAdBreakPolicy.fromInt(surrogate.endAdBreakPolicy))
    }
}
