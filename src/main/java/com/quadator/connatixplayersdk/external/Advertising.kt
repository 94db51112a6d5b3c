package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Representation of the advertising settings, see [AdvertisingSerializer] for serialization rules
 * @property preRollBreak Number of Pre Rolls
 * @property postRollBreak Number of Post Rolls
 * @property maxNumberOfMidRolls Max number of mid-rolls
 * @property slidesBeforeFirstAd Number of slides before the first ad
 * @property slidesBetweenAds Number of slides between ads
 */
@Serializable(with = AdvertisingSerializer::class)
data class Advertising(
    var lineItems: List<LineItem>,
    var blockConnatixDemand: Boolean?,
    var timeBetweenAds: String?,
    var macros: JsonObject?,
    var preRollBreak: Int?,
    var postRollBreak: Int?,
    var maxNumberOfMidRolls: Int?,
    var slidesBeforeFirstAd: Int?,
    var slidesBetweenAds: Int?
)
