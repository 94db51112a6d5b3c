package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.models.ConnectionType
import com.quadator.connatixplayersdk.internal.models.GDPRInfo
import com.quadator.connatixplayersdk.internal.models.TCFInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * App Settings
 *
 * Initialization app settings data, the data provides
 * app information which being played on the video-advertisment
 *
 * The information is set in object serializer [AppSettingsSerializer]
 *
 * @param domainURL [String] - Connatix's publisher domain URL
 * @param storeURL [String] - Application GooglePlay Store URL
 * @param appCategories [List]<[String]> - Application GooglePlay's Store categories
 * @param hasPrivacyPolicy [Boolean] - Whether the application has a privacy policy or not
 * @param isPaid [Boolean] - Whether the Application payable or not
 * @param appPageURL [String] - Application URL page
 */
@Serializable(AppSettingsSerializer::class)
data class AppSettings(
    val domainURL: String,
    val storeURL: String,
    val appCategories: List<String>,
    val hasPrivacyPolicy: Boolean,
    val isPaid: Boolean,
    val appPageURL: String? = null
) {
    /**
     * Not a constructor parameter, so it is excluded from equals, hashCode and copy; the
     * serializer writes it but deserialize never restores it.
     */
    internal var connectionType: ConnectionType? = null
    internal var usPrivacyString: String? = null
    internal var cmp: GDPRInfo = GDPRInfo()
    internal var tcf: TCFInfo = TCFInfo()
    /**
     * The ids default to an empty string rather than null, so the serializer writes them unless a
     * caller sets them to null.
     */
    internal var deviceID: String? = ""
    internal var bundleID: String? = ""
    internal var appVersion: String? = ""
    internal var sdkVersion: String? = ""
}
