/*
 * Holds advertising settings for kotlinx serialization, converting each line item with
 * LineItemSerializer.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only lineItems has no default, so decoding fails without it; every other missing key decodes as
 * null.
 */
@Serializable
internal data class AdvertisingSurrogate(
    val lineItems: List<@Serializable(with = LineItemSerializer::class) LineItem>,
    val blockConnatixDemand: Boolean? = null,
    val timeBetweenAds: String? = null,
    val macros: JsonObject? = null,
    val preRollBreak: Int? = null,
    val postRollBreak: Int?= null,
    val maxNumberOfMidRolls: Int?= null,
    val slidesBeforeFirstAd: Int?= null,
    val slidesBetweenAds: Int?= null,
)
