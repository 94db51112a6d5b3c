/*
 * Holds app, store, consent and device settings as one kotlinx-serializable record, whose var
 * fields can be set after construction.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.models.GDPRInfo
import com.quadator.connatixplayersdk.internal.models.TCFInfo
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; the four ID and version strings default
 * to empty rather than null.
 */
@Serializable
data class AppSettingsSurrogate(
    val domainURL: String,
    val storeURL: String,
    val appCategories: List<String>,
    val appPrivacyPolicy: Int,
    val appIsPaid: Int,
    val appPageURL: String? = null,
    var usPrivacyString: String? = null,
    var cmp: GDPRInfo = GDPRInfo(),
    var tcf: TCFInfo = TCFInfo(),
    var deviceID: String? = "",
    var bundleID: String? = "",
    var appVersion: String? = "",
    var sdkVersion: String? = "",
    var connectionType: Int? = null,
)
