/*
 * Converts Advertising to and from its serialized form by copying every field into an
 * AdvertisingSurrogate and delegating to that surrogate's generated serializer. The surrogate's
 * serial names and rules therefore decide the wire format, in both directions.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serialization of [Advertising], note that it explicitly is to follow the same serialization rules as
 * [AdvertisingSurrogate] keys
 */
internal object AdvertisingSerializer : KSerializer<Advertising> {
    /**
     * Taking the descriptor from the same surrogate serializer keeps the declared schema in step
     * with what serialize writes and deserialize reads.
     */
    override val descriptor: SerialDescriptor = AdvertisingSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Advertising) {
        // Arguments are positional, so their order must match the surrogate constructor; swapping
        // two of the same-typed Int? fields would still compile but mix up values.
        val surrogate = AdvertisingSurrogate(
            value.lineItems,
            value.blockConnatixDemand,
            value.timeBetweenAds,
            value.macros,
            value.preRollBreak,
            value.postRollBreak,
            value.maxNumberOfMidRolls,
            value.slidesBeforeFirstAd,
            value.slidesBetweenAds
        )
        encoder.encodeSerializableValue(AdvertisingSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): Advertising {
        val surrogate = decoder.decodeSerializableValue(AdvertisingSurrogate.serializer())
        // Same positional order as in serialize, so a value survives a round trip unchanged.
        return Advertising(
            surrogate.lineItems,
            surrogate.blockConnatixDemand,
            surrogate.timeBetweenAds,
            surrogate.macros,
            surrogate.preRollBreak,
            surrogate.postRollBreak,
            surrogate.maxNumberOfMidRolls,
            surrogate.slidesBeforeFirstAd,
            surrogate.slidesBetweenAds
        )
    }
}
