package com.onetrust.otpublishers.headless.UI.DataModels

import com.onetrust.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.onetrust.otpublishers.headless.UI.UIProperty.GlobalUIProperty

/**
 * Data used to show the banner on the UI
 *
 */
data class BannerData (


    /**
     * Specifies the text for Alert More Info button.
     */
    val alertMoreInfoText: String,

    /**
     * Specifies the text for AlowAllCookies button.
     */
    val alertAllowCookiesText: String?,

    /**
     * To display Reject All Button.
     */
    val bannerShowRejectAllButton: Boolean,

    /**
     * Specifies the text for Reject All Button.
     */
    val bannerRejectAllButtonText: String,

    /**
     * To display cookies settings button as a link.
     */
    val bannerSettingButtonDisplayLink: Boolean,

    /**
     * Specifies the background color for PC button.
     */
    val bannerMPButtonColor: String?,

    /**
     * Specify the text color of PC button.
     */
    val bannerMPButtonTextColor: String?,

    /**
     * Color specifies the text for Alert Notice Title.
     */
    val textColor: String?,

    /**
     * Color specifies the background color for all the filled buttons.
     */
    val buttonColor: String?,

    /**
     * Color specifies the text color of all filled buttons.
     */
    val buttonTextColor: String?,

    /**
     * Specifies the background color of the layout.
     */
    val backgroundColor: String?,

    /**
     * Specifies the text color for links.
     */
    val bannerLinksTextColor: String?,

    /**
     * to display accept button.
     */
    val showBannerAcceptButton: Boolean,

    /**
     * to display cookie setting button.
     */
    val showBannerCookieSetting: Boolean,

    /**
     * Specifies the position for placing the text in cookies setting button.
     */
    val bannerAdditionalDescPlacement: String,

    /**
     * determine whether the IAB is enabled or not for bottom sheet, banner.
     */
    val isIABEnabled: Boolean,

    /**
     * Determine the Visibility of IAB Link
     */
    val iABType: String?,

    /**
     * Specifies the title text for DPD Section
     */
    val bannerDPDTitle: String,

    /**
     * Specifies the Description text for DPD Section
     */
    val bannerDPDDescription: String,

    /**
     * Contains other UI description
     */

    val otBannerUIProperty: BannerUIProperty,

    /**
     * Contains Global UI property
     */
    val otGlobalUIProperty: GlobalUIProperty?

    ) {
        /**
         * @param layoutType is the type of layout for the cookie setting button:
         * 0 for a text link, 1 for a filled button
         * @return is a Boolean val which tells if the button is visible or not
         */
        fun isVisibleFor(layoutType: Int): Boolean {
            // Only one of the link and filled button layouts is visible at a time, picked by
            // bannerSettingButtonDisplayLink. Both are hidden when showBannerCookieSetting is
            // false or layoutType is anything other than 0 or 1.
            return when (layoutType) {
                0 -> showBannerCookieSetting && bannerSettingButtonDisplayLink
                1 -> showBannerCookieSetting && !bannerSettingButtonDisplayLink
                else -> false
            }
        }

        /**
         * Strips brackets, double quotes and backslashes, for example ["a","b"] becomes a,b. This
         * removes every such character, including any inside the text itself.
         */
        fun cleanDpdDescription(dpdDesc: String) = dpdDesc
            .replace("[", "")
            .replace("]", "")
            .replace("\"", "")
            .replace("\\", "")

        /**
         * Needs IAB enabled and a non-empty type; a null or empty iABType gives false.
         */
        fun hasIabType(): Boolean =
            isIABEnabled && !iABType.isNullOrEmpty()
    }
