/*
 * Converts LineItem to and from LineItemSurrogate, which is the shape actually written and read.
 * Encoding replaces each enum with its integer value, and decoding reads the surrogate and then
 * rebuilds each enum through fromInt.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object LineItemSerializer : KSerializer<LineItem> {
    /**
     * Reusing the surrogate's descriptor makes the encoded form, including its field names,
     * identical to the surrogate's own.
     */
    override val descriptor = LineItemSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: LineItem) {
        // The arguments are positional, so their order must match the surrogate's constructor
        // parameters.
        val surrogate = LineItemSurrogate(
            value.id,
            value.title,
            value.cpm,
            value.url,
            value.priority?.value,
            value.contentRequestCap,
            value.contentImpressionCap,
            value.ignoreFilledRequests,
            value.excludedSlots?.map { it.value },
            value.viewability,
            value.sound,
            value.externalHlsFile,
            value.externalMediaFile
        )
        return encoder.encodeSerializableValue(LineItemSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): LineItem {
        val surrogate = decoder.decodeSerializableValue(LineItemSurrogate.serializer())
        // A null priority or a null excluded-slot list stays null; only non-null integers pass
        // through fromInt.
        return LineItem(
            surrogate.id,
            surrogate.title,
            surrogate.cpm,
            surrogate.url,
            surrogate.priority?.let { Priority.fromInt(it) },
            surrogate.contentRequestCap,
            surrogate.contentImpressionCap,
            surrogate.ignoreFilledRequests,
            surrogate.excludedSlots?.map { ExcludedSlots.fromInt(it) },
            surrogate.viewability,
            surrogate.sound,
            surrogate.externalHlsFile,
            surrogate.externalMediaFile
        )
    }
}
