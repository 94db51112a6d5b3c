package com.quadator.connatixplayersdk.internal.omsdk

/**
 * Script URLs and partner settings for the OM SDK integration.
 */
internal class OMServiceConstants {
    /**
     * The first three script URLs repeat the ones in OMService's companion object, so a version
     * change has to be made in both places.
     */
    companion object {

        /**
         * Validation verification script
         */
        const val validationVerificationScript =
            "//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.2.js"

        /**
         * Session client script
         */
        const val sessionClientScript =
            "//cds.connatix.com/p/plugins/connatix.omsdk.session.client-1.4.2.js"

        /**
         * Service script
         */
        const val serviceScript =
            "//cds.connatix.com/p/plugins/connatix.omsdk.service-1.4.2.js"

        /**
         * Name of publisher/aggregator/provider integrating with the OMSDK
         */
        const val partnerName = "Connatix"

        /**
         * Compliance validation verification script
         */
        const val complianceValidationVerificationScript =
            "https://s3-us-west-2.amazonaws.com/omsdk-files/compliance-js/omid-validation-verification-script-v1.js"
    }
}
