package com.quadator.connatixplayersdk.internal.models

import kotlinx.serialization.Serializable

/**
 * IAB TCF v2 consent values, read from the default shared preferences; all fields default to null.
 */
@Serializable
data class TCFInfo (
        var tcString: String? = null,
        var vendorConsents: String? = null,
        var vendorLegitimateInterests: String? = null,
        var purposeConsents: String? = null,
        var purposeLegitimateInterests: String? = null,
        var specialFeaturesOptIns: String? = null
)
