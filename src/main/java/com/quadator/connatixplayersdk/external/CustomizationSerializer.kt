/*
 * Maps Customization to and from CustomizationSurrogate, so the encoded form is whatever the
 * surrogate's generated serializer writes. serialize copies every field into a surrogate, turning
 * the two enum fields into their Int values, then encodes it. deserialize decodes a surrogate and
 * builds a Customization back from it, restoring the enums and the close button state.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object CustomizationSerializer : KSerializer<Customization> {
    /**
     * Taking the surrogate's descriptor keeps the declared format in step with the fields that are
     * actually written and read.
     */
    override val descriptor: SerialDescriptor = CustomizationSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Customization) {
        // Arguments must follow the surrogate's constructor order; enum fields go out as their
        // value Int, or null when unset.
        CustomizationSurrogate(
            value.responsive,
            value.ratioWidth,
            value.ratioHeight,
            value.fixedWidth,
            value.fixedHeight,
            value.showMuteWatermark,
            value.showExpandButton,
            value.closedCaptionDefault,
            value.closeButtonState,
            value.iconsColor,
            value.accentColor,
            value.tooltipTextColor,
            value.tooltipBackgroundColor,
            value.logoPosition?.value,
            value.logoURL,
            value.orientation?.value,
        ).run {
            encoder.encodeSerializableValue(CustomizationSurrogate.serializer(), this)
        }
    }

    override fun deserialize(decoder: Decoder): Customization {
        // When the decoded close button state is null, the Customization keeps its default of 0.
        return decoder.decodeSerializableValue(CustomizationSurrogate.serializer()).run {
            // Enum Ints are mapped back through fromInt. The closeButtonState read from input is
            // set on the result after construction, since it is not a constructor parameter.
            Customization(
                responsive,
                ratioWidth,
                ratioHeight,
                fixedWidth,
                fixedHeight,
                showMuteWatermark,
                showExpandButton,
                closedCaptionDefault,
                iconsColor,
                accentColor,
                tooltipTextColor,
                tooltipBackgroundColor,
                logoPosition?.let { LogoPosition.fromInt(it) },
                logoURL,
                orientation?.let { StoryOrientation.fromInt(it) },
            ).also { customization -> closedButtonState?.let { customization.closeButtonState = it } }
        }
    }
}
