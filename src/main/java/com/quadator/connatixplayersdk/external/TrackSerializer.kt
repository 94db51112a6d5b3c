/*
 * Serializes Track through TrackSurrogate, turning the TrackType enum into its integer value and
 * back, so the encoded form carries a number.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Suppress("RemoveRedundantQualifierName")
internal object TrackSerializer : KSerializer<Track> {

    /**
     * The encoded shape is the surrogate's, so field names come from it.
     */
    override val descriptor: SerialDescriptor = TrackSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Track) {

        // A null type stays null instead of being turned into a number.
        val surrogate = TrackSurrogate(value.file, value.type?.value, value.code, value.title)
        encoder.encodeSerializableValue(TrackSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): Track {

        val surrogate = decoder.decodeSerializableValue(TrackSurrogate.serializer())
        // A missing type decodes to null without calling fromInt.
        val type = surrogate.type?.let { TrackType.fromInt(it) }
        return Track(surrogate.file, type, surrogate.code, surrogate.title)
    }
}
