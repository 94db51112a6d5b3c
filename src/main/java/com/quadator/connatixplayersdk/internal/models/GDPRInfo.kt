/*
 * Serializable GDPR consent record; each field defaults to null, so absent keys decode as null.
 */
package com.quadator.connatixplayersdk.internal.models

import kotlinx.serialization.Serializable

@Serializable
data class GDPRInfo (
        var cmpPresent: Boolean? = null ,
        var subjectToGDPR: String? = null,
        var consentString: String? = null,
        var parsedPurposeConsents: String? = null,
        var parsedVendorConsents: String? = null
)
