/*
 * Converts AppSettings to and from a surrogate type that shares its element layout. Serializing
 * copies the public fields and the internal vars into the surrogate, turning booleans into 1 or 0,
 * then writes each element by index. Decoding reads a whole surrogate and rebuilds AppSettings
 * from its first six fields only, so the internal vars keep their defaults.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.models.GDPRInfo
import com.quadator.connatixplayersdk.internal.models.TCFInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

/**
 * [AppSettings] object custom serializer
 *
 * @see KSerializer
 * @see AppSettings
 */
internal object AppSettingsSerializer: KSerializer<AppSettings> {
    /**
     * The descriptor comes from the surrogate, so the element indices used in serialize follow the
     * surrogate's property order; reordering its properties changes which value is written under
     * which name.
     */
    override val descriptor: SerialDescriptor = AppSettingsSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: AppSettings) {
        // Booleans become ints, e.g. isPaid true gives appIsPaid 1, and connectionType is reduced
        // to its value or null.
        val surrogate =
            AppSettingsSurrogate(
                domainURL = value.domainURL,
                storeURL = value.storeURL,
                appCategories = value.appCategories,
                appPrivacyPolicy = if (value.hasPrivacyPolicy) 1 else 0,
                appIsPaid = if (value.isPaid) 1 else 0,
                appPageURL = value.appPageURL,
                usPrivacyString = value.usPrivacyString,
                cmp = value.cmp,
                tcf = value.tcf,
                deviceID = value.deviceID,
                bundleID = value.bundleID,
                appVersion = value.appVersion,
                sdkVersion = value.sdkVersion,
                connectionType = value.connectionType?.value
            )
        encoder.encodeStructure(descriptor) {
            with(surrogate) {
                encodeStringElement(descriptor, 0, domainURL)
                encodeStringElement(descriptor, 1, storeURL)
                encodeSerializableElement(descriptor, 2, ListSerializer(String.serializer()), appCategories)
                encodeIntElement(descriptor, 3, appPrivacyPolicy)
                encodeIntElement(descriptor, 4, appIsPaid)
                // A null optional element is skipped rather than written as null, so its key is
                // absent from the output.
                appPageURL?.let {
                    encodeStringElement(descriptor, 5, it)
                }
                usPrivacyString?.let {
                    encodeStringElement(descriptor, 6, it)
                }
                encodeSerializableElement(descriptor, 7, GDPRInfo.serializer(), cmp)
                encodeSerializableElement(descriptor, 8, TCFInfo.serializer(), tcf)
                // deviceID is always written, with null turned into an empty string.
                encodeStringElement(descriptor, 9, deviceID?:"")
                bundleID?.let {
                    encodeStringElement(descriptor, 10, it)
                }
                appVersion?.let {
                    encodeStringElement(descriptor, 11, it)
                }
                sdkVersion?.let {
                    encodeStringElement(descriptor, 12, it)
                }
                // A present connection type is converted with toInt and written as an int element.
                connectionType?.let {
                    encodeIntElement(descriptor, 13, it.toInt())
                }
            }
        }
    }

    override fun deserialize(decoder: Decoder): AppSettings {
        // Decoding uses the surrogate's own serializer, not the manual element writes above.
        val dec = decoder.decodeSerializableValue(AppSettingsSurrogate.serializer())
        with(dec) {
            // Any flag value other than 1 decodes as false, e.g. 2 gives false.
            return AppSettings(
                domainURL = domainURL,
                storeURL = storeURL,
                appCategories = appCategories,
                hasPrivacyPolicy = appPrivacyPolicy == 1,
                isPaid = appIsPaid == 1,
                appPageURL = appPageURL
            )
        }
    }
}
